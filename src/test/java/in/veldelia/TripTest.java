/*
 * Drives the trip screen of HomeActivity under Robolectric and checks what each action leaves
 * behind: rows in the local trip and attendance tables, shared preferences, the started or stopped
 * TrackingService, the scheduled alarm, rows received by the test server, and dialogs or toasts.
 * Each test first fixes the local hour or time zone, then opens HomeActivity and clicks
 * TripFragment buttons. Starting a trip puts AttandanceFragment on top, so back() must run before
 * the next trip click. The helpers trips() and marks() flatten table rows into strings such as
 * 1/1/1, one field per named column in the order given, and the assertions compare against those
 * strings.
 */
package in.veldelia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import in.veldelia.ssa.AttandanceFragment;
import in.veldelia.ssa.HomeActivity;
import in.veldelia.ssa.TripFragment;
import in.veldelia.ui.TimeAlertDailog;
import in.veldelia.util.ApplicationPref;

import java.lang.reflect.Method;
import java.time.DayOfWeek;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class TripTest extends AppTestBase {
    /**
     * Clicked in this order: index 2*trip-2 starts a trip and 2*trip-1 ends it, so trip 2 uses
     * indices 2 and 3.
     */
    private static final int[] STEPS = {R.id.start_trip1, R.id.end_trip1, R.id.start_trip2, R.id.end_trip2};

    @Test
    public void tripsAreRecordedTrackedAndUploaded() {
        useLocalHour(12);
        HomeActivity home = startHome().get();
        TripFragment trips = trips(home);
        // Picking the second main trip and then the first shows that the choices exclude each
        // other: type 102 with IS_MAIN_TRIP_2 set, then 101 with IS_MAIN_TRIP_2 cleared.
        click(trips, R.id.btnMainTripSecond);
        assertEquals(102, appPrefs().getInt("PREF_TRIP_TYPE", 0));
        assertTrue(appPrefs().getBoolean("IS_MAIN_TRIP_2", false));
        click(trips, R.id.btnMainTripFirst);
        assertEquals(101, appPrefs().getInt("PREF_TRIP_TYPE", 0));
        assertTrue(appPrefs().getBoolean("IS_MAIN_TRIP_1", false));
        assertFalse(appPrefs().getBoolean("IS_MAIN_TRIP_2", true));

        for (int trip = 1; trip <= 2; trip++) {
            click(trips, STEPS[2 * trip - 2]);
            // A trip row reads status/type/trip_type, so starting trip 2 gives 1/2/1; the earlier
            // trip's row is already gone after its upload.
            assertEquals(List.of("1/" + trip + "/1"), trips());
            String marks = "0/" + trip + "/1";
            // Four marks, for student ids 501, 502, 503 and 505, each with attendance 0, ttype
            // equal to the trip number and trip_count 1.
            assertEquals(List.of("501/" + marks, "502/" + marks, "503/" + marks, "505/" + marks), marks());
            assertEquals(TrackingService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
            // The alarm's PendingIntent must target AutostartReceiver; after the end click no
            // alarm may remain.
            ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
            assertEquals(AutostartReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
            // Starting leaves AttandanceFragment on top, and the end button can only be clicked
            // once TripFragment is back.
            trips = back(home);
            click(trips, STEPS[2 * trip - 1]);
            assertEquals(TrackingService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
            assertNull(alarms().peekNextScheduledAlarm());
            // Copy of trip, because the lambda below needs an effectively final value and the loop
            // variable changes.
            int uploaded = trip;
            // Uploads finish later, so this waits until the server holds one trip row per finished
            // trip and checkRecord reports false.
            idleUntil(() -> server.rows("trip").size() == uploaded && !db().checkRecord());
            Map<String, String> sent = server.rows("trip").get(trip - 1);
            // The uploaded row carries status 2, while the local row had status 1.
            assertEquals(List.of("addtrip.php", "2", "" + trip, "1"), List.of(sent.get("endpoint"), sent.get("status"), sent.get("type"), sent.get("trip_type")));
            // Attendance uploads add up to four rows per trip, and the last of them belongs to the
            // current trip.
            assertEquals(4 * trip, server.rows("attendance").size());
            assertEquals("" + trip, server.rows("attendance").get(4 * trip - 1).get("ttype"));
        }
        click(trips, R.id.status);
        assertEquals(StatusActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void startsAreRefusedOutsideSixToEighteen() {
        // Hour 18 is refused, 6 accepted and 5 refused, so the accepted window includes 6 and
        // excludes 18.
        useLocalHour(18);
        HomeActivity home = startHome().get();
        TripFragment trips = trips(home);
        click(trips, R.id.start_trip1);
        assertTimeAlert();
        assertEquals(List.of(), trips());
        assertNull(shadowOf(app).getNextStartedService());

        useLocalHour(6);
        click(trips, R.id.start_trip1);
        assertEquals(List.of("1/1/1"), trips());
        click(back(home), R.id.end_trip1);
        // Waits for the first trip's upload before the next start is tried.
        idleUntil(() -> !db().checkRecord());

        useLocalHour(5);
        click(trips(home), R.id.start_trip2);
        assertTimeAlert();
        // Empty lists show that the refused start wrote nothing, since the first trip's rows are
        // gone after its upload, as in the first test.
        assertEquals(List.of(), trips());
        assertEquals(List.of(), marks());
    }

    @Test
    public void startsNeedGpsAndStudents() {
        useLocalHour(12);
        HomeActivity home = startHome().get();
        TripFragment trips = trips(home);
        setGps(false);
        // Idling lets HomeActivity react to the GPS change; any alert it shows is kept so that the
        // trip screen's own alert can be told apart.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog homeAlert = ShadowAlertDialog.getLatestAlertDialog();
        click(trips, R.id.start_trip1);
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(alert != homeAlert && alert.isShowing());
        assertEquals(app.getString(R.string.gps_not_enable), ((TextView) alert.findViewById(R.id.gps_enable)).getText().toString());
        setGps(true);
        // With the local rows deleted there are no students, so the start is refused with a toast
        // and nothing is written or started.
        db().deleteAll();
        click(trips, R.id.start_trip1);
        assertEquals(app.getString(R.string.no_student), ShadowToast.getTextOfLatestToast());
        assertEquals(List.of(), trips());
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void buttonLadderFollowsTheTripsAndSurvivesRecreation() {
        useLocalHour(12);
        Intent intent = logIn();
        TripFragment trips = trips(Robolectric.buildActivity(HomeActivity.class, intent).setup().get());
        // One letter per STEPS button: E enabled, D disabled and labelled as started or ended, -
        // disabled otherwise; the last letter is M when both main-trip buttons are enabled and m
        // when not.
        assertEquals("E---M", ladder(trips));
        // While a trip runs (steps 0 and 2) the main-trip buttons are locked; after each end they
        // are enabled again.
        String[] expected = {"DE--m", "DDE-M", "DDDEm", "DDDDM"};
        for (int step = 0; step < STEPS.length; step++) {
            click(trips, STEPS[step]);
            assertEquals(expected[step], ladder(trips));
            // The stored trip stage counts the clicks, 1 to 4, and a new HomeActivity built from
            // the same intent must show the same ladder.
            assertEquals(step + 1, driverPrefs().getInt(app.getString(R.string.pre_currnt_trip_type), 0));
            trips = trips(Robolectric.buildActivity(HomeActivity.class, intent).setup().get());
            assertEquals(expected[step], ladder(trips));
        }
    }

    @Test
    public void saturdayReminderNeedsRowsFourDaysOld() throws Exception {
        Intent intent = logIn();
        // A four-day-old row on a day other than Saturday must not raise the reminder.
        TimeZone.setDefault(zone(false));
        storeMarksDaysAgo(4);
        assertFalse(reminderShown(intent));
        // Between offsets -12 and +14 there may be no Saturday reachable from the current moment.
        TimeZone saturday = zone(true);
        if (saturday == null) {
            // fourDayUploadData is private and runs only on a Saturday, which this clock cannot reach
            Method fourDays = TripFragment.class.getDeclaredMethod("fourDayUploadData");
            fourDays.setAccessible(true);
            TripFragment trips = trips(Robolectric.buildActivity(HomeActivity.class, intent).setup().get());
            // A four-day-old row makes the check true and a three-day-old one makes it false.
            assertTrue((Boolean) fourDays.invoke(trips));
            storeMarksDaysAgo(3);
            assertFalse((Boolean) fourDays.invoke(trips));
        } else {
            TimeZone.setDefault(saturday);
            storeMarksDaysAgo(4);
            assertTrue(reminderShown(intent));
            storeMarksDaysAgo(3);
            assertFalse(reminderShown(intent));
        }
    }

    @Test
    @Config(qualifiers = "gu")
    public void saturdayReminderShowsInGujarati() {
        Intent intent = logIn();
        // a zone whole days ahead of the machine's clock, so that it reads Saturday noon
        long minutes = Instant.now().getEpochSecond() / 60;
        // Days from the current UTC weekday to Saturday; for a UTC Wednesday (3) this is (6-3+7)%7
        // = 3, and on a Saturday it is 0.
        long daysToSaturday = (DayOfWeek.SATURDAY.getValue() - LocalDate.ofEpochDay(minutes / (24 * 60)).getDayOfWeek().getValue() + 7) % 7;
        // The offset is the days ahead plus noon minus the minutes already passed in the UTC day.
        // At Wednesday 10:00 UTC that is 3*1440+720-600 = 4440 minutes, or 74 hours, which lands
        // on Saturday 12:00. The largest value, 6 days 12 hours in milliseconds, still fits in an
        // int.
        TimeZone.setDefault(new SimpleTimeZone((int) ((daysToSaturday * 24 * 60 + 12 * 60 - minutes % (24 * 60)) * 60 * 1000), "Saturday"));
        storeMarksDaysAgo(4);
        assertTrue(reminderShown(intent));
    }

    private static TimeZone zone(boolean saturday) {
        // Tries each whole-hour offset from -12 to +14 and returns the first whose weekday matches
        // the wanted answer. Requiring hours 1 to 22 leaves at least an hour before the date
        // changes during the test. At Monday 12:00 UTC the offsets reach only Monday and Tuesday,
        // so zone(true) returns null.
        for (int hours = -12; hours <= 14; hours++) {
            ZonedDateTime now = ZonedDateTime.now(ZoneOffset.ofHours(hours));
            if ((now.getDayOfWeek() == DayOfWeek.SATURDAY) == saturday && now.getHour() >= 1 && now.getHour() <= 22) {
                return TimeZone.getTimeZone(now.getZone());
            }
        }
        return null;
    }

    private void storeMarksDaysAgo(int days) {
        // Clears earlier marks so that only the one inserted row decides; that row carries the
        // date as yyyy-MM-dd and the same moment in milliseconds.
        db().deleteAllTripAttendance();
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, -days);
        db().insertAttendanceStudent(0, 1, 1, String.format("%tF", day), day.getTimeInMillis(), "1");
    }

    private boolean reminderShown(Intent intent) {
        // Dismissing earlier dialogs stops a reminder from a previous launch from counting.
        ShadowDialog.getShownDialogs().forEach(Dialog::dismiss);
        Robolectric.buildActivity(HomeActivity.class, intent).setup();
        String reminder = app.getString(R.string.datauploaderror);
        // Only dialogs that contain tvMessage are read, because other shown dialogs lack that
        // view.
        return ShadowDialog.getShownDialogs().stream().anyMatch(d -> d.isShowing() && d.findViewById(R.id.tvMessage) != null
                && reminder.equals(((TextView) d.findViewById(R.id.tvMessage)).getText().toString()));
    }

    private static void assertTimeAlert() {
        Dialog alert = ShadowDialog.getLatestDialog();
        assertTrue(alert instanceof TimeAlertDailog && alert.isShowing());
        // Dismissed so that it cannot be mistaken for the alert of a later click.
        alert.dismiss();
    }

    private String ladder(TripFragment trips) {
        StringBuilder out = new StringBuilder();
        List<String> done = List.of(app.getString(R.string.trip_started), app.getString(R.string.trip_ended));
        for (int id : STEPS) {
            Button button = trips.requireView().findViewById(id);
            out.append(button.isEnabled() ? 'E' : done.contains(button.getText().toString()) ? 'D' : '-');
        }
        boolean mains = trips.btnMainTripFirst.isEnabled() && trips.btnMainTripSecond.isEnabled();
        return out.append(mains ? 'M' : 'm').toString();
    }

    private SharedPreferences appPrefs() {
        return app.getSharedPreferences(ApplicationPref.PREF_NAME, Context.MODE_PRIVATE);
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    private static TripFragment back(HomeActivity home) {
        // Idles first so that the fragment change from the last click has run; the back press must
        // then return to TripFragment.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(home.currentFragment() instanceof AttandanceFragment);
        home.onBackPressed();
        return trips(home);
    }

    private static TripFragment trips(HomeActivity home) {
        // Pending fragment transactions run before currentFragment is read, so it reflects the
        // last navigation.
        shadowOf(Looper.getMainLooper()).idle();
        return (TripFragment) home.currentFragment();
    }

    private static void click(TripFragment trips, int id) {
        trips.requireView().findViewById(id).performClick();
    }

    private static List<String> trips() {
        return columns(db().getAllTrip(), "status", "type", "trip_type");
    }

    private static List<String> marks() {
        return columns(db().getAllAttendance(), "devicestudentid", "attendance", "ttype", "trip_count");
    }
}
