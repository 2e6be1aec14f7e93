/*
 * Drives the driver app's home screens under Robolectric against a stub server, covering
 * attendance history, commission reports and their PDF, route reordering, SOS calls and texts, the
 * profile and switching language. A test starts the home activity, opens a drawer item through
 * open, then uses idleUntil to wait for a list adapter or for rows on the stub server. It reads
 * what was rendered by laying each list out at a fixed size and collecting one view id per row.
 * Server data is seeded by posting marks built by mark straight to addtrip.php through upload.
 * Assertions read back the parameters the app sent from the server's recorded requests.
 */
package in.veldelia;

import static android.view.View.MeasureSpec.EXACTLY;
import static android.view.View.MeasureSpec.makeMeasureSpec;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import in.veldelia.ssa.AttandanceFragment;
import in.veldelia.ssa.HomeActivity;
import in.veldelia.ssa.LanguageFragment;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.YearMonth;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

public class ScreensTest extends AppTestBase {
    /**
     * Static so the one temporary folder outlives each per-test instance JUnit creates; useStorage
     * creates it on first use and reuses it after that.
     */
    private static Path storage;

    @Test
    public void attendanceHistoryShowsBothTripsOfThePickedDay() throws Exception {
        useLocalHour(12);
        HomeActivity home = startHome().get();
        // After this trip, the extra marks use main trip 1 and ttype "2", with 501 absent (0) and
        // 502 present (1), which yields the to-home checks [false, true] below.
        runTrip1(home);
        LocalDate today = today();
        upload(mark("501", "1", "2", today, 0), mark("502", "1", "2", today, 1));

        open(home, R.id.item_attendance_history);
        RecyclerView toSchool = home.findViewById(R.id.rv_student_history_list);
        RecyclerView toHome = home.findViewById(R.id.rv_student_history_list_retrun);
        idleUntil(() -> toSchool.getAdapter() != null);
        // The first history request carries driver 17, today's date in the unpadded form built by
        // day, and main trip 1.
        Map<String, String> asked = server.requests("attendance_history.php").get(0);
        assertEquals("17", asked.get("did"));
        assertEquals(day(today), asked.get("adate"));
        assertEquals("1", asked.get("trip_type"));
        assertEquals(List.of("Anil Kumar Sample", "Bela Ramesh Example", "Chirag Mohan Placeholder", "Esha Nilesh Mockford"), column(toSchool, R.id.tvSname));
        // runTrip1 ends the trip without ticking anyone, so all four to-school rows come back
        // unchecked.
        assertEquals(List.of(false, false, false, false), checks(toSchool));
        assertEquals(View.GONE, toHome.getVisibility());

        // The school-to-home tab swaps which of the two lists is visible, and the to-home list is
        // filled only from the ttype "2" marks.
        home.findViewById(R.id.tv_schoolTohome).performClick();
        assertEquals(View.VISIBLE, toHome.getVisibility());
        assertEquals(View.GONE, toSchool.getVisibility());
        assertEquals(List.of("Anil Kumar Sample", "Bela Ramesh Example"), column(toHome, R.id.tvSname));
        assertEquals(List.of(false, true), checks(toHome));
        // back to the history from a screen stacked over it, as the drawer pops before its next screen
        open(home, R.id.item_trip);
        // Popping the stacked screen resumes the history screen, which must ask the server again,
        // so the wait below looks for a second request.
        home.removeAllFragments();
        idleUntil(() -> server.requests("attendance_history.php").size() == 2 && history(home).getAdapter() != null);
        assertEquals(4, history(home).getAdapter().getItemCount());

        LocalDate yesterday = today.minusDays(1);
        // No marks exist for yesterday, so the third request returns nothing: the empty indicator
        // shows and both lists hold zero rows.
        pickDate(home, R.id.llSelectDate, yesterday);
        idleUntil(() -> home.findViewById(R.id.txtGone).getVisibility() == View.VISIBLE);
        assertEquals(day(yesterday), server.requests("attendance_history.php").get(2).get("adate"));
        RecyclerView toHomeNow = home.findViewById(R.id.rv_student_history_list_retrun);
        assertEquals(List.of(0, 0), List.of(history(home).getAdapter().getItemCount(), toHomeNow.getAdapter().getItemCount()));
    }

