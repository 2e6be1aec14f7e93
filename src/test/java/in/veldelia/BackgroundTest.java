/*
 * Drives the app's background work. A running trip starts TrackingService, whose location fixes
 * are sent to the server, while trip and attendance rows stay local until the device is back
 * online. After that, OfflineService uploads them, and StatusActivity lists the outcome. The
 * second test sends AutostartReceiver broadcasts and checks which services each stored state
 * starts. fix feeds simulated GPS locations, and startedServices drains the queue of started
 * services, so each call sees only new starts.
 */
package in.veldelia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;

import in.veldelia.ssa.HomeActivity;
import in.veldelia.ssa.TripFragment;
import in.veldelia.util.OfflineService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

public class BackgroundTest extends AppTestBase {
    /**
     * Epoch milliseconds for the fixes; in UTC, second 2 formats as the time string asserted
     * below.
     */
    private static final long FIX_TIME = 1767000000000L;

    @Test
    public void tripTracksPositionsAndUnsentRowsUploadLater() throws Exception {
        useLocalHour(12);
        HomeActivity home = startHome().get();
        click(home, R.id.start_trip1);
        Intent tracking = shadowOf(app).getNextStartedService();
        assertEquals(TrackingService.class.getName(), tracking.getComponent().getClassName());
        ServiceController<TrackingService> service = Robolectric.buildService(TrackingService.class, tracking).create().startCommand(0, 1);
        // UTC default zone, so the sent time string does not depend on the machine's zone.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        fix(23.0225, 0);
        idleUntil(() -> server.rows("position").size() == 1);
        // Per the assertion below, the second uploaded row is the third fix, so this
        // 0.00002-degree move one second later produces no row.
        fix(23.02252, 1);
        fix(23.0235, 2);
        idleUntil(() -> server.rows("position").size() == 2);
        Map<String, String> sent = server.rows("position").get(1);
        assertEquals(List.of("17", "23.0235", "72.5714", "8.5", "2025-12-29 09:20:02"),
                List.of(sent.get("deviceid"), sent.get("lat"), sent.get("lon"), sent.get("speed"), sent.get("time")));

        // the trip's alarm starts OfflineService online while the trip runs: the trip stays local
        shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm().operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        // The first queued start is TrackingService again; the next is the OfflineService start
        // that the alarm caused.
        assertEquals(TrackingService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        Intent upload = shadowOf(app).getNextStartedService();
        assertEquals(OfflineService.class.getName(), upload.getComponent().getClassName());
        ServiceController<OfflineService> offline = Robolectric.buildService(OfflineService.class, upload).create().startCommand(0, 1);
        // About half a second of real time for any upload to reach the server.
        for (int i = 0; i < 25; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(List.of(), server.requests("add_trip.php"));
        assertEquals(List.of("1/1"), columns(db().getAllTrip(), "status", "type"));
        // Marks the student in row index 1, which the final upload shows as 502 with attendance 1.
        rows(home).get(1).findViewById(R.id.rlSingleStudentList).performClick();

        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // Saved first so the same network can be restored later; null puts the app offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        home.onBackPressed();
        click(home, R.id.end_trip1);
        assertEquals(TrackingService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        service.destroy();

        // The boot broadcast starts OfflineService; the device is still offline, so nothing is
        // sent and the local rows remain.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        upload = shadowOf(app).getNextStartedService();
        assertEquals(OfflineService.class.getName(), upload.getComponent().getClassName());
        offline.withIntent(upload).startCommand(0, 2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(), server.requests("add_trip.php"));
        assertTrue(db().checkRecord());
        // Restoring the network and sending the connectivity broadcast triggers the upload; the
        // wait ends once both local tables are empty.
        shadowOf(connectivity).setActiveNetworkInfo(online);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idleUntil(() -> !db().checkRecord());
        // One trip upload, with status 2 for the ended trip.
        assertEquals(List.of("add_trip.php/2"), server.rows("trip").stream().map(t -> t.get("endpoint") + "/" + t.get("status")).toList());
        assertEquals(List.of("501/0", "502/1", "503/0", "505/0"),
                server.rows("attendance").stream().map(a -> a.get("devicestudentid") + "/" + a.get("attendance")).sorted().toList());
        offline.destroy();

        // StatusActivity's content holds a ListView as its first child; the first two entries end
        // with the upload-done and position-sent texts.
        ViewGroup content = Robolectric.buildActivity(StatusActivity.class).setup().get().findViewById(android.R.id.content);
        ListView status = (ListView) content.getChildAt(0);
        assertTrue(((String) status.getItemAtPosition(0)).endsWith(app.getString(R.string.status_upload_done)));
        assertTrue(((String) status.getItemAtPosition(1)).endsWith(app.getString(R.string.status_position_sent)));
    }

    @Test
    public void autostartResumesTrackingMidTripAndUploadsOnlyUnsentRows() {
        String key = app.getString(R.string.pre_currnt_trip_type);
        // Only stored trip types 1 and 3 start TrackingService; types 0, 2 and 4 start nothing.
        for (int type = 0; type <= 4; type++) {
            app.getSharedPreferences(app.getString(R.string.driver_preference), Context.MODE_PRIVATE).edit().putInt(key, type).commit();
            app.sendBroadcast(new Intent(app, AutostartReceiver.class));
            assertEquals("type " + type, type == 1 || type == 3 ? List.of(TrackingService.class.getName()) : List.of(), startedServices());
        }
        // With a local trip row waiting, autostart starts OfflineService only; the stored type is
        // still 4 from the loop's last round.
        db().insertTrip(1, 1, 2, 1, 1, "1", "2026-01-05");
        app.sendBroadcast(new Intent(app, AutostartReceiver.class));
        assertEquals(List.of(OfflineService.class.getName()), startedServices());
    }

    /**
     * Fixes differ only in latitude and time; longitude and speed stay fixed. Elapsed realtime
     * grows by one second per step, in line with the fix time.
     */
    private void fix(double latitude, int second) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(72.5714);
        location.setSpeed(8.5f);
        location.setTime(FIX_TIME + second * 1000L);
        location.setElapsedRealtimeNanos(second * 1_000_000_000L);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<String> startedServices() {
        shadowOf(Looper.getMainLooper()).idle();
        List<String> names = new ArrayList<>();
        // Reading drains the queue, so each call sees only services started since the last one.
        for (Intent i = shadowOf(app).getNextStartedService(); i != null; i = shadowOf(app).getNextStartedService()) {
            names.add(i.getComponent().getClassName());
        }
        return names;
    }

    private static void click(HomeActivity home, int id) {
        shadowOf(Looper.getMainLooper()).idle();
        ((TripFragment) home.currentFragment()).requireView().findViewById(id).performClick();
    }
}
