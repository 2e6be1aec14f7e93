/*
 * Maps one child entry of a JSON reply onto fields through Jackson, with each field tied to a JSON
 * key by @JsonProperty so the Java names can differ from the keys. Every value is kept as a String
 * except did, which is an int. Getters and setters only store and return, with no checks.
 */
package in.veldelia.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Extra keys in the reply are skipped rather than failing the whole read; absent keys leave a
 * field null, or 0 for did.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Children {

    @JsonProperty("fname")
    private String fname;

    /**
     * Read from "child_id", whereas Student fills its childId from "devicestudentid".
     */
    @JsonProperty("child_id")
    private String childId;

    @JsonProperty("dsid")
    private String dsid;

    @JsonProperty("sname")
    private String sname;

    @JsonProperty("mname")
    private String mname;

    @JsonProperty("did")
    private int did;

    @JsonProperty("date")
    private String date;
    /**
     * Kept as the raw text from the reply, unlike the int attendance in Attendance.
     */
    @JsonProperty("attendance")
    private String attendance;
    @JsonProperty("trip_type")
    private String tripType;
    @JsonProperty("ttype")
    private String ttype;

    /**
     * This key is present here but not in Student.
     */
    @JsonProperty("sorder")
    private String sorder;

    public String getSorder() {
        return sorder;
    }

    public void setSorder(String sorder) {
        this.sorder = sorder;
    }

    public String getTripType() {
        return tripType;
    }

    public void setTripType(String tripType) {
        this.tripType = tripType;
    }

    public String getTtype() {
        return ttype;
    }

    public void setTtype(String ttype) {
        this.ttype = ttype;
    }

    public String getAttendance() {
        return attendance;
    }

    public void setAttendance(String attendance) {
        this.attendance = attendance;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getDate() {
        return date;
    }


    public void setFname(String fname) {
        this.fname = fname;
    }

    public String getFname() {
        return fname;
    }

    public void setChildId(String childId) {
        this.childId = childId;
    }

    public String getChildId() {
        return childId;
    }

    public void setDsid(String dsid) {
        this.dsid = dsid;
    }

    public String getDsid() {
        return dsid;
    }

    public void setSname(String sname) {
        this.sname = sname;
    }

    public String getSname() {
        return sname;
    }

    public void setMname(String mname) {
        this.mname = mname;
    }

    public String getMname() {
        return mname;
    }

    public void setDid(int did) {
        this.did = did;
    }

    public int getDid() {
        return did;
    }

}
