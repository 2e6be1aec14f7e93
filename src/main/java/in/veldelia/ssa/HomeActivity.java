/*
 * Runs the driver's main screen: a side drawer whose items swap fragments into one frame
 * container, a toolbar whose title decides which action buttons show, and a microphone button that
 * runs speech recognition and passes the first recognized phrase to VoiceCommand. onCreate must
 * run in order: the database handler and alarm objects exist before startOfflineTrack, and
 * initView binds the drawer before its width is set and before the first fragment opens. The back
 * stack count steers navigation: helpers add or trim entries, back presses pop only from the
 * attendance screen, and a count of zero finishes the activity. A trip-type integer in the driver
 * preference file gates the attendance screen and logout, while the stored "language" key, default
 * "gu", drives text-to-speech, the recognizer and voiceCommandChangeLang. While visible, a
 * location-provider receiver shows a non-cancelable settings dialog whenever GPS turns off.
 */
package in.veldelia.ssa;

import android.Manifest;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.speech.RecognizerIntent;
import android.speech.tts.TextToSpeech;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.colintmiller.simplenosql.NoSQL;
import com.colintmiller.simplenosql.NoSQLEntity;
import com.colintmiller.simplenosql.RetrievalCallback;

import de.hdodenhof.circleimageview.CircleImageView;

import es.dmoral.toasty.Toasty;