    @Test
    public void historyAndCommissionAskForTheSelectedMainTrip() throws Exception {
        YearMonth month = YearMonth.now();
        // Student 501 is on main trip 1 and 504 on main trip 2, so each trip's commission list
        // holds exactly one name.
        upload(mark("501", "1", "1", month.atDay(1), 1), mark("504", "2", "1", month.atDay(1), 1));
        HomeActivity home = startHome().get();

        open(home, R.id.item_commission);
        idleUntil(() -> list(home).getAdapter() != null);
        assertEquals("1", server.requests("drivercommission.php").get(0).get("trip_type"));
        assertEquals(List.of("Anil Kumar Sample"), column(list(home), R.id.student_name));
        open(home, R.id.item_attendance_history);
        idleUntil(() -> history(home).getAdapter() != null);
        assertEquals("1", server.requests("attendance_history.php").get(0).get("trip_type"));

        // The main trip chosen on the trip screen carries over, so both screens opened afterwards
        // send trip_type "2".
        open(home, R.id.item_trip);
        home.findViewById(R.id.btnMainTripSecond).performClick();
        open(home, R.id.item_attendance_history);
        idleUntil(() -> history(home).getAdapter() != null);
        assertEquals("2", server.requests("attendance_history.php").get(1).get("trip_type"));
        open(home, R.id.item_commission);
        idleUntil(() -> list(home).getAdapter() != null);
        assertEquals("2", server.requests("drivercommission.php").get(1).get("trip_type"));
        assertEquals(List.of("Diya Suresh Fictional"), column(list(home), R.id.student_name));
    }

    @Test
    public void routeOrderDragIsSavedOnTheServer() {
        HomeActivity home = startHome().get();
        open(home, R.id.item_route_optimization);
        ViewGroup route = home.findViewById(R.id.lv_student_list);
        // layout returns the number of attached rows, so this waits until the list has rendered at
        // least one row.
        idleUntil(() -> layout(route) > 0);
        assertEquals(List.of("Anil Kumar Sample", "Bela Ramesh Example", "Chirag Mohan Placeholder", "Esha Nilesh Mockford"), column(route, R.id.tvSname));
        TextView save = home.findViewById(R.id.tvSave);
        assertEquals(home.getString(R.string.rearrange), save.getText().toString());

        // The first tap on save only enters rearrange mode and relabels the button; nothing is
        // sent yet.
        save.performClick();
        assertEquals(home.getString(R.string.done), save.getText().toString());
        layout(route);
        View handle = route.getChildAt(0).findViewById(R.id.tvSname);
        // Dragging the name view of row 0 to the centre of row 2 gives Bela, Chirag, Anil, Esha:
        // the dragged row lands in third place.
        touch(route, MotionEvent.ACTION_DOWN, handle, route.getChildAt(0));
        touch(route, MotionEvent.ACTION_MOVE, handle, route.getChildAt(2));
        touch(route, MotionEvent.ACTION_UP, handle, route.getChildAt(2));
        layout(route);
        assertEquals(List.of("Bela Ramesh Example", "Chirag Mohan Placeholder", "Anil Kumar Sample", "Esha Nilesh Mockford"), column(route, R.id.tvSname));

        // The second tap sends the new order and restores the label: count 4, then positions 1 to
        // 4 as 502, 503, 501, 505, stored on the server as sorder 1 for 502, 2 for 503 and 3 for
        // 501.
        save.performClick();
        idleUntil(() -> server.rows("order").size() == 1);
        Map<String, String> sent = server.requests("student_order.php").get(0);
        assertEquals(List.of("4", "502", "503", "501", "505"), List.of(sent.get("count"), sent.get("1"), sent.get("2"), sent.get("3"), sent.get("4")));
        assertEquals(List.of(3, 1, 2), List.of(sorder("501"), sorder("502"), sorder("503")));
        assertEquals(home.getString(R.string.rearrange), save.getText().toString());
    }

