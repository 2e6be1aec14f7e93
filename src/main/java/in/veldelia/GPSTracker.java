/*
 * Takes a one-time snapshot of location availability. The constructor checks whether the GPS and
 * network providers are enabled and reads the last known fix, trying GPS first and then network.
 * The getters only return that snapshot and never refresh it, so a newer fix needs a new instance.
 * showSettingsAlert offers to open the system location settings.
 */
package in.veldelia;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.util.Log;

/**
 * Reads the provider state and the last known fix once, when created.
 */
public class GPSTracker {
    private static final String TAG = GPSTracker.class.getSimpleName();
    private final Context context;
    private boolean canGetLocation;
    private Location location;

    public GPSTracker(Context context) {
        this.context = context;
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        // True when either provider is enabled, even if neither has a last known fix yet.
        canGetLocation = isGPSEnabled || isNetworkEnabled;
        try {
            if (isGPSEnabled) {
                location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            }
            // Network is asked only when GPS gave no fix, for example when GPS is enabled but has
            // never fixed.
            if (location == null && isNetworkEnabled) {
                location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
        } catch (SecurityException e) {
            Log.w(TAG, e);
        }
    }

    public boolean canGetLocation() {
        return canGetLocation;
    }

    /**
     * 0 when no fix is known yet.
     */
    public double getLatitude() {
        return location != null ? location.getLatitude() : 0;
    }

    public double getLongitude() {
        return location != null ? location.getLongitude() : 0;
    }

    public void showSettingsAlert() {
        new AlertDialog.Builder(context)
                .setTitle(R.string.gps_setting)
                .setMessage(R.string.gps_not_enable)
                .setPositiveButton(R.string.setting, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Opens the system location source settings from the dialog's context.
                        context.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
