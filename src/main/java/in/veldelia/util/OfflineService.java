/*
 * Keeps a TrackingOfflineController running for as long as this service lives. The controller is
 * created and started in onCreate and stopped in onDestroy, while start commands do no work of
 * their own beyond completing a wakeful intent.
 */
package in.veldelia.util;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import in.veldelia.AutostartReceiver;

public class OfflineService extends Service {
    private static final String TAG = OfflineService.class.getSimpleName();

    private TrackingOfflineController trackingController;

    @Override
    public void onCreate() {
        Log.i(TAG, "service create");

        trackingController = new TrackingOfflineController(this);
        trackingController.start();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A START_STICKY restart passes a null intent, which has no wakeful start to complete.
        if (intent != null) {
            AutostartReceiver.completeWakefulIntent(intent);
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        Log.i(TAG, "service destroy");
        if (trackingController != null) {
            trackingController.stop();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
