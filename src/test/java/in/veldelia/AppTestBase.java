/*
 * Base for the app's Robolectric tests. The @Before step resets the shared server and sets
 * location permissions and GPS; the @After step restores the default time zone and closes the
 * database. It also nulls the singleton static fields through reflection, so the next test
 * rebuilds them. The helpers fall into two groups. One group drives the main looper (idleUntil,
 * idleFor); the other performs the login flow, where enterDriverCode is followed by loggedCode,
 * then logIn, then startHome, each building on the one before. Subclasses read local state through
 * db, driverPrefs and columns.
 */
package in.veldelia;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import in.veldelia.ssa.AttandanceFragment;
import in.veldelia.ssa.HomeActivity;
import in.veldelia.ssa.LoginActivity;
import in.veldelia.stubs.SchoolServer;
import in.veldelia.util.ApplicationPref;
import in.veldelia.util.TripPref;

import java.lang.reflect.Field;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * Runs each test against the server stand-in, with location granted and GPS on, and clears the
 * process-wide singletons afterwards as a new process would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * A single static server serves all tests; reset clears its state at the start of each test.
     */
    protected static final SchoolServer server = SchoolServer.get();
    /**
     * Captured at class load, before any test calls TimeZone.setDefault, so resetProcess can put
     * the machine's zone back.
     */
    private static final TimeZone machineZone = TimeZone.getDefault();
    protected Application app;

    @Before
    public void setUpApp() {
        server.reset();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        setGps(true);
    }

    @After
    public void resetProcess() throws Exception {
        TimeZone.setDefault(machineZone);
        // The handler may be null when no database was opened, hence the check.
        DatabaseHandler handler = MainApplication.getDatabaseAdapter();
        if (handler != null) {
            handler.close();
        }
        // Field names must match the declared names exactly, or getDeclaredField throws
        // NoSuchFieldException and the teardown fails.
        setStatic(DatabaseHandler.class, "mDBConnection", null);
        setStatic(ApplicationPref.class, "instance", null);
        setStatic(TripPref.class, "instance", null);
    }

    /**
     * The null target works because the field is static; setAccessible allows writing private
     * fields.
     */
    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    protected static DatabaseHandler db() {
        return MainApplication.getDatabaseAdapter();
    }

    protected SharedPreferences driverPrefs() {
        // The preference file name comes from a string resource, so the tests open the same file
        // the app uses.
        return app.getSharedPreferences(app.getString(R.string.driver_preference), Context.MODE_PRIVATE);
    }

    /** The cursor's rows as sorted "a/b/c" strings of the named columns; closes the cursor. */
    protected static List<String> columns(Cursor cursor, String... names) {
        List<String> out = new ArrayList<>();
        while (cursor.moveToNext()) {
            StringBuilder row = new StringBuilder();
            for (String name : names) {
                // A null column value appends as the text "null"; for columns a and b holding 1
                // and 2 the row reads "1/2".
                row.append(row.length() == 0 ? "" : "/").append(cursor.getString(cursor.getColumnIndexOrThrow(name)));
            }
            out.add(row.toString());
        }
        cursor.close();
        // Natural string order, so "10" sorts before "9".
        out.sort(null);
        return out;
    }

    protected void setGps(boolean enabled) {
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, enabled);
    }

    /** A default time zone in which the machine's clock reads hour:00 (plus the current seconds). */
    protected static void useLocalHour(int hour) {
        // Example: at 09:30 UTC minuteOfDay is 570, so hour 12 gives offset 720 - 570 = 150 and a
        // zone named "GMT150m" whose clock reads 12:00. At 23:00 UTC (1380) with hour 1, the
        // offset 60 - 1380 = -1320 falls below -720 and wraps to 120. The wrap keeps the offset
        // between -12 and +14 hours.
        long minuteOfDay = Instant.now().getEpochSecond() / 60 % (24 * 60);
        long offset = hour * 60L - minuteOfDay;
        if (offset < -12 * 60) {
            offset += 24 * 60;
        } else if (offset > 14 * 60) {
            offset -= 24 * 60;
        }
        // SimpleTimeZone with no rules has no daylight saving, so the offset stays fixed.
        TimeZone.setDefault(new SimpleTimeZone((int) (offset * 60 * 1000), "GMT" + offset + "m"));
    }

    /** Lets the main looper run until the condition holds (server answers arrive on it). */
    protected static void idleUntil(BooleanSupplier condition) {
        // Up to 500 rounds of one idle plus a 20 ms sleep, about 10 s of real time. The sleep lets
        // background threads post results to the looper before the next check.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            sleep(20);
        }
        // fail throws AssertionError, ending the test.
        fail("condition not met in time");
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // An interrupt becomes an AssertionError, so callers need no checked exception.
            throw new AssertionError(e);
        }
    }

    protected static void idleFor(int seconds) {
        // Moves the looper's simulated clock forward, running delayed tasks that fall due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    protected static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    /** The phone code the sign-in stand-in logged for that number, or null. */
    protected static String loggedCode(String phone) {
        // The logged line carries a "+" before the number. Entries are scanned in log order, and
        // the first match wins.
        String prefix = "code for +" + phone + ": ";
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.msg != null && item.msg.startsWith(prefix)) {
                return item.msg.substring(prefix.length());
            }
        }
        return null;
    }

    /** Types the seeded driver code into Login and waits until the phone-code step shows. */
    protected void enterDriverCode(View login) {
        type(login, R.id.edt_driver_id, (String) server.driver().get("code"));
        login.findViewById(R.id.btn_go).performClick();
        String phone = (String) server.driver().get("phone");
        // Waits for both the logged code and the visible phone-code text, so the next step can
        // type the code at once.
        idleUntil(() -> loggedCode(phone) != null && login.findViewById(R.id.tv_otp_desc).getVisibility() == View.VISIBLE);
        // Granted after the code step, so these permissions are in place before Home starts.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CALL_PHONE);
    }

    /** Logs the seeded driver in through LoginActivity and returns the Home intent it starts. */
    protected Intent logIn() {
        View login = Robolectric.buildActivity(LoginActivity.class).setup().get().getWindow().getDecorView();
        enterDriverCode(login);
        // The same input field takes the phone code on the second step.
        type(login, R.id.edt_driver_id, loggedCode((String) server.driver().get("phone")));
        login.findViewById(R.id.btn_go).performClick();
        // the student list arrives in real time, then Login waits the driver's "time" on the clock
        for (int i = 0; i < 300 && shadowOf(app).peekNextStartedActivity() == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            sleep(10);
        }
        Intent home = shadowOf(app).getNextStartedActivity();
        assertNotNull("Login opened no screen", home);
        return home;
    }

    /** The rows of the attendance screen that Home shows, laid out on a phone-sized screen. */
    protected static List<View> rows(HomeActivity home) {
        shadowOf(Looper.getMainLooper()).idle();
        // Casts the current fragment to AttandanceFragment; this throws ClassCastException if Home
        // shows any other screen.
        RecyclerView list = ((AttandanceFragment) home.currentFragment()).rvStudent;
        // A RecyclerView only creates rows during layout, and only as many as fit the 1080 by 1920
        // area, so only those rows are returned.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(list.getChildAt(i));
        }
        return rows;
    }

    protected ActivityController<HomeActivity> startHome() {
        // setup runs create, start and resume on Home, built from the intent that logIn returns.
        return Robolectric.buildActivity(HomeActivity.class, logIn()).setup();
    }
}
