/*
 * Foreground service that sends live positions while a trip runs. onCreate posts the ongoing
 * notification and starts a PositionProvider with this service as its listener. Each fix that
 * passes the provider's filter arrives in onPositionUpdate and is posted with the device id,
 * coordinates, speed and time. Results go to StatusActivity's log, and onDestroy stops updates and
 * removes the notification. START_STICKY asks the system to recreate the service after it is
 * killed.
 */
package in.veldelia;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import in.veldelia.util.Constants;
import in.veldelia.util.RequestHandler;

import java.text.SimpleDateFormat;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Foreground service that runs during a trip and posts each position to the server.
 */
public class TrackingService extends Service implements PositionProvider.PositionListener {
    private static final String TAG = TrackingService.class.getSimpleName();
    private static final String CHANNEL_ID = "tracking";
    private static final int NOTIFICATION_ID = 1;

    private PositionProvider positionProvider;

    @Override
    public void onCreate() {
        Log.i(TAG, "service create");
        // The service goes foreground before location updates start. startForeground needs a
        // non-zero notification id.
        startForeground(NOTIFICATION_ID, createNotification());
        positionProvider = new PositionProvider(this, this);
        positionProvider.startUpdates();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A sticky restart delivers a null intent, which has nothing to hand back to
        // AutostartReceiver.
        if (intent != null) {
            AutostartReceiver.completeWakefulIntent(intent);
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        Log.i(TAG, "service destroy");
        if (positionProvider != null) {
            positionProvider.stopUpdates();
        }
        stopForeground(true);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private Notification createNotification() {
        // Notification channels exist from Android O on. On older versions NotificationCompat
        // ignores the channel id given to the builder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW);
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(channel);
        }
        // Ongoing, so the user cannot swipe the notification away while the service runs.
        return new NotificationCompat.Builder(this, CHANNEL_ID)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(getString(R.string.trip_started))
                .setSmallIcon(android.R.drawable.ic_menu_mylocation)
                .setOngoing(true)
                .build();
    }

    @Override
    public void onPositionUpdate(Position position) {
        RequestParams params = new RequestParams();
        params.put("deviceid", MainApplication.getDriverDeviceId());
        params.put("lat", String.valueOf(position.getLatitude()));
        params.put("lon", String.valueOf(position.getLongitude()));
        params.put("speed", String.valueOf(position.getSpeed()));
        // The fix time is formatted as yyyy-MM-dd HH:mm:ss in the device's default time zone, and
        // no zone is sent.
        params.put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(position.getTime()));
        new RequestHandler().post(Constants.URL_Position, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // A post counts as sent only when the body parses as JSON with status "1". A
                // non-JSON body, a missing key or any other value falls through to the failed
                // message. Failed positions are not kept or resent.
                try {
                    JSONObject json = new JSONObject(new String(responseBody));
                    if (json.getString("status").equals("1")) {
                        StatusActivity.addMessage(getString(R.string.status_position_sent));
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                StatusActivity.addMessage(getString(R.string.status_position_failed));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Log.w(TAG, "onFailure: ", error);
                StatusActivity.addMessage(getString(R.string.status_position_failed));
            }
        });
    }
}