    @Test
    public void mainTrip2RouteListsOnlyTrip2Children() {
        HomeActivity home = startHome().get();
        // Main trip 2 holds only children 504 and 506.
        home.findViewById(R.id.btnMainTripSecond).performClick();
        open(home, R.id.item_route_optimization);
        ViewGroup route = home.findViewById(R.id.lv_student_list);
        idleUntil(() -> layout(route) > 0);
        assertEquals(List.of("Diya Suresh Fictional", "Farhan Iqbal Dummy"), column(route, R.id.tvSname));
    }

    @Test
    public void commissionReportOfAPickedMonthAndItsPdf() throws Exception {
        YearMonth last = YearMonth.now().minusMonths(1);
        // Last month 501 is present on both days and 502 on one of two, giving 2 and 1 days and
        // the 100.0 and 50.0 percentages asserted below.
        upload(mark("501", "1", "1", last.atDay(1), 1), mark("501", "1", "1", last.atDay(2), 1),
                mark("502", "1", "1", last.atDay(1), 1), mark("502", "1", "1", last.atDay(2), 0));
        HomeActivity home = startHome().get();
        home.findViewById(R.id.btnMainTripFirst).performClick();
        open(home, R.id.item_commission);
        idleUntil(() -> list(home).getAdapter() != null);
        // The current month has no marks, so the empty indicator shows before a month is picked.
        assertEquals(View.VISIBLE, home.findViewById(R.id.txtGone).getVisibility());

        // The month picker's result becomes the second commission request, which carries driver
        // 17, the unpadded month number, the year and main trip 1.
        pickDate(home, R.id.llSelectMonth, last.atDay(1));
        idleUntil(() -> list(home).getAdapter().getItemCount() == 2);
        Map<String, String> asked = server.requests("drivercommission.php").get(1);
        assertEquals(List.of("17", "" + last.getMonthValue(), "" + last.getYear(), "1"),
                List.of(asked.get("userid"), asked.get("month"), asked.get("year"), asked.get("trip_type")));
        RecyclerView rows = list(home);
        assertEquals(List.of("Anil Kumar Sample", "Bela Ramesh Example"), column(rows, R.id.student_name));
        assertEquals(List.of("2", "1"), column(rows, R.id.attendance_student));
        assertEquals(List.of(" \u20b91200.00", " \u20b9750.00"), column(rows, R.id.attendance_commission));
        assertEquals(List.of("100.0", "50.0"), column(rows, R.id.attendance_per));
        // The total is the sum of the two row amounts, 1200.00 + 750.00 = 1950.00.
        assertEquals(" \u20b91950.00", ((TextView) home.findViewById(R.id.total_amount)).getText().toString());

        Path storage = useStorage();
        // from Android 13 on these are always denied, and Downloads needs neither
        shadowOf(app).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        home.btnPdf.performClick();
        // The PDF is named by year, a dash and the unpadded month number, inside the Downloads
        // folder of the shared storage root.
        File pdf = new File(storage.toFile(), Environment.DIRECTORY_DOWNLOADS + "/" + last.getYear() + "-" + last.getMonthValue() + ".pdf");
        assertTrue(pdf.length() > 0);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = shadowOf(notifications).getAllNotifications();
        assertEquals(1, shown.size());
        // The notification's tap intent must be an immutable PendingIntent.
        assertTrue(shadowOf(shown.get(0).contentIntent).isImmutable());
    }

    @Test
    public void commissionPercentageWithDecimalsInACommaLocale() throws Exception {
        Locale machine = Locale.getDefault();
        // A German default locale formats decimals with a comma; the assertion below expects a dot
        // regardless of locale.
        Locale.setDefault(Locale.GERMANY);
        try {
            YearMonth month = YearMonth.now();
            // Two present days out of three give 2 / 3 = 66.666…, shown with two decimals as
            // 66.67.
            upload(mark("503", "1", "1", month.atDay(1), 1), mark("503", "1", "1", month.atDay(2), 1), mark("503", "1", "1", month.atDay(3), 0));
            HomeActivity home = startHome().get();
            open(home, R.id.item_commission);
            idleUntil(() -> list(home).getAdapter() != null);
            assertEquals(List.of("66.67"), column(list(home), R.id.attendance_per));

            useStorage();
            home.btnPdf.performClick();
            NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
            assertEquals(1, shadowOf(notifications).getAllNotifications().size());
        } finally {
            // The default locale is restored so that later tests in the same JVM format numbers as
            // before.
            Locale.setDefault(machine);
        }
    }

