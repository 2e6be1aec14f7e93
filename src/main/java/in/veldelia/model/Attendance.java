/*
 * Holds one student's attendance entry as plain mutable data: three name parts, two ids, an int
 * attendance value, trip type and count, and two date strings. The fields are public and also have
 * getters and setters, so both routes change the same state. Unlike the Jackson-annotated models,
 * this class carries no JSON key bindings.
 */
package in.veldelia.model;

public class Attendance {

    //    student activity
    public String fname;
    public String sname;
    public String mname;
    public int dtaid;
    public String devicestudentid;
    /**
     * An int here, while Children and Student keep attendance as a String, so moving a value
     * between them needs a conversion.
     */
    public int attendance;
    public int ttype;
    public int tripCount;
    public String trip_type;
    public String aDate;
    public String cDate;

    public String getFname() {
        return fname;
    }

    public void setFname(String fname) {
        this.fname = fname;
    }

    public String getSname() {
        return sname;
    }

    public void setSname(String sname) {
        this.sname = sname;
    }

    public String getMname() {
        return mname;
    }

    public void setMname(String mname) {
        this.mname = mname;
    }

    /**
     * Accessor names keep the field's lowercase letter after get and set, as in getaDate and
     * setcDate.
     */
    public String getaDate() {
        return aDate;
    }

    public void setaDate(String aDate) {
        this.aDate = aDate;
    }

    public String getcDate() {
        return cDate;
    }

    public void setcDate(String cDate) {
        this.cDate = cDate;
    }

    public int getDtaid() {
        return dtaid;
    }

    public void setDtaid(int dtaid) {
        this.dtaid = dtaid;
    }

    public String getDevicestudentid() {
        return devicestudentid;
    }

    public void setDevicestudentid(String devicestudentid) {
        this.devicestudentid = devicestudentid;
    }

    public int getAttendance() {
        return attendance;
    }

    public void setAttendance(int attendance) {
        this.attendance = attendance;
    }

    public int getTtype() {
        return ttype;
    }

    public void setTtype(int ttype) {
        this.ttype = ttype;
    }

    public int getTripCount() {
        return tripCount;
    }

    public void setTripCount(int tripCount) {
        this.tripCount = tripCount;
    }

    public String getTrip_type() {
        return trip_type;
    }

    public void setTrip_type(String trip_type) {
        this.trip_type = trip_type;
    }


}
