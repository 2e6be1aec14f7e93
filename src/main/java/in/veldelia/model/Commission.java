/*
 * Maps one commission row of a JSON reply through Jackson: three name parts, a device student id,
 * attendance, commission, per and trip type, all kept as Strings with no parsing. Unknown keys are
 * ignored, so extra fields in the reply do not break the read. toString lists every field except
 * tripType under the label ResultItem.
 */
package in.veldelia.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Commission {

    @JsonProperty("fname")
    private String fname;

    /**
     * Kept as text; any arithmetic on attendance, commission or per needs the caller to parse
     * these first, and each stays null when its key is absent.
     */
    @JsonProperty("studentattendance")
    private String studentattendance;

    @JsonProperty("sname")
    private String sname;

    @JsonProperty("devicestudentid")
    private String devicestudentid;

    @JsonProperty("commission")
    private String commission;

    @JsonProperty("mname")
    private String mname;

    @JsonProperty("per")
    private String per;

    /**
     * Bound to "trip_type"; this is the one field left out of toString.
     */
    @JsonProperty("trip_type")
    private String tripType;

    public void setFname(String fname) {
        this.fname = fname;
    }

    public String getFname() {
        return fname;
    }

    public void setStudentattendance(String studentattendance) {
        this.studentattendance = studentattendance;
    }

    public String getStudentattendance() {
        return studentattendance;
    }

    public void setSname(String sname) {
        this.sname = sname;
    }

    public String getSname() {
        return sname;
    }

    public void setDevicestudentid(String devicestudentid) {
        this.devicestudentid = devicestudentid;
    }

    public String getDevicestudentid() {
        return devicestudentid;
    }

    public void setCommission(String commission) {
        this.commission = commission;
    }

    public String getCommission() {
        return commission;
    }

    public void setMname(String mname) {
        this.mname = mname;
    }

    public String getMname() {
        return mname;
    }

    public void setPer(String per) {
        this.per = per;
    }

    public String getPer() {
        return per;
    }

    public String getTripType() {
        return tripType;
    }

    public void setTripType(String tripType) {
        this.tripType = tripType;
    }

    @Override
    public String toString() {
        // Fields are joined by plain concatenation, so a null value prints as the word null inside
        // the quotes.
        return
                "ResultItem{" +
                        "fname = '" + fname + '\'' +
                        ",studentattendance = '" + studentattendance + '\'' +
                        ",sname = '" + sname + '\'' +
                        ",devicestudentid = '" + devicestudentid + '\'' +
                        ",commission = '" + commission + '\'' +
                        ",mname = '" + mname + '\'' +
                        ",per = '" + per + '\'' +
                        "}";
    }
}