    @Test
    public void sosCallsAndTextsAContactWithThePosition() {
        // This fix is the one that appears in the SMS text as Latitude 23.0225 and Longitude
        // 72.5714.
        simulateLocation(23.0225, 72.5714);
        HomeActivity home = startHome().get();
        open(home, R.id.item_sos);
        RecyclerView contacts = home.findViewById(R.id.listSos);
        idleUntil(() -> contacts.getAdapter() != null);
        assertEquals(List.of("Demo School Office", "Demo Transport Manager", "Demo Principal"), column(contacts, R.id.txtName));

        contacts.getChildAt(0).findViewById(R.id.txt_call).performClick();
        Intent call = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // Calling the first contact dials its number with a leading plus sign.
        assertEquals("tel:+919800000101", call.getDataString());

        contacts.getChildAt(1).findViewById(R.id.tvSMSAccident).performClick();
        idleUntil(() -> server.rows("sos").size() == 2 && server.rows("sms").size() == 1);
        Map<String, String> sms = server.rows("sms").get(0);
        // The SMS gateway gets the second contact's number without the plus sign.
        assertEquals("919800000102", sms.get("GSM"));
        assertEquals("Driver Name : Ravi Testdriver , Bus Number : XX 00 ZZ 0017 , Position : Latitude : 23.0225 ,  Longitude : 72.5714 ,  Reason : Accident", sms.get("SMSText"));
        List<Map<String, String>> logged = server.rows("sos");
        // The call log and the SMS log reach the server as separate requests, so the rows are
        // sorted by action before they are compared: action 1 is the call to contact 301 and
        // action 2 is the SMS to contact 302, both from device 17.
        logged.sort((a, b) -> a.get("action").compareTo(b.get("action")));
        assertEquals(List.of("1", "301", "17", "2", "302", "17"), List.of(logged.get(0).get("action"), logged.get(0).get("uid"), logged.get(0).get("deviceid"),
                logged.get(1).get("action"), logged.get(1).get("uid"), logged.get(1).get("deviceid")));
    }

    @Test
    public void sosAsksForGpsOrCallPermissionInsteadOfActing() {
        HomeActivity home = startHome().get();
        open(home, R.id.item_sos);
        RecyclerView contacts = home.findViewById(R.id.listSos);
        idleUntil(() -> contacts.getAdapter() != null);
        layout(contacts);
        // With GPS off, an SMS tap must raise the GPS settings alert instead of sending.
        setGps(false);
        contacts.getChildAt(0).findViewById(R.id.tvSMSPuncture).performClick();
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(home.getString(R.string.gps_setting), shadowOf(alert).getTitle().toString());

        // With CALL_PHONE denied, a call tap starts the permission request instead of dialing.
        shadowOf(app).denyPermissions(Manifest.permission.CALL_PHONE);
        contacts.getChildAt(0).findViewById(R.id.txt_call).performClick();
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(app).getNextStartedActivity().getAction());

        setGps(true);
        contacts.getChildAt(0).findViewById(R.id.tvSMSPuncture).performClick();
        // Once GPS is back on, the same tap sends exactly one SMS and logs it as action 2.
        idleUntil(() -> server.rows("sms").size() == 1 && server.rows("sos").size() == 1);
        assertEquals("2", server.rows("sos").get(0).get("action"));
        assertEquals(1, server.requests("sendsms/plain").size());