import in.veldelia.AutostartReceiver;
import in.veldelia.DatabaseHandler;
import in.veldelia.FontClass.FontsButton;
import in.veldelia.MainApplication;
import in.veldelia.R;
import in.veldelia.model.Driver;
import in.veldelia.model.OnFragmentInteractionListener;
import in.veldelia.util.ApplicationPref;
import in.veldelia.util.NextExecute;
import in.veldelia.util.OfflineService;
import in.veldelia.util.RippleMovableView;
import in.veldelia.util.StaticData;
import in.veldelia.util.TripPref;
import in.veldelia.util.VoiceCommand;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class HomeActivity extends AppCompatActivity
        implements OnFragmentInteractionListener, View.OnClickListener {

    /**
     * Intent extra key read in onCreate; when true the activity opens LanguageFragment with no
     * back stack entry instead of TripFragment.
     */
    public static String PARAM_CREATEVIEW = "isCreate";
    public static String PARAM_CREATEVIEW2 = "isCreate2";
    private static String TAG = "HomeActivity";
    /**
     * Request code for the RECORD_AUDIO request; onRequestPermissionsResult acts only on results
     * carrying this code.
     */
    public static final int REQUEST_PERMISSION_CODE =
            1001;
    /**
     * Builder and dialog are created once in onCreate and showSettingsAlert reuses this same
     * dialog object on every GPS-off broadcast.
     */
    AlertDialog.Builder alertDialog;
    AlertDialog dialog;
    CircleImageView imgUser;
    TextView item_trip, item_attendance, item_attendance_history, item_route_optimization, item_commission, item_profile, item_sos, language;
    SharedPreferences preferences;
    SpannableStringBuilder spannableSB;
    public TextView tvSave;
    public TextToSpeech textToSpeech;
    Typeface customFontTypeface;
    FontsButton close_bar;
    RippleMovableView ripple_background_view_mic;
    /**
     * Milliseconds used by startOfflineTrack both as the first trigger time and as the repeat
     * interval of the alarm: 15000 ms is 15 s.
     */
    private static final int ALARM_MANAGER_INTERVAL = 15000;

    /**
     * Request code for the speech recognizer activity, matched in onActivityResult to stop the
     * ripple and read results.
     */
    private static final int SPEECH_INPUT = 10070;
    private ApplicationPref appPref;
    private ImageButton btnLogout;
    public ImageButton btnPdf;
    private ImageButton btnMenu;
    private DrawerLayout mDrawerLayout;
    private TextView tvTitle;
    private TextView tvTriptype, tvTriptype_nav;

    DatabaseHandler databaseHandler;
    private LinearLayout lvLeftSide;
    private SharedPreferences sp;

    /**
     * Initialized during construction and shared by the fragment helpers; currentFragment and
     * removeAllFragments call getSupportFragmentManager directly, which returns this same manager.
     */
    public FragmentManager fragmentManager = getSupportFragmentManager();
    public VoiceCommand voiceCommand;
    /**
     * Indexed by voiceCommandChangeLang: index 0 is "gu" and index 1 is "en"; "gu" is also the
     * default wherever "language" is read.
     */
    String[] languages = {"gu", "en"};
    SharedPreferences.Editor editor;
    SharedPreferences.Editor editorvoice;
    private AlarmManager alarmManager;
    /**
     * Broadcast to AutostartReceiver with request code 0, built immutable; startOfflineTrack
     * schedules it as the repeating alarm.
     */
    private PendingIntent alarmIntent;

    private static final int PERMISSIONS_REQUEST_LOCATION = 2;

    /**
     * Registered in onResume and unregistered in onPause, so it reacts to provider changes only
     * while the activity is in the foreground.
     */
    private BroadcastReceiver gpsReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // matches reads the string as a regular expression in which each dot matches any
            // character; the exact provider-changed action still matches itself.
            if (intent.getAction().matches("android.location.PROVIDERS_CHANGED")) {
                // Only a change that leaves GPS off opens the dialog; turning GPS on does nothing
                // here, so the dialog closes only through its settings button.
                if (!StaticData.isGPSEnabled(context)) {
                    showSettingsAlert();
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        // appPref and databaseHandler, with alarmManager and alarmIntent below, must be set before
        // startOfflineTrack, which reads all of them.
        this.appPref = ApplicationPref.getInstance(this);
        databaseHandler = MainApplication.getDatabaseAdapter();

        alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        alarmIntent = PendingIntent.getBroadcast(this, 0, new Intent(this, AutostartReceiver.class), PendingIntent.FLAG_IMMUTABLE);

        startOfflineTrack();

        //******Alert Dialog
        alertDialog = new AlertDialog.Builder(HomeActivity.this);
        dialog = alertDialog.create();
        Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/Lohit-Gujarati.ttf");
        // Global Toasty setting, so every Toasty toast in the app after this point uses the
        // Gujarati font.
        Toasty.Config.getInstance().setToastTypeface(typeface).apply();

        customFontTypeface = Typeface.createFromAsset(getAssets(), "fonts/Lohit-Gujarati.ttf");
        // Same preference file as preferences, the TTS listener, promptSpeech and doLogout; here
        // it supplies the trip type that gates attendance and logout.
        sp = getSharedPreferences(getResources().getString(R.string.driver_preference), Context.MODE_PRIVATE);

        // initView assigns lvLeftSide and mDrawerLayout, so it must run before the width code
        // below and before setFragment, which closes the drawer.
        initView();
        // set width of left_side
        int parentWidth = (int) (getResources().getDisplayMetrics().widthPixels * 0.85);
        DrawerLayout.LayoutParams params = (DrawerLayout.LayoutParams) lvLeftSide.getLayoutParams();
        params.width = parentWidth;
        lvLeftSide.setLayoutParams(params);

        // Each setFragmentWithBack call adds one entry; when popping brings the count back to
        // zero, for example after the only TripFragment entry is popped, the activity finishes
        // instead of showing an empty container.
        fragmentManager.addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                if (fragmentManager.getBackStackEntryCount() == 0) {
                    finish();
                }
            }
        });

        // LanguageFragment is opened with setFragment, so the count stays at zero until a drawer
        // choice adds an entry with setFragmentWithBack.
        if (getIntent().getBooleanExtra(PARAM_CREATEVIEW, false)) {
            setFragment(LanguageFragment.newInstance());
        } else {
            setFragmentWithBack(TripFragment.newInstance());
        }

        ripple_background_view_mic = findViewById(R.id.ripple_background_view_mic);
        ripple_background_view_mic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without RECORD_AUDIO a tap only asks for the permission; recognition does not
                // start even once granted, so the user taps again. Below API 23 permissions are
                // granted at install, so this branch normally runs only on 23 and later.
                if (needsAudioPermission()) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        requestPermissions();
                    }
                } else {
                    // A tap while the engine is speaking is ignored. textToSpeech is assigned
                    // further down in onCreate, but clicks are only delivered after onCreate
                    // returns, so it is set by then.
                    if (!textToSpeech.isSpeaking())
                        promptSpeech();
                }
            }
        });

        voiceCommand = new VoiceCommand();
        // Engine start is asynchronous; mTTSInitListener applies the stored language once the
        // engine reports its status.
        textToSpeech = new TextToSpeech(this, this.mTTSInitListener);

        // editorvoice is the editor voiceCommandChangeLang writes the new "language" value
        // through.
        preferences = getSharedPreferences(getResources().getString(R.string.driver_preference), Context.MODE_PRIVATE);
        editorvoice = preferences.edit();

        // Looks up the same drawer views initView already gave click listeners; these fields keep
        // references to them.
        item_trip = findViewById(R.id.item_trip);
        item_attendance = findViewById(R.id.item_attendance);
        item_attendance_history = findViewById(R.id.item_attendance_history);
        item_profile = findViewById(R.id.item_profile);
        item_route_optimization = findViewById(R.id.item_route_optimization);
        item_commission = findViewById(R.id.item_commission);
        item_sos = findViewById(R.id.item_sos);
        language = findViewById(R.id.language);


    }

    /**
     * Starts OfflineService in the foreground and schedules the repeating alarm, but only when
     * checkRecord returns true and the device runs API 30 (R) or lower; otherwise nothing is
     * started.
     */
    public void startOfflineTrack() {
        if (databaseHandler.checkRecord()) {
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.R) {
                Intent serviceBackground = new Intent(this, OfflineService.class);
                ContextCompat.startForegroundService(this, serviceBackground);
                // The first trigger argument is an absolute elapsed-realtime value, so 15000 means
                // 15 s after boot; later alarms repeat about every 15 s, inexact so the system may
                // batch them, and they wake the device.
                alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, ALARM_MANAGER_INTERVAL, ALARM_MANAGER_INTERVAL, alarmIntent);
            }
        }
    }

    /**
     * Fills the shared dialog with the GPS texts and hides the "no" button; with cancel turned
     * off, only the settings button closes it.
     */
    public void showSettingsAlert() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View convertView = inflater.inflate(R.layout.alert_layout, null, false);
        TextView yes = convertView.findViewById(R.id.yes);
        TextView no = convertView.findViewById(R.id.no);
        TextView gps_setting = convertView.findViewById(R.id.gps_setting);
        TextView gps_enable = convertView.findViewById(R.id.gps_enable);
        no.setVisibility(View.GONE);
        gps_setting.setText(getResources().getString(R.string.gps_setting));
        gps_enable.setText(getResources().getString(R.string.gps_not_enable));
        yes.setText(getResources().getString(R.string.setting));

        yes.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Opens the system location settings, then dismisses the dialog; if GPS is still
                // off on return, the next provider broadcast shows it again.
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivity(intent);
                dialog.dismiss();
            }
        });
        dialog.setCancelable(false);
        dialog.setView(convertView);
        dialog.show();
    }

    /**
     * Binds toolbar, drawer and header views and sends clicks of the menu button, drawer items,
     * avatar, tvSave and logout button to onClick; the close button gets its own listener.
     */
    private void initView() {
        tvTitle = findViewById(R.id.toolbar_text);
        lvLeftSide = findViewById(R.id.ll_leftside);
        mDrawerLayout = findViewById(R.id.drawer_layout);
        btnMenu = findViewById(R.id.btn_menu);
        btnMenu.setOnClickListener(this);

        item_trip = findViewById(R.id.item_trip);
        item_trip.setOnClickListener(this);
        imgUser = findViewById(R.id.img_user);
        imgUser.setOnClickListener(this);

        findViewById(R.id.item_attendance).setOnClickListener(this);
        findViewById(R.id.item_attendance_history).setOnClickListener(this);
        findViewById(R.id.item_profile).setOnClickListener(this);
        findViewById(R.id.item_commission).setOnClickListener(this);
        findViewById(R.id.item_route_optimization).setOnClickListener(this);
        findViewById(R.id.tvSave).setOnClickListener(this);
        findViewById(R.id.item_sos).setOnClickListener(this);
        findViewById(R.id.language).setOnClickListener(this);

        tvSave = findViewById(R.id.tvSave);
        tvTriptype = findViewById(R.id.tvTriptype);
        tvTriptype_nav = findViewById(R.id.tvTriptype_nav);

        btnLogout = findViewById(R.id.btn_logout);
        btnPdf = findViewById(R.id.btn_pdf);

        // close the drawer
        close_bar = findViewById(R.id.close_bar);
        close_bar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDrawerLayout.closeDrawer(Gravity.LEFT);
            }
        });

        btnLogout.setOnClickListener(this);
        // Final so the retrieval callback below can write the driver name into it.
        final TextView tvDriverName = findViewById(R.id.user_name);

        try {
            // Reads Driver entities stored under bucket "bucket" and entity "entityId"; only the
            // first returned entity fills the name and avatar.
            NoSQL.with(this).using(Driver.class).bucketId("bucket").entityId("entityId")
                    .retrieve(new RetrievalCallback<Driver>() {
                        @Override
                        public void retrievedResults(List<NoSQLEntity<Driver>> noSQLEntities) {
                            if (noSQLEntities == null) {
                                Log.d(TAG, "noSQLEntities null");
                                return;
                            }

                            if (noSQLEntities.size() > 0) {
                                Driver driver = noSQLEntities.get(0).getData();
                                tvDriverName.setText(driver.getName());
                                // An empty or null profile value keeps the layout's own avatar;
                                // otherwise Glide shows ic_profiles while loading and if loading
                                // fails.
                                if (!TextUtils.isEmpty(driver.getProfile())) {
                                    Glide.with(HomeActivity.this).setDefaultRequestOptions(new RequestOptions()
                                            .placeholder(R.drawable.ic_profiles)
                                            .error(R.drawable.ic_profiles)
                                    ).load(driver.getProfile()).into(imgUser);
                                }
                            } else
                                Log.d(TAG, "noSQLEntities size 0");
                        }
                    });
        } catch (Exception e) {
            // An exception while setting up the retrieval is printed and skipped, leaving the name
            // and avatar as laid out.
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // Back pops only when the attendance fragment is showing over more than one entry; every
        // other case asks to exit. Example: opening attendance from the drawer trims the stack to
        // one entry and replaces without adding, so the count is 1 and back shows the exit dialog.
        Fragment currentFragment = currentFragment();
        if (currentFragment != null && fragmentManager.getBackStackEntryCount() > 1 &&
                currentFragment.getClass().equals(AttandanceFragment.class)) {
            fragmentManager.popBackStack();
        } else {
            final AlertDialog dialog = new AlertDialog.Builder(HomeActivity.this).create();
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View convertView = inflater.inflate(R.layout.alert_layout, null, false);
            TextView yes = convertView.findViewById(R.id.yes);
            TextView no = convertView.findViewById(R.id.no);
            TextView gps_setting = convertView.findViewById(R.id.gps_setting);
            TextView gps_enable = convertView.findViewById(R.id.gps_enable);
            // Reuses the GPS alert layout, putting exit texts into its title and message views and
            // keeping both visible.
            gps_setting.setVisibility(View.VISIBLE);
            gps_enable.setVisibility(View.VISIBLE);
            gps_setting.setText(getResources().getString(R.string.exit));
            gps_enable.setText(getResources().getString(R.string.are_sure_you_want_exit));

            yes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Finishes directly rather than popping the back stack, so the zero-count
                    // listener is not involved.
                    finish();
                }
            });
            no.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.setView(convertView);
            dialog.show();
        }

    }

    @Override
    public void setTitle(CharSequence title) {
        Log.d(TAG, "setTitle");
        tvTitle.setText(title.toString());
        if (title.toString().equals(getResources().getString(R.string.profile))) {
            btnLogout.setVisibility(View.VISIBLE);
        } else {
            btnLogout.setVisibility(View.GONE);
        }

        if (title.toString().equals(getResources().getString(R.string.transportationReport))) {
            btnPdf.setVisibility(View.VISIBLE);
        } else {
            btnPdf.setVisibility(View.GONE);
        }
        if (title.toString().equals(getResources().getString(R.string.route_optimization))) {
            tvSave.setVisibility(View.VISIBLE);
        } else {
            tvSave.setVisibility(View.GONE);
        }
    }

    public void setTripType() {
        // IS_MAIN_TRIP_1 defaults to true, so with nothing stored both labels show trip_1.
        if (appPref.getValue("IS_MAIN_TRIP_1", true)) {
            tvTriptype.setText(getText(R.string.trip_1));
            tvTriptype_nav.setText(getText(R.string.trip_1));
        } else {
            tvTriptype.setText(getText(R.string.trip_2));
            tvTriptype_nav.setText(getText(R.string.trip_2));
        }
    }

    /**
     * Returns whatever fragment currently sits in frame_container, or null before any fragment has
     * been added.
     */
    public Fragment currentFragment() {
        return getSupportFragmentManager().findFragmentById(R.id.frame_container);
    }

    /**
     * Replaces the content without adding a back stack entry, so the count is unchanged and back
     * cannot return to the previous screen. The commit runs asynchronously, and the drawer is
     * closed here.
     */
    public void setFragment(Fragment f) {
        if (f != null) {
            fragmentManager.beginTransaction()
                    .replace(R.id.frame_container, f).commit();
            mDrawerLayout.closeDrawer(lvLeftSide);
        } else {
            Log.e(TAG, "Error in creating fragment");
        }
    }

    /**
     * Adds one back stack entry per call; unlike setFragment it leaves the drawer as is, so
     * callers close it themselves.
     */
    public void setFragmentWithBack(Fragment f) {
        if (f != null) {
            fragmentManager.beginTransaction()
                    .replace(R.id.frame_container, f)
                    .addToBackStack(null)
                    .commit();
        } else {
            Log.e(TAG, "Error in creating fragment");
        }
    }

    /**
     * Pops one entry at a time, synchronously, until one remains, so the zero-count listener never
     * fires from here. Example: 3 entries become 1; with 0 or 1 entries nothing is popped.
     */
    public void removeAllFragments() {
        while (getSupportFragmentManager().getBackStackEntryCount() > 1) {
            getSupportFragmentManager().popBackStackImmediate();
        }
    }

    @Override
    public void onFragmentInteraction(Uri uri) {

    }

    @Override
    protected void onResume() {
        super.onResume();

        // When the stored version, default "1.0", differs from the current version ignoring case,
        // doUpdateApp runs; the check repeats on every resume.
        if (!appPref.getValue("PRRF_APPLICATION_VERSION", "1.0")
                .equalsIgnoreCase(StaticData.getApplicationCurrentVersion(this)))
            MainApplication.getInstance().doUpdateApp(this);

        if (gpsReceiver == null)
            return;
        // Paired with the unregister in onPause, so the receiver is attached only between resume
        // and pause.
        registerReceiver(gpsReceiver, new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION));
    }

    @Override
    protected void onPause() {
        unregisterReceiver(gpsReceiver);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Releases the text-to-speech engine before the activity is torn down.
        textToSpeech.shutdown();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // The menu button opens the drawer; every other id goes to the switch, and ids without a
        // case do nothing.
        if (v.getId() == R.id.btn_menu) {
            mDrawerLayout.openDrawer(Gravity.START);
        } else {
            switch (v.getId()) {
                case R.id.item_trip:
                    // Trims the stack to one entry and then adds TripFragment, so the count ends
                    // at 2, or at 1 if the stack was empty.
                    removeAllFragments();
                    setFragmentWithBack(TripFragment.newInstance());
                    mDrawerLayout.closeDrawers();
                    drawerSetColor(R.id.item_trip);
                    break;
                case R.id.language:
                    // Replaces without a back stack entry, so the count stays where it was.
                    setFragment(LanguageFragment.newInstance());
                    mDrawerLayout.closeDrawers();
                    drawerSetColor(R.id.language);
                    break;
                case R.id.item_attendance:
                    // Trip type comes from the driver preferences, default 0; only 1 or 3 opens
                    // attendance. Otherwise a toast shows and the screen stays, yet the drawer
                    // still closes and the attendance item is still highlighted.
                    final int currentTripType = sp.getInt(getResources().getString(R.string.pre_currnt_trip_type), 0);
                    if (currentTripType == 1 || currentTripType == 3) {
                        removeAllFragments();
                        setFragment(AttandanceFragment.newInstance());
                    }else{
                        Toasty.info(HomeActivity.this,getString(R.string.sorry_firststarttrip), Toast.LENGTH_SHORT).show();
                    }
                    mDrawerLayout.closeDrawers();
                    drawerSetColor(R.id.item_attendance);
                    break;
                case R.id.item_attendance_history:
                    setFragment(AttandanceHistoryFragment.newInstance());
                    mDrawerLayout.closeDrawers();
                    drawerSetColor(R.id.item_attendance_history);
                    break;
                case R.id.item_profile:
                    setFragment(DriverProfileFragment.newInstance());
                    mDrawerLayout.closeDrawers();
                    drawerSetColor(R.id.item_profile);
                    break;
                case R.id.item_commission:
                    setFragment(CommissionReportFragment.newInstance());
                    mDrawerLayout.closeDrawers();
                    drawerSetColor(R.id.item_commission);
                    break;
                case R.id.item_sos:
                    setFragment(SOSFragment.newInstance());
                    mDrawerLayout.closeDrawers();
                    drawerSetColor(R.id.item_sos);
                    break;
                case R.id.item_route_optimization:
                    setFragment(RouteOptimizationFragment.newInstance());
                    mDrawerLayout.closeDrawers();
                    drawerSetColor(R.id.item_route_optimization);
                    break;
                case R.id.img_user:
                    setFragment(DriverProfileFragment.newInstance());
                    mDrawerLayout.closeDrawers();
                    // The avatar has its own id, which drawerSetColor treats like item_profile.
                    drawerSetColor(R.id.img_user);
                    break;
                case R.id.btn_logout:
                    final AlertDialog dialog = new AlertDialog.Builder(HomeActivity.this).create();
                    LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View convertView = inflater.inflate(R.layout.alert_layout, null, false);
                    TextView yes = convertView.findViewById(R.id.yes);
                    TextView no = convertView.findViewById(R.id.no);
                    // Read when the dialog is built, so the yes handler uses the trip type as it
                    // was at that moment.
                    final int logoutTripType = sp.getInt(getResources().getString(R.string.pre_currnt_trip_type), 0);
                    yes.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // With trip type 1 or 3 logout is refused with a toast and the dialog
                            // stays open; any other value dismisses it and logs out.
                            if (logoutTripType == 1 || logoutTripType == 3) {
                                Toasty.info(HomeActivity.this, getString(R.string.endTrip), Toast.LENGTH_SHORT).show();
                            } else {
                                dialog.dismiss();
                                doLogout();
                            }
                        }
                    });
                    no.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    dialog.setView(convertView);
                    dialog.show();
                    break;

            }


        }

    }

    /**
     * Clears ApplicationPref, TripPref and the driver preference file, then opens
     * SplashScreenActivity in a new task that replaces the current one and finishes this activity.
     * commit writes synchronously, so the preferences are empty before the splash screen starts.
     */
    private void doLogout() {
        ApplicationPref.getInstance(this).clear();
        TripPref.getInstance(this).clear();
        SharedPreferences.Editor editor =
                getSharedPreferences(getResources().getString(R.string.driver_preference), MODE_PRIVATE).edit();
        editor.clear();
        editor.commit();

        Intent intent = new Intent(this, SplashScreenActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    /**
     * On SUCCESS sets the engine language from the stored "language" value, default "gu". If the
     * engine lacks that language or its data, a toast asks for a download, and the success log
     * line is still written.
     */
    private final TextToSpeech.OnInitListener mTTSInitListener = new TextToSpeech.OnInitListener() {
        public void onInit(int status) {
            switch (status) {
                case TextToSpeech.ERROR:
                    Log.w(TAG, "Error while initializing TextToSpeech engine!");
                    break;
                case TextToSpeech.SUCCESS:
                    SharedPreferences mPrefs = getSharedPreferences(getResources().getString(R.string.driver_preference), MODE_PRIVATE);
                    String language = mPrefs.getString("language", "gu");
                    Locale locale = Locale.forLanguageTag(language);
                    int setLang = textToSpeech.setLanguage(locale);
                    if (setLang == TextToSpeech.LANG_NOT_SUPPORTED || setLang == TextToSpeech.LANG_MISSING_DATA) {
                        Toasty.info(getApplicationContext(), HomeActivity.this.getString(R.string.download_gujarti_vp), Toast.LENGTH_LONG).show();
                    }
                    Log.w(TAG, "TextToSpeech engine successfully started");
                    break;
                default:
                    Log.w(TAG, "Unknown TextToSpeech status: " + status);
                    break;
            }
        }
    };

    /**
     * Returns true when RECORD_AUDIO is not granted, false when it is.
     */
    private boolean needsAudioPermission() {
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Calls the platform request method available from API 23; the mic click guards it with an SDK
     * check, and the result arrives in onRequestPermissionsResult.
     */
    private void requestPermissions() {
        requestPermissions(new
                String[]{Manifest.permission.RECORD_AUDIO}, REQUEST_PERMISSION_CODE);
    }

    /**
     * A denial, or an empty result from an interrupted request, asks for the permission again
     * straight away, unless the user has denied it for good.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_PERMISSION_CODE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.d(TAG, "onRequestPermissionsResult: Permission Granted");
                } else {
                    // shouldShowRequestPermissionRationale returns false once the user has denied
                    // for good, so then only the toast appears; the toast also shows right after a
                    // repeated request.
                    if (shouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO))
                        requestPermissions();
                    Toast.makeText(this, "Need permissions", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * Reads the stored language, default "gu", starts the ripple and launches the recognizer under
     * SPEECH_INPUT; onActivityResult stops the ripple. Without a recognizer activity a toast is
     * shown instead.
     */
    public void promptSpeech() {
        SharedPreferences mPrefs = getSharedPreferences(getResources().getString(R.string.driver_preference), MODE_PRIVATE);
        String language = mPrefs.getString("language", "gu");

        ripple_background_view_mic.startRippleAnimation();
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, language);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_PREFERENCE, language);
        intent.putExtra(RecognizerIntent.EXTRA_ONLY_RETURN_LANGUAGE_PREFERENCE, language);
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "Say Something !");
        try {
            startActivityForResult(intent, SPEECH_INPUT);
        } catch (ActivityNotFoundException a) {
            Toast.makeText(getApplicationContext(), "Sorry! Device does not support speech input", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Polls once a second through a Handler on the calling thread's looper until the engine stops
     * speaking, then calls whenSpeechComplete. Example: for a 2.5 s utterance the checks run at 0,
     * 1, 2 and 3 s, so the next step runs about 3 s after the first call.
     */
    public void checkSpeechCompleted(final NextExecute type) {
        if (textToSpeech.isSpeaking()) {
            new Handler().postDelayed(new Runnable() {     /* Delay execution for given time */
                @Override
                public void run() {
                    checkSpeechCompleted(type);
                }
            }, 1000);
        } else
            whenSpeechComplete(type);
    }

    /**
     * Goes back to polling if speech has resumed; otherwise only SpeechDialog opens the recognizer
     * and every other NextExecute value does nothing here.
     */
    public void whenSpeechComplete(NextExecute type) {
        if (textToSpeech.isSpeaking()) {
            checkSpeechCompleted(type);
        } else if (type == NextExecute.SpeechDialog) {
            promptSpeech();
        }
    }

    /**
     * A null data Intent, or one without results, skips command execution, and the log then
     * prints null. Only the first entry of EXTRA_RESULTS is passed to VoiceCommand.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        String speech = null;
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case SPEECH_INPUT:
                // The ripple stops for any result, including a cancel; resultCode is not checked,
                // and only the presence of results decides whether a command runs.
                ripple_background_view_mic.stopRippleAnimation();
                if (null != data) {
                    ArrayList<String> result =
                            data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                    if (result != null && !result.isEmpty()) {
                        speech = result.get(0);
                        voiceCommand.executeVoiceCommand(HomeActivity.this, speech);
                    }
                }
                Log.d(TAG, "onActivityResult: " + speech);
        }
    }

    /**
     * Index i selects from languages, 0 for "gu" and 1 for "en". Nothing happens when the stored
     * language already equals the target; otherwise the locale is updated, saved and passed to
     * MainApplication, and a new HomeActivity is started from context before this one finishes.
     * Example: stored "gu" with i = 1 switches to "en" and restarts.
     */
    public void voiceCommandChangeLang(int i, Context context) {
        if (!preferences.getString("language", "gu").equals(languages[i])) {
            Resources resources = getResources();
            DisplayMetrics displayMetrics = resources.getDisplayMetrics();
            Configuration configuration = resources.getConfiguration();
            // setLocale exists from API 17 (JELLY_BEAN_MR1); older versions assign the public
            // locale field, and both paths apply it with updateConfiguration.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                configuration.setLocale(new Locale(languages[i], ""));
                resources.updateConfiguration(configuration, displayMetrics);
            } else {
                configuration.locale = new Locale(languages[i], "");
                resources.updateConfiguration(configuration, displayMetrics);
            }

            editorvoice.putString("language", languages[i]);
            // commit writes synchronously, so the restarted activity's TTS listener and
            // promptSpeech read the new language.
            editorvoice.commit();
            MainApplication.setLang(languages[i]);
            context.startActivity(new Intent(context, HomeActivity.class));
            finish();
        }
    }

    /**
     * Gives the chosen drawer item the drawer_item_bg background and every other item white.
     * img_user shares the profile case, and any id without its own case falls to default, which
     * highlights the trip item.
     */
    private void drawerSetColor(int id) {
        switch (id) {
            case R.id.item_trip:
            default:
                findViewById(R.id.item_trip).setBackground(getDrawable(R.drawable.drawer_item_bg));
                findViewById(R.id.item_attendance).setBackground(getDrawable(R.color.white));
                findViewById(R.id.item_attendance_history).setBackground(getDrawable(R.color.white));
                findViewById(R.id.item_profile).setBackground(getDrawable(R.color.white));
                findViewById(R.id.item_route_optimization).setBackground(getDrawable(R.color.white));
                findViewById(R.id.item_commission).setBackground(getDrawable(R.color.white));
                findViewById(R.id.item_sos).setBackground(getDrawable(R.color.white));
                findViewById(R.id.language).setBackground(getDrawable(R.color.white));
                break;
            case R.id.item_attendance:
                findViewById(R.id.item_trip).setBackground(getDrawable(R.color.white));
                findViewById(R.id.item_attendance).setBackground(getDrawable(R.drawable.drawer_item_bg));
                findViewById(R.id.item_attendance_history).setBackground(getDrawable(R.color.white));
                findViewById(R.id.item_profile).setBackground(getDrawable(R.color.white));
                findViewById(R.id.item_route_optimization).setBackground(getDrawable(R.color.white));
                findViewById(R.id.item_commission).setBackground(getDrawable(R.color.white));
                findViewById(R.id.item_sos).setBackground(getDrawable(R.color.white));
                findViewById(R.id.language).setBackground(getDrawable(R.color.white));
                break;
            case R.id.item_attendance_history:
                findViewById(R.id.item_trip).setBackground(getDrawable(R.color.white));
                findViewById(R.id.item_attendance).setBackground(getDrawable(R.color.white));
                findViewById(R.id.item_attendance_history).setBackground(getDrawable(R.drawable.drawer_item_bg));
                findViewById(R.id.item_profile).setBackground(getDrawable(R.color.white));
                findViewById(R.id.item_route_optimization).setBackground(getDrawable(R.color.white));
                findViewById(R.id.item_commission).setBackground(getDrawable(R.color.white));
                findViewById(R.id.item_sos).setBackground(getDrawable(R.color.white));
                findViewById(R.id.language).setBackground(getDrawable(R.color.white));
                break;
            case R.id.img_user:
            case R.id.item_profile:
                findViewById(R.id.item_trip).setBackground(getDrawable(R.color.white));
                findViewById(R.id.item_attendance).setBackground(getDrawable(R.color.white));
                findViewById(R.id.item_attendance_history).setBackground(getDrawable(R.color.white));
                findViewById(R.id.item_profile).setBackground(getDrawable(R.drawable.drawer_item_bg));
                findViewById(R.id.item_route_optimization).setBackground(getDrawable(R.color.white));
                findViewById(R.id.item_commission).setBackground(getDrawable(R.color.white));
                findViewById(R.id.item_sos).setBackground(getDrawable(R.color.white));
                findViewById(R.id.language).setBackground(getDrawable(R.color.white));
                break;
            case R.id.item_route_optimization:
                findViewById(R.id.item_trip).setBackground(getDrawable(R.color.white));
                findViewById(R.id.item_attendance).setBackground(getDrawable(R.color.white));
                findViewById(R.id.item_attendance_history).setBackground(getDrawable(R.color.white));
                findViewById(R.id.item_profile).setBackground(getDrawable(R.color.white));
                findViewById(R.id.item_route_optimization).setBackground(getDrawable(R.drawable.drawer_item_bg));
                findViewById(R.id.item_commission).setBackground(getDrawable(R.color.white));
                findViewById(R.id.item_sos).setBackground(getDrawable(R.color.white));
                findViewById(R.id.language).setBackground(getDrawable(R.color.white));
                break;
            case R.id.item_commission:
                findViewById(R.id.item_trip).setBackground(getDrawable(R.color.white));
                findViewById(R.id.item_attendance).setBackground(getDrawable(R.color.white));
                findViewById(R.id.item_attendance_history).setBackground(getDrawable(R.color.white));
                findViewById(R.id.item_profile).setBackground(getDrawable(R.color.white));
                findViewById(R.id.item_route_optimization).setBackground(getDrawable(R.color.white));
                findViewById(R.id.item_commission).setBackground(getDrawable(R.drawable.drawer_item_bg));
                findViewById(R.id.item_sos).setBackground(getDrawable(R.color.white));
                findViewById(R.id.language).setBackground(getDrawable(R.color.white));
                break;
            case R.id.item_sos:
                findViewById(R.id.item_trip).setBackground(getDrawable(R.color.white));
                findViewById(R.id.item_attendance).setBackground(getDrawable(R.color.white));
                findViewById(R.id.item_attendance_history).setBackground(getDrawable(R.color.white));
                findViewById(R.id.item_profile).setBackground(getDrawable(R.color.white));
                findViewById(R.id.item_route_optimization).setBackground(getDrawable(R.color.white));
                findViewById(R.id.item_commission).setBackground(getDrawable(R.color.white));
                findViewById(R.id.item_sos).setBackground(getDrawable(R.drawable.drawer_item_bg));
                findViewById(R.id.language).setBackground(getDrawable(R.color.white));
                break;
            case R.id.language:
                findViewById(R.id.item_trip).setBackground(getDrawable(R.color.white));
                findViewById(R.id.item_attendance).setBackground(getDrawable(R.color.white));
                findViewById(R.id.item_attendance_history).setBackground(getDrawable(R.color.white));
                findViewById(R.id.item_profile).setBackground(getDrawable(R.color.white));
                findViewById(R.id.item_route_optimization).setBackground(getDrawable(R.color.white));
                findViewById(R.id.item_commission).setBackground(getDrawable(R.color.white));
                findViewById(R.id.item_sos).setBackground(getDrawable(R.color.white));
                findViewById(R.id.language).setBackground(getDrawable(R.drawable.drawer_item_bg));
                break;
        }
    }


}
