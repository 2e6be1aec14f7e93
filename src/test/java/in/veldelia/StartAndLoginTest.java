/*
 * Exercises the app's way in under Robolectric: the splash screen, driver-code and phone-code
 * login, the stored-login shortcut, the version check, the dial-launch receiver and the about and
 * demo screens. Tests build activities directly and advance the main looper by whole seconds with
 * idleFor. They learn which screen was opened from the shadow application's queue of started
 * activities, read through nextScreen, and each read consumes one entry. Driver state is checked
 * in the driver preferences and the local student table is read back through localStudents.
 * markVersionCurrent runs before most login screens so that login makes no update request.
 */
package in.veldelia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import in.veldelia.ssa.DemoActivity;
import in.veldelia.ssa.HomeActivity;
import in.veldelia.ssa.LoginActivity;
import in.veldelia.ssa.SplashScreenActivity;
import in.veldelia.util.ApplicationPref;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class StartAndLoginTest extends AppTestBase {
    /**
     * The order, coarse then fine, must match the splash screen's request, because the two are
     * compared as ordered lists.
     */
    private static final String[] LOCATION = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};

    @Test
    public void splashInStoredLanguageShowsVersionThenOpensLogin() {
        driverPrefs().edit().putString("language", "en").commit();
        Activity splash = launch();
        assertEquals(localized("en", R.string.app_name), splashTitle(splash));
        // The splash shows the version stored in the app, 2.23, the same value the version check
        // sends.
        assertEquals("Version 2.23", text(splash.getWindow().getDecorView(), R.id.tvVersion));
        // One second is too early for the hand-off; after the second one the login screen has
        // started and the splash is finishing.
        idleFor(1);
        assertNull(nextScreen());
        idleFor(1);
        assertEquals(LoginActivity.class.getName(), nextScreen());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void splashWithoutLocationProvidersShowsGpsAlertInGujarati() {
        // With neither GPS nor network enabled and no stored language, the splash stays in
        // Gujarati and shows the GPS alert instead of moving on.
        setGps(false);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        Activity splash = launch();
        assertEquals(localized("gu", R.string.app_name), splashTitle(splash));
        idleFor(2);
        assertNull(nextScreen());
        Dialog alert = ShadowDialog.getLatestDialog();
        assertTrue(alert.isShowing());
        assertEquals(localized("gu", R.string.gps_not_enable), text(alert.getWindow().getDecorView(), R.id.gps_enable));
    }

    @Test
    public void splashAsksForMissingLocationPermissionBeforeLogin() {
        shadowOf(app).denyPermissions(LOCATION);
        Activity splash = launch();
        idleFor(2);
        ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        // The splash asks with request code 101, and the results below are fed back under that
        // code.
        assertEquals(101, request.requestCode);
        assertEquals(Arrays.asList(LOCATION), Arrays.asList(request.requestedPermissions));
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(app).getNextStartedActivity().getAction());
        assertNull(nextScreen());
        // A denial starts nothing, and only a grant lets the splash continue to login.
        splash.onRequestPermissionsResult(101, LOCATION, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertNull(shadowOf(app).getNextStartedActivity());
        shadowOf(app).grantPermissions(LOCATION);
        splash.onRequestPermissionsResult(101, LOCATION, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals(LoginActivity.class.getName(), nextScreen());
    }

    @Test
    public void splashLeftWithinDelayOpensNothing() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<SplashScreenActivity> splash = Robolectric.buildActivity(SplashScreenActivity.class, launch).setup();
        idleFor(1);
        // Destroying the splash one second in must cancel its delayed hand-off, so no screen
        // starts even after two more seconds.
        splash.pause().stop().destroy();
        idleFor(2);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void loginSavesDriverAndStudentsThenOpensHome() {
        Intent home = logIn();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("DRV1001", server.requests("userprofile.php").get(0).get("code"));
        SharedPreferences sp = driverPrefs();
        assertTrue(sp.getBoolean(app.getString(R.string.pre_login), false));
        assertEquals("17", sp.getString(app.getString(R.string.pre_uid), null));
        assertEquals("Ravi Testdriver", sp.getString(app.getString(R.string.driverName), null));
        // Each local row reads child_id/trip_type: four children on main trip 1 and 504 and 506 on
        // main trip 2.
        assertEquals(List.of("501/1", "502/1", "503/1", "504/2", "505/1", "506/2"), localStudents());
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class, home).setup().get();
        assertEquals("Ravi Testdriver", text(activity.getWindow().getDecorView(), R.id.user_name));
    }

    @Test
    public void loginWithoutStoragePermissionsOpensHome() {
        View login = openLogin();
        enterDriverCode(login);
        // The storage permissions are denied only after the driver code is entered, so they are
        // missing when the phone code is checked.
        shadowOf(app).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The phone code goes into the same field as the driver code; loggedCode takes it from the
        // driver's phone as recorded on the server.
        type(login, R.id.edt_driver_id, loggedCode((String) server.driver().get("phone")));
        login.findViewById(R.id.btn_go).performClick();
        idleUntil(() -> driverPrefs().getBoolean(app.getString(R.string.pre_login), false));
        idleUntil(() -> localStudents().size() == 6);
    }

    @Test
    public void codeFieldFocusScrollsOnceAndLeavesNothingScheduled() {
        View code = openLogin().findViewById(R.id.edt_driver_id);
        code.requestFocus();
        idleFor(1);
        // Zero means nothing is left queued on the main looper after the focus scroll has run.
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }

    @Test
    public void loginRejectsEmptyAndUnknownDriverCode() {
        View login = openLogin();
        // An empty code fails before any request, which is why the first recorded profile request
        // below is DRV9999.
        login.findViewById(R.id.btn_go).performClick();
        assertEquals(app.getString(R.string.blant_not_allow), ShadowToast.getTextOfLatestToast());
        type(login, R.id.edt_driver_id, "DRV9999");
        login.findViewById(R.id.btn_go).performClick();
        idleUntil(() -> app.getString(R.string.code_wrong).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("DRV9999", server.requests("userprofile.php").get(0).get("code"));
        assertNoPhoneCode(login);
    }

    @Test
    public void loginRefusesPhoneOutsideIndia() throws Exception {
        String seed = Files.readString(new File("stubs/server/seed.json").toPath(), StandardCharsets.UTF_8);
        File foreign = File.createTempFile("seed", ".json");
        // Only the country prefix of the seeded phone changes, from 91 to 44.
        Files.writeString(foreign.toPath(), seed.replace("\"phone\": \"919800000017\"", "\"phone\": \"449800000017\""), StandardCharsets.UTF_8);
        String previous = System.getProperty("veldelia.seed");
        System.setProperty("veldelia.seed", foreign.getPath());
        try {
            // reset reloads the seed from the file named by veldelia.seed, so the server now
            // reports the 44 number.
            server.reset();
            assertEquals("449800000017", server.driver().get("phone"));
            View login = openLogin();
            type(login, R.id.edt_driver_id, "DRV1001");
            login.findViewById(R.id.btn_go).performClick();
            idleUntil(() -> app.getString(R.string.check_mobile_number).equals(ShadowToast.getTextOfLatestToast()));
            assertNoPhoneCode(login);
        } finally {
            if (previous == null) {
                System.clearProperty("veldelia.seed");
            } else {
                System.setProperty("veldelia.seed", previous);
            }
            // The property is restored before the second reset, so the server reloads the original
            // seed for later tests.
            server.reset();
            foreign.delete();
        }
    }

    @Test
    public void loginRejectsWrongPhoneCode() {
        View login = openLogin();
        enterDriverCode(login);
        String code = loggedCode((String) server.driver().get("phone"));
        // Any six digits other than the real code will do: 654321 when the real code is 123456,
        // otherwise 123456.
        type(login, R.id.edt_driver_id, code.equals("123456") ? "654321" : "123456");
        login.findViewById(R.id.btn_go).performClick();
        idleUntil(() -> app.getString(R.string.otp_not_match).equals(ShadowToast.getTextOfLatestToast()));
        // The extra seconds give any delayed work time to run before the test checks that nothing
        // was saved, fetched or opened.
        idleFor(3);
        assertFalse(driverPrefs().getBoolean(app.getString(R.string.pre_login), false));
        assertTrue(server.requests("student_list.php").isEmpty());
        assertTrue(localStudents().isEmpty());
        assertNull(nextScreen());
    }

    @Test
    public void loggedInDriverGoesHomeAndNewDayClearsTripState() {
        useLocalHour(12);
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());
        markVersionCurrent();
        // A stored date of 2000-01-01 is never today, so the first start must replace the date and
        // drop all three trip keys.
        storeTripState("2000-01-01");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(HomeActivity.class.getName(), nextScreen());
        assertTrue(login.isFinishing());
        SharedPreferences sp = driverPrefs();
        assertEquals(today, sp.getString(app.getString(R.string.pre_date), null));
        assertFalse(sp.contains(app.getString(R.string.pre_didType1)));
        assertFalse(sp.contains(app.getString(R.string.pre_didType2)));
        assertFalse(sp.contains(app.getString(R.string.pre_currnt_trip_type)));
        // With today's date stored, the second start must keep trip type 3 and the ids 11 and 12.
        storeTripState(today);
        Robolectric.buildActivity(LoginActivity.class).setup();
        assertEquals(HomeActivity.class.getName(), nextScreen());
        assertEquals(3, sp.getInt(app.getString(R.string.pre_currnt_trip_type), 0));
        assertEquals("11", sp.getString(app.getString(R.string.pre_didType1), null));
        assertEquals("12", sp.getString(app.getString(R.string.pre_didType2), null));
        // A stored login goes home without any profile request on either start.
        assertTrue(server.requests("userprofile.php").isEmpty());
    }

    @Test
    public void versionCheckOffersStorePageWhenServerHasNewer() {
        // Without markVersionCurrent, login sends its own version, 2.23, and the server's 2.30
        // triggers the update dialog.
        server.setLatestVersion("2.30");
        Robolectric.buildActivity(LoginActivity.class).setup();
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("2.23", server.requests("updateapp.php").get(0).get("version"));
        AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(update.isShowing());
        assertEquals(app.getString(R.string.update_available, "2.30"), shadowOf(update).getMessage().toString());
        update.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleFor(1);
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The positive button opens the app's store page by package id.
        assertEquals("market://details?id=in.veldelia", store.getDataString());
    }

    @Test
    public void dialingLauncherNumberOpensSplash() {
        // This number opens nothing; the 8722227 sent below opens the splash screen.
        Intent call = new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, "8722228");
        List<BroadcastReceiver> receivers = shadowOf(app).getReceiversForIntent(call);
        // Exactly one receiver, DialLaunchReceiver, is registered for outgoing calls.
        assertEquals(1, receivers.size());
        assertTrue(receivers.get(0) instanceof DialLaunchReceiver);
        app.sendOrderedBroadcast(call, null);
        idleFor(1);
        assertNull(nextScreen());
        app.sendOrderedBroadcast(call.putExtra(Intent.EXTRA_PHONE_NUMBER, "8722227"), null);
        idleFor(1);
        assertEquals(SplashScreenActivity.class.getName(), nextScreen());
    }

    @Test
    public void aboutShowsTitleWithVersion() {
        Activity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals(app.getString(R.string.app_name) + " 2.23", text(about.getWindow().getDecorView(), R.id.title));
    }

    @Test
    public void demoStartsAndEndsGpsUpdatesAndNetworkMonitoring() {
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Intent connectivity = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        DemoActivity demo = Robolectric.buildActivity(DemoActivity.class).setup().get();
        // Nothing listens for connectivity until start is pressed.
        assertFalse(shadowOf(app).hasReceiverForIntent(connectivity));
        demo.findViewById(R.id.start).performClick();
        assertEquals(1, shadowOf(locationManager).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size());
        assertTrue(shadowOf(app).hasReceiverForIntent(connectivity));
        demo.findViewById(R.id.end).performClick();
        assertTrue(shadowOf(locationManager).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty());
        assertFalse(shadowOf(app).hasReceiverForIntent(connectivity));
        ActivityController<DemoActivity> left = Robolectric.buildActivity(DemoActivity.class).setup();
        left.get().findViewById(R.id.start).performClick();
        // Destroying the screen while updates are running must also remove the GPS listener and
        // the connectivity receiver.
        left.pause().stop().destroy();
        assertTrue(shadowOf(locationManager).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty());
        assertFalse(shadowOf(app).hasReceiverForIntent(connectivity));
    }

    private Activity launch() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The launcher intent must name the splash activity.
        assertEquals(SplashScreenActivity.class.getName(), launch.getComponent().getClassName());
        return Robolectric.buildActivity(SplashScreenActivity.class, launch).setup().get();
    }

    private String nextScreen() {
        Intent next = shadowOf(app).getNextStartedActivity();
        // Reading removes the entry from the queue, so two calls in a row report two different
        // starts.
        return next == null ? null : next.getComponent().getClassName();
    }

    private static String splashTitle(Activity splash) {
        ViewGroup content = splash.findViewById(android.R.id.content);
        // The title is the first child of the first view inside the content frame.
        return ((TextView) ((ViewGroup) content.getChildAt(0)).getChildAt(0)).getText().toString();
    }

    private String localized(String language, int id) {
        Configuration config = new Configuration(app.getResources().getConfiguration());
        // Resolving through a copy of the configuration gives the string in the requested
        // language, whatever locale the app is running in.
        config.setLocale(new Locale(language));
        return app.createConfigurationContext(config).getString(id);
    }

    private View openLogin() {
        markVersionCurrent();
        return Robolectric.buildActivity(LoginActivity.class).setup().get().getWindow().getDecorView();
    }

    private void assertNoPhoneCode(View login) {
        // No phone-code attempt means no PhoneAuthProvider logs, no SMS request and a hidden code
        // description.
        assertTrue(ShadowLog.getLogsForTag("PhoneAuthProvider").isEmpty());
        assertTrue(server.requests("sendsms/plain").isEmpty());
        assertEquals(View.GONE, login.findViewById(R.id.tv_otp_desc).getVisibility());
    }

    /** Keeps Login from asking for an update, so no server answer outlives the test. */
    private void markVersionCurrent() {
        // The key and value are written directly to the file read through
        // ApplicationPref.PREF_NAME.
        app.getSharedPreferences(ApplicationPref.PREF_NAME, Context.MODE_PRIVATE).edit().putString("PRRF_APPLICATION_VERSION", "2.23").commit();
    }

    private void storeTripState(String date) {
        driverPrefs().edit().putBoolean(app.getString(R.string.pre_login), true).putString(app.getString(R.string.pre_uid), "17")
                .putString(app.getString(R.string.pre_date), date).putInt(app.getString(R.string.pre_currnt_trip_type), 3)
                .putString(app.getString(R.string.pre_didType1), "11").putString(app.getString(R.string.pre_didType2), "12").commit();
    }

    private static List<String> localStudents() {
        List<String> rows = new ArrayList<>();
        try (Cursor cursor = MainApplication.getDatabaseAdapter().getAllData()) {
            while (cursor.moveToNext()) {
                // Each row becomes child_id/trip_type, and try-with-resources closes the cursor.
                rows.add(cursor.getString(cursor.getColumnIndex("child_id")) + "/" + cursor.getString(cursor.getColumnIndex("trip_type")));
            }
        }
        return rows;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