        ShadowActivity.PermissionsRequest asked = shadowOf(home).getLastRequestedPermission();
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        // Answering the pending request with a grant makes the activity place the call it held
        // back, and that call is logged as a second SOS row.
        home.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("tel:+919800000101", shadowOf(app).getNextStartedActivity().getDataString());
        idleUntil(() -> server.rows("sos").size() == 2);
    }

    @Test
    public void profileShowsTheStoredDriver() {
        HomeActivity home = startHome().get();
        open(home, R.id.item_profile);
        assertEquals(List.of("Ravi Testdriver", "12 Example Lane, Demo Town", "DL-TEST-0000017", "XX 00 ZZ 0017", "32", "Bus", "AAAAA0000A"),
                texts(home, R.id.tvDriverName, R.id.tvPermentAdddress, R.id.tvLicenceNumber, R.id.tvVehicleNumber,
                        R.id.tvVehicleCapacity, R.id.tvVehicleType, R.id.tvPanNumber));
    }

    @Test
    @Config(qualifiers = "gu")
    public void choosingEnglishRestartsHomeInEnglish() {
        HomeActivity home = startHome().get();
        open(home, R.id.language);
        // The whole window is laid out and the looper drained so the spinner's initial selection
        // callback runs; the assertion below checks that this callback starts nothing.
        layout((ViewGroup) home.getWindow().getDecorView());
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Spinner spinner = home.findViewById(R.id.spinner1);
        assertEquals(0, spinner.getSelectedItemPosition());
        assertEquals("ભાષા", ((TextView) home.findViewById(R.id.toolbar_text)).getText().toString());
        assertNull(shadowOf(app).getNextStartedActivity());

        // Choosing index 1 stores "en" in the driver preferences and in MainApplication, finishes
        // home and restarts it with PARAM_CREATEVIEW set.
        spinner.setSelection(1);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("en", app.getSharedPreferences(app.getString(R.string.driver_preference), 0).getString("language", null));
        assertEquals("en", MainApplication.getLang());
        assertTrue(home.isFinishing());
        Intent restart = shadowOf(app).getNextStartedActivity();
        assertTrue(restart.getBooleanExtra(HomeActivity.PARAM_CREATEVIEW, false));
        // The restarted activity is built from the captured intent, and because of that extra it
        // reopens the language screen, now titled in English.
        HomeActivity english = Robolectric.buildActivity(HomeActivity.class, restart).setup().get();
        assertTrue(english.currentFragment() instanceof LanguageFragment);
        assertEquals("Language", ((TextView) english.findViewById(R.id.toolbar_text)).getText().toString());
    }

    private void runTrip1(HomeActivity home) {
        // Starting trip 1 must switch to the attendance screen before the test returns to the trip
        // screen to end the trip.
        home.findViewById(R.id.start_trip1).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(home.currentFragment() instanceof AttandanceFragment);
        open(home, R.id.item_trip);
        home.findViewById(R.id.end_trip1).performClick();
        // Ending the trip is awaited until the server holds four attendance rows, one per trip-1
        // child, and checkRecord on the local database reports false.
        idleUntil(() -> server.rows("attendance").size() == 4 && !MainApplication.getDatabaseAdapter().checkRecord());
    }

    private static void open(HomeActivity home, int item) {
        home.findViewById(item).performClick();
        // Draining the main looper lets the click's fragment transaction commit before the caller
        // looks for views.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static RecyclerView history(HomeActivity home) {
        return home.findViewById(R.id.rv_student_history_list);
    }

    private static RecyclerView list(HomeActivity home) {
        return home.findViewById(R.id.rv_student_commision_list);
    }

    private static void pickDate(HomeActivity home, int picker, LocalDate date) {
        home.findViewById(picker).performClick();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog counts months from zero, so month value 3 is passed as 2.
        dialog.updateDate(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
        dialog.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
    }

    /**
     * As on a device, Downloads lies under the external storage root that FileProvider serves;
     * FileProvider keeps the root it first read, so every PDF test writes under one folder.
     */
    private static Path useStorage() throws Exception {
        if (storage == null) {
            storage = Files.createTempDirectory("storage");
        }
        // Both the storage root and the public directories point at one folder, so Downloads
        // resolves inside the root that is served.
        ShadowEnvironment.setExternalStorageDirectory(storage);
        ShadowEnvironment.setExternalStoragePublicDirectory(storage);
        return storage;
    }

    private static LocalDate today() {
        Calendar now = Calendar.getInstance();
        // Calendar months start at zero, hence the +1.
        return LocalDate.of(now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1, now.get(Calendar.DAY_OF_MONTH));
    }

    private static String day(LocalDate date) {
        // Month and day are unpadded, so month 3 and day 7 give "-3-7" rather than "-03-07",
        // matching what the app sends as adate.
        return date.getYear() + "-" + date.getMonthValue() + "-" + date.getDayOfMonth();
    }

    private static int layout(ViewGroup list) {
        // A fixed 720 × 2400 exact size forces the list to attach its rows, because without layout
        // a RecyclerView has no children to read.
        list.measure(makeMeasureSpec(720, EXACTLY), makeMeasureSpec(2400, EXACTLY));
        list.layout(0, 0, 720, 2400);
        // Only rows that fit in the 2400-pixel height are attached, so the count and every column
        // read through this method cover only those rows.
        return list.getChildCount();
    }

    private static List<String> column(ViewGroup list, int id) {
        layout(list);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            out.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
        }
        return out;
    }

    private static List<Boolean> checks(RecyclerView list) {
        layout(list);
        List<Boolean> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            out.add(((CheckBox) list.getChildAt(i).findViewById(R.id.chkStudent)).isChecked());
        }
        return out;
    }

    private static List<String> texts(HomeActivity home, int... ids) {
        List<String> out = new ArrayList<>();
        for (int id : ids) {
            out.add(((TextView) home.findViewById(id)).getText().toString());
        }
        return out;
    }

    private static void touch(ViewGroup list, int action, View handle, View row) {
        int[] origin = new int[2];
        int[] at = new int[2];
        list.getLocationInWindow(origin);
        handle.getLocationInWindow(at);
        // The x coordinate is the centre of the handle relative to the list's own origin, and y is
        // the vertical centre of the target row, which is already in list coordinates.
        float x = at[0] - origin[0] + handle.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // Down and up times are both now; after dispatch the event is recycled back to the pool.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        list.dispatchTouchEvent(event);
        event.recycle();
    }

    private static int sorder(String childId) {
        for (Map<String, Object> s : server.students()) {
            if (childId.equals(s.get("child_id"))) {
                return (Integer) s.get("sorder");
            }
        }
        // -1 means the child was not among the server's students.
        return -1;
    }

    private void simulateLocation(double lat, double lon) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        location.setTime(System.currentTimeMillis());
        // The fix is passed to the shadow location manager, which is where the app's location
        // lookup gets it.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
    }

    private static String mark(String child, String tripType, String ttype, LocalDate day, int present) {
        // The JSON is fixed to device 17 and trip_count 1; tripType fills trip_type, ttype fills
        // ttype, and present becomes the attendance digit.
        return String.format("{\"deviceid\":\"17\",\"devicestudentid\":\"%s\",\"attendance\":\"%d\",\"ttype\":\"%s\",\"trip_count\":\"1\",\"adate\":\"%s\",\"trip_type\":\"%s\"}",
                child, present, ttype, day, tripType);
    }

    private static void upload(String... marks) throws Exception {
        // The stub server's base URL comes from the veldelia.api system property.
        HttpURLConnection post = (HttpURLConnection) new URL(System.getProperty("veldelia.api") + "addtrip.php").openConnection();
        post.setDoOutput(true);
        try (OutputStream out = post.getOutputStream()) {
            // The marks travel as one url-encoded form field, trip_attendace_data, holding
            // {"result":[…]}.
            out.write(("trip_attendace_data=" + URLEncoder.encode("{\"result\":[" + String.join(",", marks) + "]}", UTF_8)).getBytes(UTF_8));
        }
        // A seeding failure fails the test here instead of surfacing later as a missing row.
        assertEquals(200, post.getResponseCode());
    }
}
