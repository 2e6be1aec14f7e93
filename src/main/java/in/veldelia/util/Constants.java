package in.veldelia.util;

public class Constants {
    /**
     * Read once, when this class loads, from the system property veldelia.api; the server's
     * address is the default.
     */
    private static final String BASE_URL = System.getProperty("veldelia.api", "https://www.bustracker.example/api/");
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
     * The SMS gateway is not built from BASE_URL, so changing BASE_URL does not move it: it is
     * read from the system property veldelia.sms, the gateway's address being the default.
     */
    public static final String URL_OTP_SMS = System.getProperty("veldelia.sms", "http://203.0.113.10/api/v3/sendsms/plain");
    /**
     * The SMS gateway's account, read the same way from veldelia.sms.user and veldelia.sms.password.
     */
    public static final String SMS_USER = System.getProperty("veldelia.sms.user", "SMS_USER");
    public static final String SMS_PASSWORD = System.getProperty("veldelia.sms.password", "SMS_PASSWORD");
    public static final String URL_SOSADD = BASE_URL + "sos_add.php";
    public static final String URL_SOSContactDetail = BASE_URL + "sos_contact.php";
    public static final String URL_StudentOrder = BASE_URL + "student_order.php";
    public static final String URL_StudentHistory = BASE_URL + "attendance_history.php";
    public static final String URL_StudentList = BASE_URL + "student_list.php";
    public static final String URL_Position = BASE_URL + "position.php";
}
