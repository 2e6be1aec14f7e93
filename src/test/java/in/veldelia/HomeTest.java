/*
 * Checks Home's drawer and dialogs through its screens. The drawer tests cover which fragment,
 * title and toolbar button each item shows, which item is highlighted, and that attendance is
 * gated on a running trip. The dialog tests cover exit, GPS-off and update prompts and logout,
 * with and without a running trip. Lifecycle tests check that the GPS receiver and speech engine
 * are released. The open and settle helpers drive the main looper by hand after each click, with
 * short real sleeps so server answers can arrive; the dialog helpers read texts from the latest
 * shown dialog.
 */
package in.veldelia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import in.veldelia.ssa.AttandanceFragment;
import in.veldelia.ssa.AttandanceHistoryFragment;
import in.veldelia.ssa.CommissionReportFragment;
import in.veldelia.ssa.DriverProfileFragment;
import in.veldelia.ssa.HomeActivity;
import in.veldelia.ssa.LanguageFragment;
import in.veldelia.ssa.RouteOptimizationFragment;
import in.veldelia.ssa.SOSFragment;
import in.veldelia.ssa.SplashScreenActivity;
import in.veldelia.ssa.TripFragment;
import in.veldelia.util.ApplicationPref;
import in.veldelia.util.TripPref;

