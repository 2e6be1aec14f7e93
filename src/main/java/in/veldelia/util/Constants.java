package in.veldelia.util;

public class Constants {
    /**
     * These are compile-time constants, so classes that use them must be recompiled after a
     * change.
     */
    private static final String BASE_URL = "https://www.bustracker.example/api/";
    public static final boolean isProduction = false;

    /**
     * add_trip.php and addtrip.php below are distinct endpoints.
     */
    public static final String URL_AddTrip = BASE_URL + "add_trip.php";
    public static final String URL_AddTrip_Online = BASE_URL + "addtrip.php";
    public static final String URL_ForceUpdate_API = BASE_URL + "updateapp.php";
    public static final String URL_UserProfile = BASE_URL + "userprofile.php";
    public static final String URL_Attandance = BASE_URL + "mark_attendance.php";
    public static final String URL_CommissionReport = BASE_URL + "drivercommission.php";
    /**
     * This endpoint is not built from BASE_URL, so changing BASE_URL does not move it.
     */
    public static final String URL_OTP_SMS = "http://203.0.113.10/api/v3/sendsms/plain";
    public static final String URL_SOSADD = BASE_URL + "sos_add.php";
    public static final String URL_SOSContactDetail = BASE_URL + "sos_contact.php";
    public static final String URL_StudentOrder = BASE_URL + "student_order.php";
    public static final String URL_StudentHistory = BASE_URL + "attendance_history.php";
    public static final String URL_StudentList = BASE_URL + "student_list.php";
}
