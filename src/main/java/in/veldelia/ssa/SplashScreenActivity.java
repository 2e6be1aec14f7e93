/*
 * Applies the saved app language, shows the splash layout and, two seconds later, checks location
 * access before moving on to LoginActivity. Missing coarse or fine location permissions are
 * requested with code 101. If location is turned off, a dialog opens the location settings screen,
 * started for result with the same code. Both the permission callback and the activity-result
 * callback therefore lead back to startGPSService, which finishes the splash once GPSTracker
 * reports a location can be obtained.
 */
package in.veldelia.ssa;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import in.veldelia.DatabaseHandler;
import in.veldelia.FontClass.FontsTextview;
import in.veldelia.GPSTracker;
import in.veldelia.MainApplication;
import in.veldelia.R;
import in.veldelia.util.ApplicationPref;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SplashScreenActivity extends AppCompatActivity {

    /**
     * The same code tags the permission request and the settings screen, so both callbacks
     * recognise their own results.
     */
    private final int permissionRequestCode = 101;
    private final String[] permissionList = new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};

    GPSTracker gps;
    public static DatabaseHandler dbadapter;
    private ApplicationPref appPref;
    private final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences preferences = getSharedPreferences(getResources().getString(R.string.driver_preference), Context.MODE_PRIVATE);
        // When no language has been saved, Gujarati ("gu") is used.
        String language = preferences.getString("language", "gu");
        MainApplication.setLang(language);

        Resources resources = this.getResources();
        DisplayMetrics dm =  resources.getDisplayMetrics();
        Configuration conf = resources.getConfiguration();

        // Only "gu" and "en" change the configuration; any other value keeps the system locale.
        // This runs before setContentView, so the layout's strings load in the chosen language.
        if (language.equals("gu")) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) { // API 17+
                conf.setLocale(new Locale("gu"));
            }
            else {
                conf.locale = new Locale("gu");
            }
            resources.updateConfiguration(conf, dm);
        }
        else if(language.equals("en")){
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) { // API 17+
                conf.setLocale(new Locale("en")); // API 17+ only.
            }
            else {
                conf.locale = new Locale("en");
            }
            resources.updateConfiguration(conf, dm);
        }

        setContentView(R.layout.activity_splashscreen);
        FontsTextview tvVersion = findViewById(R.id.tvVersion);
        tvVersion.setText("Version 2.23");

        // The check is delayed two seconds, and onDestroy removes it if the activity goes away
        // first.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(checkLocationPermissions()) {
                    startGPSService();
                }
            }
        }, 2000);
    }

    /**
     * Only permissions not yet held are requested, and the method returns true only when both are
     * already granted.
     */
    public boolean checkLocationPermissions() {
        List<String> permissionNeededList = new ArrayList<>();
        for (String permission : permissionList) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                permissionNeededList.add(permission);
            }
        }

        if (!permissionNeededList.isEmpty()) {
            ActivityCompat.requestPermissions(this, permissionNeededList.toArray(new String[permissionNeededList.size()]), permissionRequestCode);
            return false;
        }

        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On return from the settings screen, the permission check and then the location check run
        // again, so turning location on there moves on to login.
        if (requestCode == permissionRequestCode) {
            if(checkLocationPermissions()) {
                startGPSService();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if(requestCode == permissionRequestCode){
            // An empty result, from an interrupted request, counts as denied. For example,
            // [GRANTED, DENIED] gives false and the splash stays without any further prompt.
            boolean granted = grantResults.length > 0;
            for (int grantResult : grantResults) {
                granted &= grantResult == PackageManager.PERMISSION_GRANTED;
            }
            if(granted){
                startGPSService();
            }
        }
    }

    /**
     * A usable location opens LoginActivity and finishes the splash, so Back does not return to
     * it.
     */
    private void startGPSService(){
        gps = new GPSTracker(SplashScreenActivity.this);
        // check if GPS enabled
        if (gps.canGetLocation()) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
        } else {
            // can't get location
            // GPS or Network is not enabled
            // Ask user to enable GPS/network in settings
            showSettingsAlert();
        }
    }

    public void showSettingsAlert() {
        final AlertDialog ad = new AlertDialog.Builder(this).create();
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.alert_layout, null, false);
        TextView tvyes = view.findViewById(R.id.yes);
        TextView tvno = view.findViewById(R.id.no);
        TextView tvSetting = view.findViewById(R.id.gps_setting);
        TextView tvEnable = view.findViewById(R.id.gps_enable);

        // The "no" option is hidden, so the dialog offers only the settings button.
        tvno.setVisibility(View.GONE);
        tvSetting.setText(getResources().getString(R.string.gps_setting));
        tvEnable.setText(getResources().getString(R.string.gps_not_enable));
        tvyes.setText(getResources().getString(R.string.setting));

        tvyes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                // The settings screen is started for result with code 101, so onActivityResult
                // rechecks permissions and location when the user comes back.
                startActivityForResult(intent, permissionRequestCode);
                ad.dismiss();
            }
        });
        tvno.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ad.dismiss();
            }
        });
        ad.setView(view);
        ad.show();
    }
    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Drops the pending delayed check, so it cannot run after the activity is destroyed.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
