/*
 * Drives the offline upload from connectivity changes. start begins watching the network through
 * NetworkManager; each reported state stores isOnline and tries upload; stop stops watching and
 * drops any pending retry. upload reads every saved trip and attendance row, sends both as JSON in
 * one post, and deletes both tables on success. On failure it schedules another try on the main
 * thread. The isUploading flag, cleared in onFinish, keeps at most one request in flight.
 */
package in.veldelia.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import in.veldelia.DatabaseHandler;
import in.veldelia.MainApplication;
import in.veldelia.NetworkManager;
import in.veldelia.R;
import in.veldelia.StatusActivity;
import in.veldelia.model.Attendance;
import in.veldelia.model.Trip;

import java.util.ArrayList;

/**
 * Uploads the unsent trip and attendance rows to the offline endpoint whenever the device is
 * online and no trip runs (trip types 1 and 3), and deletes them once the server took them. A
 * failed upload is tried again after RETRY_DELAY while still online.
 */
public class TrackingOfflineController implements NetworkManager.NetworkHandler {
    private static final String TAG = TrackingOfflineController.class.getSimpleName();
    /**
     * 30 seconds, in milliseconds.
     */
    private static final long RETRY_DELAY = 30 * 1000;

    private final Context context;
    /**
     * Main-looper handler that carries the retry; stop clears its queue.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final NetworkManager networkManager;
    private final DatabaseHandler databaseHandler;
    private boolean isOnline;
    private boolean isUploading;

    public TrackingOfflineController(Context context) {
        this.context = context;
        networkManager = new NetworkManager(context, this);
        // A static adapter set in MainApplication.onCreate, so this constructor relies on that
        // having run.
        databaseHandler = MainApplication.getDatabaseAdapter();
    }

    public void start() {
        // NetworkManager reports the current state at once, so an upload can begin inside this
        // call.
        networkManager.start();
    }

    public void stop() {
        networkManager.stop();
        // A null token removes every retry still pending on this handler.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onNetworkUpdate(boolean isOnline) {
        this.isOnline = isOnline;
        upload();
    }

    private void upload() {
        // Read fresh on each try, so a trip started since the last attempt blocks this one. The
        // type is 0 when nothing is saved.
        int currentTripType = context.getSharedPreferences(context.getString(R.string.driver_preference), Context.MODE_PRIVATE)
                .getInt(context.getString(R.string.pre_currnt_trip_type), 0);
        // Skipped when offline, while a post is running, during trip types 1 or 3, or when
        // checkRecord reports nothing to send.
        if (!isOnline || isUploading || currentTripType == 1 || currentTripType == 3 || !databaseHandler.checkRecord()) {
            return;
        }
        isUploading = true;
        GetDatabase getDatabase = new GetDatabase();
        ArrayList<Trip> allTrip = getDatabase.getAllTrip(databaseHandler);
        ArrayList<Attendance> attendanceStudentList = getDatabase.getAttendanceStudentList(databaseHandler);
        RequestParams params = new RequestParams();
        params.put("tripdata", getDatabase.getTripToJson(allTrip));
        params.put("trip_attendace_data", getDatabase.getAttendanceToJson(attendanceStudentList));
        new RequestHandler().post(Constants.URL_AddTrip, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                Log.i(TAG, "upload: " + new String(responseBody));
                // The body is only logged; reaching onSuccess is enough to delete both tables.
                databaseHandler.deleteAllTrip();
                databaseHandler.deleteAllTripAttendance();
                StatusActivity.addMessage(context.getString(R.string.status_upload_done));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Log.w(TAG, "upload failed: ", error);
                StatusActivity.addMessage(context.getString(R.string.status_upload_failed));
                // The retry calls upload again, which rechecks the online state and trip type, so
                // it does nothing if the device went offline in the meantime.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        upload();
                    }
                }, RETRY_DELAY);
            }

            @Override
            public void onFinish() {
                // Runs after both success and failure, before the 30 s retry fires, so the retry
                // is not blocked by its own request's flag.
                isUploading = false;
            }
        });
    }
}
