package in.veldelia.model;

/**
 * One row of the local device_trip table: start and end as millisecond strings, status 1 while
 * running and 2 once ended, type 1 or 2 for the first or second trip of the day, trip_type "1" or
 * "2" for the main trip.
 */
public class Trip {
    private String startDate;
    private String endDate;
    private int status;
    private int type;
    private String trip_type;

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTrip_type() {
        return trip_type;
    }

    public void setTrip_type(String trip_type) {
        this.trip_type = trip_type;
    }
}
