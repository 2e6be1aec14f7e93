/*
 * Static helpers used across screens: an error toast, a modal error dialog, the installed version
 * name for the update check, and a GPS provider check. It also holds the mutable student-list
 * delay described below.
 */
package in.veldelia.util;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import es.dmoral.toasty.Toasty;

import in.veldelia.R;

public class StaticData {
    private static final String TAG = StaticData.class.getSimpleName();

    /**
     * Seconds LoginActivity waits after the student list before opening Home. The driver's "time"
     * from the server replaces it at login.
     */
    public static int API_STUDENT_LIST_LODING_TIME = 3;

    public static void showErrorToast(Context context, String message) {
        Toasty.error(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * The dialog_error_message dialog with the app name as title; OK closes it.
     */
    public static void showErrorDailog(Context context, String message) {
        final Dialog dialog = new Dialog(context);
        // Drops the window title; the layout's tvTitle shows the app name instead.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_error_message);
        // Back and outside taps do not close the dialog, so OK is the only way out.
        dialog.setCancelable(false);
        ((TextView) dialog.findViewById(R.id.tvTitle)).setText(context.getString(R.string.app_name));
        ((TextView) dialog.findViewById(R.id.tvMessage)).setText(message);
        dialog.findViewById(R.id.btnOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * The installed versionName, or "" when the package lookup fails.
     */
    public static String getApplicationCurrentVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.w(TAG, e);
            return "";
        }
    }

    public static boolean isGPSEnabled(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Only the GPS provider counts here, whereas GPSTracker also accepts the network provider.
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }
}
