/*
 * Sets up process-wide state in onCreate: it stores itself for getInstance, creates the JSON
 * parser, reads the saved language (default "gu") from the driver preferences, and creates and
 * then opens the local database. Static getters expose the database adapter, device id and
 * language. Instance getters hold the driver name, phone, school, speed limit and capacity that
 * screens set, in memory only, so they are empty again after the process restarts. It also checks
 * connectivity and runs the server version check.
 */
package in.veldelia;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import es.dmoral.toasty.Toasty;

import in.veldelia.callBacks.ApplicationVersionUpdate;
import in.veldelia.util.JsonParser;
import in.veldelia.util.StaticData;

/**
 * Opens the local database once at start and holds the logged-in driver's details for the
 * screens.
 */
public class MainApplication extends Application {
    private static final String TAG = MainApplication.class.getSimpleName();
    public static final String currency = "\u20b9";

    private static MainApplication instance;
    private static DatabaseHandler databaseAdapter;
    private static String deviceId;
    private static String lang = "gu";

    private JsonParser parser;
    private String driverName;
    private String phoneNumber;
    private String schoolName;
    private String speedLimit;
    private String driverCapacity_2;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first so anything reached from the rest of onCreate can already use getInstance.
        instance = this;
        parser = new JsonParser();
        // Uses the driver preferences file and its "language" key. "gu" is the value when nothing
        // was saved.
        lang = getSharedPreferences(getString(R.string.driver_preference), Context.MODE_PRIVATE).getString("language", "gu");
        databaseAdapter = DatabaseHandler.getDBAdapterInstance(this);
        // createDataBase runs before openDataBase. Both finish in Application.onCreate, before any
        // activity starts, so getDatabaseAdapter returns an opened adapter from then on.
        databaseAdapter.createDataBase();
        databaseAdapter.openDataBase();
    }

    public static MainApplication getInstance() {
        return instance;
    }

    /**
     * Null until onCreate has run.
     */
    public static DatabaseHandler getDatabaseAdapter() {
        return databaseAdapter;
    }

    public JsonParser getParser() {
        return parser;
    }

    /**
     * False, with the no-network toast, when no network is connected.
     */
    public boolean checkConnection() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // Both a null active network and a network that is present but not connected count as
        // offline.
        boolean isConnected = networkInfo != null && networkInfo.isConnected();
        if (!isConnected) {
            Toasty.error(this, getString(R.string.no_network_connection_toast), Toast.LENGTH_SHORT).show();
        }
        return isConnected;
    }

    /**
     * Asks the server for the latest version; when it says update, a dialog leads to the app's
     * store page.
     */
    public void doUpdateApp(final Activity activity) {
        ApplicationVersionUpdate applicationVersionUpdate = new ApplicationVersionUpdate();
        applicationVersionUpdate.setOnApplicationVersionUpdateListener(new ApplicationVersionUpdate.OnApplicationVersionUpdateListener() {
            @Override
            public void onApplicationVersionUpdateListener(boolean updateApplication, String version) {
                Log.d(TAG, "update: " + updateApplication + " version: " + version);
                // Skips the dialog when the activity is closing, because showing a dialog on a
                // finishing activity can fail.
                if (updateApplication && !activity.isFinishing()) {
                    new AlertDialog.Builder(activity)
                            .setTitle(R.string.app_name)
                            .setMessage(getString(R.string.update_available, version))
                            .setCancelable(false)
                            .setPositiveButton(R.string.update, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                            Uri.parse("market://details?id=" + getPackageName())));
                                }
                            })
                            .show();
                }
            }
        });
        // The listener is set before the request starts. The current version is an empty string
        // when the package lookup failed.
        applicationVersionUpdate.doApplicationUpdate(activity, StaticData.getApplicationCurrentVersion(activity));
    }

    public static String getDriverDeviceId() {
        return deviceId;
    }

    /**
     * Static and not persisted. TrackingService reads it for every position it posts.
     */
    public static void setDriverDeviceId(String deviceId) {
        MainApplication.deviceId = deviceId;
    }

    public static String getLang() {
        return lang;
    }

    /**
     * Changes only the in-memory value. The saved preference read at start is not updated here.
     */
    public static void setLang(String lang) {
        MainApplication.lang = lang;
    }

    public String getDriverName() {
        return driverName;
    }

    public void setDriverName(String driverName) {
        this.driverName = driverName;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getSchoolName() {
        return schoolName;
    }

    public void setSchoolName(String schoolName) {
        this.schoolName = schoolName;
    }

    public String getSpeedLimit() {
        return speedLimit;
    }

    public void setSpeedLimit(String speedLimit) {
        this.speedLimit = speedLimit;
    }

    public String getDriverCapacity_2() {
        return driverCapacity_2;
    }

    public void setDriverCapacity_2(String driverCapacity_2) {
        this.driverCapacity_2 = driverCapacity_2;
    }
}