import java.util.List;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class HomeTest extends AppTestBase {
    /**
     * Every drawer entry; assertHighlighted checks all of them on each call.
     */
    private static final int[] ITEMS = {R.id.item_trip, R.id.item_attendance, R.id.item_attendance_history, R.id.item_profile,
            R.id.item_route_optimization, R.id.item_commission, R.id.item_sos, R.id.language};
    /**
     * Toolbar buttons; each screen shows at most one of them, and the rest are gone.
     */
    private static final int[] BUTTONS = {R.id.btn_logout, R.id.btn_pdf, R.id.tvSave};

    /**
     * A button of 0 means the screen shows none, since no resource id is 0.
     */
    private record Screen(int item, Class<?> type, int title, int button) {
    }

    @Test
    public void drawerOpensEachScreenHighlightedWithItsTitle() {
        HomeActivity home = startHome().get();
        // Opened in this order on one Home; the trip screen comes last, returning to the start
        // screen.
        List<Screen> screens = List.of(
                new Screen(R.id.item_attendance_history, AttandanceHistoryFragment.class, R.string.attendance_history, 0),
                new Screen(R.id.item_route_optimization, RouteOptimizationFragment.class, R.string.route_optimization, R.id.tvSave),
                new Screen(R.id.item_commission, CommissionReportFragment.class, R.string.transportationReport, R.id.btn_pdf),
                new Screen(R.id.item_sos, SOSFragment.class, R.string.sos, 0),
                new Screen(R.id.item_profile, DriverProfileFragment.class, R.string.profile, R.id.btn_logout),
                new Screen(R.id.language, LanguageFragment.class, R.string.language, 0),
                new Screen(R.id.item_trip, TripFragment.class, R.string.trip, 0));
        for (Screen screen : screens) {
            open(home, screen.item());
            assertEquals(screen.type(), home.currentFragment().getClass());
            assertEquals(home.getString(screen.title()), ((TextView) home.findViewById(R.id.toolbar_text)).getText().toString());
            for (int button : BUTTONS) {
                assertEquals(button == screen.button() ? View.VISIBLE : View.GONE, home.findViewById(button).getVisibility());
            }
            assertHighlighted(home, screen.item());
        }
    }

    @Test
    public void attendanceOpensOnlyWhileTripRuns() {
        HomeActivity home = startHome().get();
        open(home, R.id.item_attendance);
        // With no running trip, the toast appears and Home stays on TripFragment.
        assertEquals(app.getString(R.string.sorry_firststarttrip), ShadowToast.getTextOfLatestToast());
        assertEquals(TripFragment.class, home.currentFragment().getClass());
        // A stored trip type of 1 counts as a running trip, so the attendance screen opens.
        driverPrefs().edit().putInt(app.getString(R.string.pre_currnt_trip_type), 1).commit();
        open(home, R.id.item_attendance);
        assertEquals(AttandanceFragment.class, home.currentFragment().getClass());
        assertHighlighted(home, R.id.item_attendance);
    }

    @Test
    public void backAsksBeforeExit() {
        HomeActivity home = startHome().get();
        home.onBackPressed();
        Dialog ask = ShadowDialog.getLatestDialog();
        // The exit dialog shows its message in the view with id gps_enable.
        assertEquals(home.getString(R.string.are_sure_you_want_exit), text(ask, R.id.gps_enable));
        ask.findViewById(R.id.no).performClick();
        assertFalse(ask.isShowing());
        assertFalse(home.isFinishing());
        home.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        assertTrue(home.isFinishing());
    }

    @Test
    public void gpsSwitchedOffShowsSettingsAlert() {
        HomeActivity home = startHome().get();
        Intent changed = new Intent(LocationManager.PROVIDERS_CHANGED_ACTION);
        // With GPS still on, a providers-changed broadcast raises no alert.
        app.sendBroadcast(changed);
        idleFor(1);
        assertFalse(gpsAlertShowing(home));
        setGps(false);
        app.sendBroadcast(changed);
        idleFor(1);
        assertTrue(gpsAlertShowing(home));
    }

    @Test
    public void homeReleasesGpsReceiverAndSpeechWhenLeft() {
        ActivityController<HomeActivity> controller = startHome();
        HomeActivity home = controller.get();
        Intent changed = new Intent(LocationManager.PROVIDERS_CHANGED_ACTION);
        controller.pause().resume();
        // After a pause and resume, exactly one receiver is registered, so resuming does not
        // register a duplicate.
        assertEquals(1, shadowOf(app).getReceiversForIntent(changed).size());
        controller.pause().stop().destroy();
        assertFalse(shadowOf(app).hasReceiverForIntent(changed));
        assertTrue(shadowOf(home.textToSpeech).isShutdown());
    }

    @Test
    public void homeAsksForUpdateOnlyWhileStoredVersionDiffers() {
        ActivityController<HomeActivity> controller = startHome();
        SharedPreferences versionPrefs = app.getSharedPreferences(ApplicationPref.PREF_NAME, Context.MODE_PRIVATE);
        // Waits until Home has stored the current version before checking that a resume sends no
        // further request.
        idleUntil(() -> "2.23".equals(versionPrefs.getString("PRRF_APPLICATION_VERSION", null)));
        int asked = server.requests("updateapp.php").size();
        controller.pause().resume();
        settle();
        assertEquals(asked, server.requests("updateapp.php").size());
        // Once the stored version differs, a resume asks the server again; the answer 2.30 is
        // shown in a dialog and stored.
        versionPrefs.edit().putString("PRRF_APPLICATION_VERSION", "2.22").commit();
        server.setLatestVersion("2.30");
        controller.pause().resume();
        idleUntil(() -> server.requests("updateapp.php").size() > asked && updateDialog() != null);
        assertEquals("2.30", versionPrefs.getString("PRRF_APPLICATION_VERSION", null));
    }

    @Test
    public void logoutClearsStoredStateAndRestartsAtSplash() {
        HomeActivity home = startHome().get();
        app.getSharedPreferences(TripPref.PREF_NAME, Context.MODE_PRIVATE).edit().putBoolean("TRIP_2_CAPACITY", true).commit();
        // Type 4 does not block logout, unlike type 3 in the next test.
        driverPrefs().edit().putInt(app.getString(R.string.pre_currnt_trip_type), 4).commit();
        confirmLogout(home);
        assertTrue(driverPrefs().getAll().isEmpty());
        assertTrue(app.getSharedPreferences(ApplicationPref.PREF_NAME, Context.MODE_PRIVATE).getAll().isEmpty());
        assertTrue(app.getSharedPreferences(TripPref.PREF_NAME, Context.MODE_PRIVATE).getAll().isEmpty());
        assertEquals(SplashScreenActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(home.isFinishing());
    }

    @Test
    public void logoutRefusedWhileTripRuns() {
        HomeActivity home = startHome().get();
        driverPrefs().edit().putInt(app.getString(R.string.pre_currnt_trip_type), 3).commit();
        confirmLogout(home);
        assertEquals(app.getString(R.string.endTrip), ShadowToast.getTextOfLatestToast());
        // The login flag survives, so the driver stays signed in.
        assertTrue(driverPrefs().getBoolean(app.getString(R.string.pre_login), false));
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(home.isFinishing());
    }

    private void confirmLogout(HomeActivity home) {
        open(home, R.id.item_profile);
        home.findViewById(R.id.btn_logout).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals(home.getString(R.string.are_you_sure_logout), text(confirm, R.id.gps_enable));
        confirm.findViewById(R.id.yes).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void open(HomeActivity home, int item) {
        home.findViewById(item).performClick();
        settle();
    }

    /** Lets a screen's server answer arrive before the next step. */
    private static void settle() {
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void assertHighlighted(HomeActivity home, int item) {
        for (int other : ITEMS) {
            // Reads the resource each background was created from: the highlighted item uses
            // drawer_item_bg, and every other item uses the white color.
            int background = shadowOf(home.findViewById(other).getBackground()).getCreatedFromResId();
            assertEquals(other == item ? R.drawable.drawer_item_bg : R.color.white, background);
        }
    }

    private static boolean gpsAlertShowing(HomeActivity home) {
        Dialog latest = ShadowDialog.getLatestDialog();
        // True only when the latest dialog is showing and its gps_enable view carries the GPS-off
        // text.
        return latest != null && latest.isShowing() && latest.findViewById(R.id.gps_enable) != null
                && home.getString(R.string.gps_not_enable).equals(text(latest, R.id.gps_enable));
    }

    private AlertDialog updateDialog() {
        AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
        // Returns the latest alert dialog only if it is showing with the update message formatted
        // for 2.30; otherwise returns null.
        return latest != null && latest.isShowing() && app.getString(R.string.update_available, "2.30").equals(String.valueOf(shadowOf(latest).getMessage()))
                ? latest : null;
    }

    private static String text(Dialog dialog, int id) {
        // Throws ClassCastException if the id is not a TextView.
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
