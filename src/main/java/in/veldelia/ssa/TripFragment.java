/*
 * Runs a driver's daily trip screen, where four buttons start and end two legs of a trip under one
 * of two main trip modes (101 or 102, stored as PREF_TRIP_TYPE). Starting a leg checks the
 * 06:00–18:00 window, that students exist, location permission and GPS, then writes a trip row and
 * an attendance row, saves the trip id, opens the attendance screen and starts location tracking
 * with a repeating alarm. Ending a leg updates that trip row, stops tracking and, when online,
 * uploads all stored trips and attendance, deleting them locally only on success. Button state
 * lives in three stores: the driver SharedPreferences (leg progress 0–4, the isStart flag, trip
 * ids), ApplicationPref (trip date, main trip mode, last leg code 200–204) and TripPref (capacity
 * and leg flags). onResume rebuilds the screen from these, resets it when the stored trip date is
 * not today, and on Saturdays may prompt for a manual upload.
 */
package in.veldelia.ssa;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.colintmiller.simplenosql.NoSQL;
import com.colintmiller.simplenosql.NoSQLEntity;
import com.colintmiller.simplenosql.RetrievalCallback;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import es.dmoral.toasty.Toasty;

import in.veldelia.AutostartReceiver;
import in.veldelia.DatabaseHandler;
import in.veldelia.FontClass.CustomTypefaceSpan;
import in.veldelia.MainApplication;
import in.veldelia.R;
import in.veldelia.StatusActivity;
import in.veldelia.TrackingService;
import in.veldelia.model.Attendance;
import in.veldelia.model.Driver;
import in.veldelia.model.OnFragmentInteractionListener;
import in.veldelia.model.Trip;
import in.veldelia.ui.TimeAlertDailog;
import in.veldelia.util.ApplicationPref;
import in.veldelia.util.Constants;
import in.veldelia.util.GetDatabase;
import in.veldelia.util.RequestHandler;
import in.veldelia.util.StaticData;
import in.veldelia.util.TripPref;
import in.veldelia.util.UtilsMethods;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Expects a HomeActivity host: context is set only for that host type and is used from onCreate
 * onward for assets, preferences, dialogs and navigation.
 */
public class TripFragment extends Fragment implements View.OnClickListener {
    /**
     * Shared adapter from MainApplication holding student, trip and attendance rows; set in
     * onCreate before anything reads it.
     */
    DatabaseHandler databaseHandler;
    private OnFragmentInteractionListener mListener;

    private HomeActivity context;
    public Button btnStartTrip1;
    public Button btnStartTrip2;
    public Button btnEndTrip1;
    public Button btnEndTrip2;
    private TextView tvDate, tvSchoolName;
    public Button btnMainTripFirst;
    public Button btnMainTripSecond;
    /**
     * Request code shared by startTrackingService and onRequestPermissionsResult; results for any
     * other code, such as the 3 used by CheckPermission, pass through that switch with no action.
     */
    private static final int PERMISSIONS_REQUEST_LOCATION = 2;

    /**
     * 15000 ms, passed to the inexact repeating alarm as both its trigger time and its repeat
     * interval.
     */
    private static final int ALARM_MANAGER_INTERVAL = 15000;
    private String TAG = "TripFragment";
    /**
     * Leg progress for the day: 0 none, 1 first leg started, 2 first leg ended, 3 second leg
     * started, 4 second leg ended; persisted by saveInfo and read back in onCreate and InitInfo.
     */
    private int currentTripType = 0;
    private SharedPreferences preferences;
    /**
     * Field-level editor used for the isStart flag; saveInfo, starttrip1 and starttrip2 open their
     * own local editors, which shadow it inside those methods.
     */
    private SharedPreferences.Editor editor;
    /**
     * Read by InitInfo and written back by saveInfo; nothing else here assigns them, so they
     * round-trip whatever preferences hold.
     */
    private String didType1, didType2;
    /**
     * Blocking progress dialog for the manual upload started from the Saturday prompt.
     */
    private ProgressDialog pDialog;
    private AlarmManager alarmManager;
    /**
     * Broadcast to AutostartReceiver built once in onCreate; the same PendingIntent arms the alarm
     * in startTrackingService and cancels it in stopTrackingService, which is what lets the cancel
     * match.
     */
    private PendingIntent alarmIntent;
    public ApplicationPref appPref;
    private TripPref tripPref;
    private boolean isTrip1Complete, isTrip1AllComplete;
    SpannableStringBuilder spannableSB;
    private String currentVersion, latestVersion;
    /**
     * Row holding the two main-trip switch buttons; shown only when the TripPref TRIP_2_CAPACITY
     * flag is true.
     */
    private LinearLayout llMainTrip;
    /**
     * Upload prompt built once by setDialogBoxData; ok, tvTitle and tvMessage point into its
     * layout and SatUploadData rewrites their text and listener.
     */
    private Dialog dialog;
    private TextView ok, tvTitle, tvMessage;
    private String dayOfTheWeek;

    public TripFragment() {
    }

    public static TripFragment newInstance() {
        TripFragment fragment = new TripFragment();
        Bundle args = new Bundle();

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        if (context instanceof HomeActivity) {
            this.context = (HomeActivity) context;
        }
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");
        databaseHandler = MainApplication.getDatabaseAdapter();

        // Applies the Gujarati asset font to Toasty's global config, so every Toasty toast shown
        // afterwards in the process uses it.
        Typeface typefaceG = Typeface.createFromAsset(context.getAssets(), "fonts/Lohit-Gujarati.ttf");
        Toasty.Config.getInstance()
                .setToastTypeface(typefaceG)
                .apply();
        pDialog = new ProgressDialog(context);
        appPref = ApplicationPref.getInstance(context);
        tripPref = TripPref.getInstance(context);

        // Loading text with the custom font spanning its whole length; the exclusive-exclusive
        // flag keeps text later inserted at either end unstyled.
        spannableSB = new SpannableStringBuilder(getString(R.string.loading));
        spannableSB.setSpan(
                new CustomTypefaceSpan("fonts/Lohit-Gujarati.ttf", typefaceG),
                0,
                spannableSB.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Non-cancelable so the user cannot dismiss it while an upload is in flight; TripSend's
        // response handlers dismiss it.
        pDialog = new ProgressDialog(context);
        pDialog.setMessage(context.getResources().getString(R.string.pleaseWait));
        pDialog.setCancelable(false);
        preferences = context.getSharedPreferences(context.getResources().getString(R.string.driver_preference), Context.MODE_PRIVATE);
        editor = preferences.edit();
        alarmManager = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
        Intent i = new Intent(getActivity(), AutostartReceiver.class);
        alarmIntent = PendingIntent.getBroadcast(getActivity(), 0, i, PendingIntent.FLAG_IMMUTABLE);
        // Resumes tracking when a leg was left running (1 or 3), for example after the fragment is
        // recreated; with checkPermission true this may only request permissions and return.
        currentTripType = preferences.getInt(context.getResources().getString(R.string.pre_currnt_trip_type), 0);
        if (currentTripType == 1 || currentTripType == 3) {
            startTrackingService(true, false);
        }
        // Must run before onResume, because SatUploadData writes to tvTitle, tvMessage and ok
        // straight away.
        setDialogBoxData();
    }

    /**
     * Builds an untitled, non-cancelable dialog from dialog_error_message; it stays hidden until
     * SatUploadData shows it.
     */
    private void setDialogBoxData() {
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_error_message);
        dialog.setCancelable(false);
        ok = dialog.findViewById(R.id.btnOk);
        tvTitle = dialog.findViewById(R.id.tvTitle);
        tvMessage = dialog.findViewById(R.id.tvMessage);

    }

    /**
     * Called on every onResume. The prompt appears only on a Saturday when checkRecord() is true
     * and fourDayUploadData() is true. Its OK button uploads when online and isStart is set;
     * offline it swaps the message to the no-network text and keeps the dialog up; online with
     * isStart false, nothing happens and the dialog stays.
     */
    private void SatUploadData() {
        SimpleDateFormat sdf = new SimpleDateFormat("EEEE", Locale.ENGLISH);
        Date d = new Date();
        dayOfTheWeek = sdf.format(d);
        // Title and message are reset each time because the offline branch of the OK listener
        // overwrites the message.
        tvTitle.setText(context.getResources().getString(R.string.app_name));
        tvMessage.setText(context.getResources().getString(R.string.datauploaderror));
        // Matching is against the English day name, whatever the default locale. On other days any
        // upload dialog still showing is dismissed.
        if (dayOfTheWeek.equalsIgnoreCase("SATURDAY")) {
            if (databaseHandler.checkRecord()) {
                if (fourDayUploadData()) {
                    dialog.show();
                }
            } else {
                // Saturday with checkRecord() false: hide any prompt left showing.
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
            // Re-set on every Saturday resume; setOnClickListener replaces the previous listener,
            // so only one handler is ever attached.
            ok.setOnClickListener(new View.OnClickListener() {
                                      @Override
                                      public void onClick(View view) {
                                          if (MainApplication.getInstance().checkConnection()) {
                                              // endtrip1 and endtrip2 set isStart to true and
                                              // starttrip1 and starttrip2 set it to false, so the
                                              // manual upload only runs between legs, never while
                                              // one is running.
                                              if (preferences.getBoolean("isStart", false)) {
                                                  // TripSend is asynchronous, so the prompt is
                                                  // dismissed at once; TripSend's failure handler
                                                  // shows it again.
                                                  TripSend(dialog);
                                                  dialog.dismiss();
                                              }

                                          } else {
                                              tvTitle.setText(context.getResources().getString(R.string.app_name));
                                              tvMessage.setText(context.getResources().getString(R.string.no_network_connection_toast));
                                              dialog.show();
                                          }
                                      }


                                  }
            );
        } else {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }

        }
    }

    /**
     * Returns true when the date in column 0 of the first row from getAllAttendancedate is four or
     * more whole days before today. Both dates are reduced to local midnight by formatting to
     * dd/MM/yyyy and parsing back, then the millisecond gap is divided by one day. Example: a row
     * from five days ago gives 5 × 86,400,000 / 86,400,000 = 5, so true; three days ago gives 3,
     * so false.
     */
    private boolean  fourDayUploadData(){
        boolean bool = false;
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");

        Cursor cursor = databaseHandler.getAllAttendancedate();
        // Assumes the cursor holds at least one row, since getString(0) reads the first column of
        // the first row.
        cursor.moveToFirst();

        String oldestDate = cursor.getString(0);
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        Calendar calendar=Calendar.getInstance();
        Date today = calendar.getTime();
        String todayText = format.format(today);
        SimpleDateFormat sdf1 = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
        // Dashes in the stored text are turned into slashes before it goes through the legacy
        // Date(String) parser.
        Date oldestDay = new Date(oldestDate.replaceAll("-", "/"));
        Date date1=null, date2=null;
        // Format-then-parse drops the time of day, so the subtraction below compares calendar days
        // rather than exact instants.
        try {
            date1 = format.parse(todayText);
            date2 = format.parse(sdf1.format(oldestDay));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        long l = date1.getTime() - date2.getTime();
        // 1000 × 60 × 60 × 24 = 86,400,000 fits in an int; integer division discards any partial
        // day.
        l = l / (1000 * 60 * 60 * 24);
        Log.d("Attendance", "=" + l);
        if(l >= 4){
            bool = true;
        }
       return bool;
    }
    /**
     * Manual upload started from the Saturday prompt. Gathers every stored trip and attendance
     * row, serialises each list to JSON and posts them as tripdata and trip_attendace_data. On
     * success both local tables are emptied so the rows are not resent; on failure an error toast
     * appears and the prompt is shown again for a retry.
     */
    private void TripSend(final Dialog dialog) {
        pDialog.show();
        GetDatabase getDatabase = new GetDatabase();
        ArrayList<Trip> allTrip = getDatabase.getAllTrip(databaseHandler);
        ArrayList<Attendance> attendanceStudentList = getDatabase.getAttendanceStudentList(databaseHandler);
        RequestParams params = new RequestParams();
        params.put("tripdata", getDatabase.getTripToJson(allTrip));
        params.put("trip_attendace_data", getDatabase.getAttendanceToJson(attendanceStudentList));

        RequestHandler requestHandler = new RequestHandler();
        requestHandler.post(Constants.URL_AddTrip_Online, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                try {
                    // The body is decoded with the platform default charset and only logged; any
                    // success status clears both local tables whatever the body says.
                    String response = new String(bytes);
                    Log.d("Response", " :: " + response);

                    dialog.dismiss();
                    databaseHandler.deleteAllTrip();
                    databaseHandler.deleteAllTripAttendance();


                } catch (Exception e) {
                    e.printStackTrace();
                }//end of catch
                // Dismissed after the try block, so the progress dialog closes even if the
                // deletions threw.
                if (pDialog.isShowing())
                    pDialog.dismiss();
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                Log.d(TAG, "onFailure" + throwable.getLocalizedMessage());
                // Local rows are kept on failure, so the same data goes out on the next attempt.
                StaticData.showErrorToast(context, context.getString(R.string.error_message));
                pDialog.dismiss();
                dialog.show();
            }


        });//end of post
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Wires the four leg buttons, the two main-trip switches and the status view to this
        // fragment's onClick.
        View view = inflater.inflate(R.layout.fragment_trip, container, false);
        llMainTrip = view.findViewById(R.id.llMainTrip);

        btnStartTrip1 = view.findViewById(R.id.start_trip1);
        btnStartTrip1.setOnClickListener(this);
        btnStartTrip2 = view.findViewById(R.id.start_trip2);

        btnStartTrip2.setOnClickListener(this);
        btnEndTrip1 = view.findViewById(R.id.end_trip1);

        btnEndTrip1.setOnClickListener(this);
        btnEndTrip2 = view.findViewById(R.id.end_trip2);

        btnEndTrip2.setOnClickListener(this);
        btnMainTripFirst = view.findViewById(R.id.btnMainTripFirst);
        btnMainTripFirst.setOnClickListener(this);
        btnMainTripSecond = view.findViewById(R.id.btnMainTripSecond);
        btnMainTripSecond.setOnClickListener(this);
        view.findViewById(R.id.status).setOnClickListener(this);
        tvDate = view.findViewById(R.id.trip_date);
        tvSchoolName = view.findViewById(R.id.schoolName);


        // When UtilsMethods.isButtonEnable holds for all four leg buttons, they are set to the
        // starting pattern: only the first leg's start enabled.
        if (UtilsMethods.isButtonEnable(btnStartTrip1) &&
                UtilsMethods.isButtonEnable(btnEndTrip1) &&
                UtilsMethods.isButtonEnable(btnStartTrip2) &&
                UtilsMethods.isButtonEnable(btnEndTrip2)) {
            disableButton(5);
        }
        return view;
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Same payload and endpoint as TripSend but with no progress dialog or prompt; used right
     * after a leg ends. Local rows are deleted only on success, so after a failure they remain for
     * the next end of leg or the Saturday prompt.
     */
    private void sendTrip() {
        Log.w(TAG, "sendTrip: ");
        GetDatabase getDatabase = new GetDatabase();
        ArrayList<Trip> allTrip = getDatabase.getAllTrip(databaseHandler);
        ArrayList<Attendance> attendanceStudentList = getDatabase.getAttendanceStudentList(databaseHandler);
        RequestParams params = new RequestParams();
        params.put("tripdata", getDatabase.getTripToJson(allTrip));
        params.put("trip_attendace_data", getDatabase.getAttendanceToJson(attendanceStudentList));
        Log.w(TAG, "sendTrip: " + params.toString());
        RequestHandler requestHandler = new RequestHandler();
        requestHandler.post(Constants.URL_AddTrip_Online, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                try {
                    String response = new String(bytes);
                    Log.w("Response", " :: " + response);
                    databaseHandler.deleteAllTrip();
                    databaseHandler.deleteAllTripAttendance();
                } catch (Exception e) {
                    e.printStackTrace();
                }//end of catch

            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                Log.d(TAG, "onFailure" + throwable.getLocalizedMessage());
                StaticData.showErrorToast(context, context.getString(R.string.error_message));
            }
        });//end of post
    }

    /**
     * Returns true only when fine and coarse location are both already granted. Otherwise it
     * requests the missing ones on API 23+ and returns false, so the caller aborts and the driver
     * must tap the button again after granting. Below API 23 hasPermission always reports granted,
     * so the set stays empty.
     */
    private boolean CheckPermission() {

        boolean result = false;
        Set<String> permissions = new HashSet<>();
        // checks all permissions
        if (!hasPermission(android.Manifest.permission.ACCESS_FINE_LOCATION)) {
            permissions.add(android.Manifest.permission.ACCESS_FINE_LOCATION);
        }
        if (!hasPermission(android.Manifest.permission.ACCESS_COARSE_LOCATION)) {
            permissions.add(android.Manifest.permission.ACCESS_COARSE_LOCATION);
        }
        if (!permissions.isEmpty()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(permissions.toArray(new String[permissions.size()]), 3);
            }
        } else {
            result = true;
        }
        return result;
    }

    @Override
    public void onClick(View view) {
        // Timestamp and date are taken once per tap, so the trip and attendance rows written by
        // one tap share the same values; dateTime uses yyyy-MM-dd, the same pattern refreshTrip
        // compares TRIP_DATE against.
        long dTime = System.currentTimeMillis();
        SimpleDateFormat date = new SimpleDateFormat(
                "yyyy-MM-dd", Locale.getDefault());
        Date day = new Date();
        String dateTime = date.format(day);
        switch (view.getId()) {

            case R.id.start_trip1:
                starttrip1(dTime, date, day, dateTime, 0, 0);


                break;
            case R.id.end_trip1:
                endtrip1(dTime, date, day, dateTime, 0, 0);

                break;
            case R.id.start_trip2:
                starttrip2(dTime, date, day, dateTime, 0, 0);
                break;
            case R.id.end_trip2:
                endtrip2(dTime, date, day, dateTime, 0, 0);
                break;
            case R.id.btnMainTripFirst:
                MainFirstTrip();
                break;
            case R.id.btnMainTripSecond:
                MainSecondTrip();
                break;
            case R.id.status:
                // Opens StatusActivity without changing any trip state.
                startActivity(new Intent(getActivity(), StatusActivity.class));
                break;
        }
    }

    /**
     * Applies the selected main trip mode: 101 paints the first switch green and the second
     * orange, 102 does the reverse, and each restores the leg buttons from its own saved leg code,
     * defaulting to 200 when none is stored. For any other PREF_TRIP_TYPE value only the flag
     * below is written before the host's setTripType is called.
     */
    public void setupTripView() {
        // Written before the mode is read, so IS_MAIN_TRIP_1 is true unless mode 102 turns it off
        // below.
        appPref.setValue("IS_MAIN_TRIP_1", true);
        int tripType = appPref.getValue("PREF_TRIP_TYPE", 101);
        if (tripType == 101) {
            appPref.setValue("IS_MAIN_TRIP_1", true);
            appPref.setValue("IS_MAIN_TRIP_2", false);
            manageTripButtonState(btnMainTripFirst, true);
            manageTripButtonState(btnMainTripSecond, false);
            manageTripButtons(appPref.getValue("PREF_TRIP_1_RECENTLY_COMPLETED", 200));
        } else if (tripType == 102) {
            appPref.setValue("IS_MAIN_TRIP_2", true);
            appPref.setValue("IS_MAIN_TRIP_1", false);
            manageTripButtonState(btnMainTripFirst, false);
            manageTripButtonState(btnMainTripSecond, true);
            manageTripButtons(appPref.getValue("PREF_TRIP_2_RECENTLY_COMPLETED", 200));
        }
        context.setTripType();
    }


    /**
     * Saves the leg code under the active mode's key so setupTripView can restore it after a
     * resume, then applies it. Example: ending the first leg in mode 102 stores 202 under
     * PREF_TRIP_2_RECENTLY_COMPLETED and enables only the second leg's start.
     */
    private void onTripButtonClick(int tripButtonId) {
        int tripType = appPref.getValue("PREF_TRIP_TYPE", 101);
        if (tripType == 101) {
            appPref.setValue("PREF_TRIP_1_RECENTLY_COMPLETED", tripButtonId);
        } else if (tripType == 102) {
            appPref.setValue("PREF_TRIP_2_RECENTLY_COMPLETED", tripButtonId);
        }
        manageTripButtons(tripButtonId);
    }

    /**
     * Codes count the leg steps done: 200 none, 201 first leg started, 202 first ended, 203 second
     * started, 204 all done. Each case enables only the next step's button, paints finished steps
     * green (true) and pending ones orange (false). Example: 202 paints both first-leg buttons
     * green and enables only the second leg's start. Any other code leaves the leg buttons
     * untouched.
     */
    private void manageTripButtons(int tripButtonId) {
        switch (tripButtonId) {
            case 200:
                btnStartTrip1.setEnabled(true);
                btnEndTrip1.setEnabled(false);
                btnStartTrip2.setEnabled(false);
                btnEndTrip2.setEnabled(false);
                manageTripButtonState(btnStartTrip1, false);
                manageTripButtonState(btnEndTrip1, false);
                manageTripButtonState(btnStartTrip2, false);
                manageTripButtonState(btnEndTrip2, false);
                break;
            case 201:
                btnStartTrip1.setEnabled(false);
                btnEndTrip1.setEnabled(true);
                btnStartTrip2.setEnabled(false);
                btnEndTrip2.setEnabled(false);
                manageTripButtonState(btnStartTrip1, true);
                manageTripButtonState(btnEndTrip1, false);
                manageTripButtonState(btnStartTrip2, false);
                manageTripButtonState(btnEndTrip2, false);
                break;
            case 202:
                btnStartTrip1.setEnabled(false);
                btnEndTrip1.setEnabled(false);
                btnStartTrip2.setEnabled(true);
                btnEndTrip2.setEnabled(false);
                manageTripButtonState(btnStartTrip1, true);
                manageTripButtonState(btnEndTrip1, true);
                manageTripButtonState(btnStartTrip2, false);
                manageTripButtonState(btnEndTrip2, false);
                break;
            case 203:
                btnStartTrip1.setEnabled(false);
                btnEndTrip1.setEnabled(false);
                btnStartTrip2.setEnabled(false);
                btnEndTrip2.setEnabled(true);
                manageTripButtonState(btnStartTrip1, true);
                manageTripButtonState(btnEndTrip1, true);
                manageTripButtonState(btnStartTrip2, true);
                manageTripButtonState(btnEndTrip2, false);
                break;
            case 204:
                btnStartTrip1.setEnabled(false);
                btnEndTrip1.setEnabled(false);
                btnStartTrip2.setEnabled(false);
                btnEndTrip2.setEnabled(false);
                manageTripButtonState(btnStartTrip1, true);
                manageTripButtonState(btnEndTrip1, true);
                manageTripButtonState(btnStartTrip2, true);
                manageTripButtonState(btnEndTrip2, true);
                break;
        }
        // The mode switches are disabled while a leg is running (201 or 203), so the mode cannot
        // change mid-leg; for every other code, including unknown ones, they are enabled.
        if (tripButtonId != 201
                && tripButtonId != 203) {
            btnMainTripFirst.setEnabled(true);
            btnMainTripSecond.setEnabled(true);
        } else {
            btnMainTripFirst.setEnabled(false);
            btnMainTripSecond.setEnabled(false);
        }

    }

    private void setTripView(boolean isTrip2Allowed) {
        llMainTrip.setVisibility(isTrip2Allowed ? View.VISIBLE : View.GONE);
    }

    /**
     * true gives the green border, false the orange one; below API 16 setBackgroundDrawable is
     * used because setBackground was added in API 16.
     */
    private void manageTripButtonState(View view, boolean isTripStart) {
        if (isTripStart) {
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
                view.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.border_green_trip));
            } else {
                view.setBackground(context.getResources().getDrawable(R.drawable.border_green_trip));
            }
        } else {
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
                view.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.border_orangtrip));
            } else {
                view.setBackground(context.getResources().getDrawable(R.drawable.border_orangtrip));
            }
        }
    }

    /**
     * Codes 1 to 4 match currentTripType: each leaves a single button enabled and relabels the
     * button just used as started or ended. Code 5 is the starting pattern with only the first
     * leg's start enabled; 0 or any other value changes nothing.
     */
    private void disableButton(int i) {
        switch (i) {
            case 1:
                btnStartTrip1.setEnabled(false);
                btnEndTrip1.setEnabled(true);
                btnStartTrip2.setEnabled(false);
                btnEndTrip2.setEnabled(false);
                btnStartTrip1.setText(getResources().getString(R.string.trip_started));
                break;
            case 2:
                btnStartTrip1.setEnabled(false);
                btnEndTrip1.setEnabled(false);
                btnStartTrip2.setEnabled(true);
                btnEndTrip2.setEnabled(false);
                btnEndTrip1.setText(getResources().getString(R.string.trip_ended));
                break;
            case 3:
                btnStartTrip1.setEnabled(false);
                btnEndTrip1.setEnabled(false);
                btnStartTrip2.setEnabled(false);
                btnEndTrip2.setEnabled(true);

                btnStartTrip2.setText(getResources().getString(R.string.trip_started));
                break;
            case 4:
                btnStartTrip1.setEnabled(false);
                btnEndTrip1.setEnabled(true);
                btnStartTrip2.setEnabled(false);
                btnEndTrip2.setEnabled(false);
                btnEndTrip2.setText(getResources().getString(R.string.trip_ended));
                break;
            case 5:
                btnStartTrip1.setEnabled(true);
                btnEndTrip1.setEnabled(false);
                btnStartTrip2.setEnabled(false);
                btnEndTrip2.setEnabled(false);
                break;
        }

    }


    /**
     * Non-cancelable prompt whose visible button opens the system location settings and closes the
     * dialog; the trip action is not resumed, so the driver taps it again after enabling GPS.
     */
    public void showSettingsAlert() {
        final AlertDialog dialog = new AlertDialog.Builder(context).create();
        LayoutInflater factory = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View textEntryView = factory.inflate(R.layout.alert_layout, null, false);
        TextView yes = textEntryView.findViewById(R.id.yes);
        TextView no = textEntryView.findViewById(R.id.no);
        TextView tv_msg = textEntryView.findViewById(R.id.gps_setting);
        TextView gps_enable = textEntryView.findViewById(R.id.gps_enable);
        // With the "no" view hidden, the settings button is the only way to close the prompt.
        no.setVisibility(View.GONE);
        tv_msg.setText(getResources().getString(R.string.gps_setting));
        gps_enable.setText(getResources().getString(R.string.gps_not_enable));
        yes.setText(getResources().getString(R.string.setting));
        yes.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivity(intent);
                dialog.dismiss();
            }
        });
        no.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();

            }
        });
        dialog.setCancelable(false);
        dialog.setView(textEntryView);
        dialog.show();
    }

    /**
     * Writes leg progress and both did types in one apply, which updates the in-memory map at once
     * and saves to disk in the background.
     */
    private void saveInfo() {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(getResources().getString(R.string.pre_currnt_trip_type), currentTripType);
        editor.putString(getResources().getString(R.string.pre_didType1), didType1);
        editor.putString(getResources().getString(R.string.pre_didType2), didType2);
        editor.apply();
    }

    /**
     * Reloads leg progress and repaints every step already reached, because the thresholds are
     * cumulative: currentTripType 3 paints the first three buttons green and relabels them, then
     * disableButton(3) leaves only the second leg's end enabled.
     */
    private void InitInfo() {
        currentTripType = preferences.getInt(getResources().getString(R.string.pre_currnt_trip_type), 0);
        didType1 = preferences.getString(getResources().getString(R.string.pre_didType1), null);
        didType2 = preferences.getString(getResources().getString(R.string.pre_didType2), null);
        if (currentTripType >= 1) {
            btnStartTrip1.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.border_green));
            btnStartTrip1.setText(getResources().getString(R.string.trip_started));
        }

        if (currentTripType >= 2) {
            btnEndTrip1.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.border_green));
            btnEndTrip1.setText(getResources().getString(R.string.trip_ended));
        }

        if (currentTripType >= 3) {
            btnStartTrip2.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.border_green));
            btnStartTrip2.setText(getResources().getString(R.string.trip_started));
        }

        if (currentTripType >= 4) {
            btnEndTrip2.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.border_green));
            btnEndTrip2.setText(getResources().getString(R.string.trip_ended));
        }
        disableButton(currentTripType);
    }


    /**
     * Runtime permissions exist from API 23; on API 22 and below they are granted at install time,
     * so this reports granted.
     */
    private boolean hasPermission(String permission) {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1)
            return true;

        return ContextCompat.checkSelfPermission(getActivity(), permission) == PackageManager.PERMISSION_GRANTED;
    }


    /**
     * With checkPermission true it checks both location permissions; if any is missing it requests
     * them under PERMISSIONS_REQUEST_LOCATION and returns, and onRequestPermissionsResult calls
     * back in with checkPermission false and the grant outcome. When permission is confirmed it
     * starts TrackingService as a foreground service and arms the repeating alarm; otherwise it
     * shows an error toast.
     */
    private void startTrackingService(boolean checkPermission, boolean isPermissionOk) {
        if (checkPermission) {
            Set<String> permissions = new HashSet<>();

            if(!hasPermission(android.Manifest.permission.ACCESS_FINE_LOCATION)){
                permissions.add(android.Manifest.permission.ACCESS_FINE_LOCATION);
            }
            if (!hasPermission(android.Manifest.permission.ACCESS_COARSE_LOCATION)) {
                permissions.add(android.Manifest.permission.ACCESS_COARSE_LOCATION);
            }
            if (permissions.isEmpty()) {
                // The parameter is overwritten here, so with checkPermission true the value passed
                // in is ignored.
                isPermissionOk = true;
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    requestPermissions(permissions.toArray(new String[permissions.size()]), PERMISSIONS_REQUEST_LOCATION);
                }
                return;
            }
        }
        if (isPermissionOk) {
            // startForegroundService on API 26+ requires TrackingService to call startForeground
            // shortly after starting.
            ContextCompat.startForegroundService(getActivity(), new Intent(getActivity(), TrackingService.class));
            alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, ALARM_MANAGER_INTERVAL
                    , ALARM_MANAGER_INTERVAL, alarmIntent);
        } else {
            Toasty.error(context, getString(R.string.please_approve_permission), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Collects the adate column values only for logging. An empty TRIP_DATE leaves the buttons as
     * onCreateView set them; a TRIP_DATE equal to today restores them from preferences; an older
     * date wipes every ApplicationPref key, so setupTripView then falls back to mode 101 and code
     * 200.
     */
    private void refreshTrip() {
        // Same yyyy-MM-dd pattern the start handlers use for TRIP_DATE, so a plain string
        // comparison matches the same day.
        String formatedDate = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Calendar.getInstance().getTime());
        Cursor res1 = databaseHandler.getAllAttendancedatedata();
        ArrayList<String> dates = new ArrayList<String>();
        if (res1 != null) {
            while (res1.moveToNext()) {
                dates.add(res1.getString(res1.getColumnIndex("adate")));
            }
            res1.close();
        }
        Log.d("dates", "=" + dates);
        if (!TextUtils.isEmpty(appPref.getValue("TRIP_DATE", ""))) {
            if (appPref.getValue("TRIP_DATE", "").equalsIgnoreCase(formatedDate)) {
                InitInfo();
                setupTripView();
            } else {
                // Trip date is from an earlier day, so reset the trip state
                appPref.clear();
                btnStartTrip1.setEnabled(true);
                btnEndTrip1.setEnabled(false);
                btnStartTrip2.setEnabled(false);
                btnEndTrip2.setEnabled(false);
                manageTripButtonState(btnStartTrip1, false);
                manageTripButtonState(btnEndTrip1, false);
                manageTripButtonState(btnStartTrip2, false);
                manageTripButtonState(btnEndTrip2, false);
                setupTripView();
            }
        }
        // The on-screen date uses dd-MM-yyyy, which differs from the stored pattern.
        SimpleDateFormat sm = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
        tvDate.setText(sm.format(new Date()));

    }

    /**
     * refreshTrip restores the buttons before SatUploadData may show the upload prompt. The driver
     * record is then read asynchronously from the NoSQL bucket; its callback fills the school name
     * and shows or hides the main-trip row.
     */
    @Override
    public void onResume() {
        getActivity().setTitle(getString(R.string.trip));
        context.setTripType();
        refreshTrip();
        SatUploadData();
        NoSQL.with(context).
                using(Driver.class)
                .bucketId("bucket")
                .entityId("entityId")
                .retrieve(new RetrievalCallback<Driver>() {
                    @Override
                    public void retrievedResults(List<NoSQLEntity<Driver>> noSQLEntities) {
                        if (noSQLEntities == null) {
                            Log.d(TAG, "noSQLEntities null");
                        } else if (noSQLEntities.isEmpty()) {
                            Log.d(TAG, "noSQLEntities size 0");
                        } else {
                            Driver data = noSQLEntities.get(0).getData();
                            tvSchoolName.setText(data.getSchoolName());
                            // The row is toggled only when a driver record exists; otherwise
                            // llMainTrip keeps the visibility from its layout.
                            setTripView(tripPref.getValue("TRIP_2_CAPACITY", false));
                        }
                    }
                });
        super.onResume();

    }

    /**
     * Cancels the alarm matched by the shared PendingIntent, then stops TrackingService.
     */
    private void stopTrackingService() {
        alarmManager.cancel(alarmIntent);
        getActivity().stopService(new Intent(getActivity(), TrackingService.class));
    }

    /**
     * Tracking starts only if every result in grantResults is granted. An empty array, which
     * Android delivers when the request is interrupted, leaves isPermissionOk true.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        switch (requestCode) {
            case PERMISSIONS_REQUEST_LOCATION: {
                boolean isPermissionOk = true;
                for (int permissionResult : grantResults) {
                    if (permissionResult != PackageManager.PERMISSION_GRANTED) {
                        isPermissionOk = false;
                        break;
                    }
                }
                startTrackingService(false, isPermissionOk);
                break;
            }
        }
    }

    /**
     * Tints the button's background while pressed and clears the tint on release; returning false
     * lets the event continue, so the button's click listener still fires.
     */
    public static void buttonEffect(View button) {
        button.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        v.getBackground().setColorFilter(0xe0f47521, PorterDuff.Mode.SRC_ATOP);
                        v.invalidate();
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        v.getBackground().clearColorFilter();
                        v.invalidate();
                        break;
                    }
                }
                return false;
            }
        });
    }

    /**
     * True only strictly between 06:00:00.000 and 18:00:00.000 today: exactly 06:00:00.000 and
     * anything from 18:00 on give false, while 17:59:59 gives true.
     */
    public boolean checkSchoolOpenCloseTime() {
        Calendar currentTime = Calendar.getInstance();


        Calendar start = Calendar.getInstance();
        Calendar end = Calendar.getInstance();


        start.set(Calendar.HOUR_OF_DAY, 6); //Time is set in hour format, 24 hours
        start.set(Calendar.MINUTE, 0);
        start.set(Calendar.SECOND, 0);
        start.set(Calendar.MILLISECOND, 0);


        end.set(Calendar.HOUR_OF_DAY, 18);
        end.set(Calendar.MINUTE, 0);
        end.set(Calendar.SECOND, 0);
        end.set(Calendar.MILLISECOND, 0);


        return currentTime.after(start) && currentTime.before(end);
    }

    private void doTimeAlert() {
        TimeAlertDailog timeAlert = new TimeAlertDailog(context);
        timeAlert.show();

    }

    /**
     * Derives a leg code from TripPref flags for the active mode: HTOS and STOH both set gives
     * 204; HTOS alone gives 203 if 203 was the last saved code, otherwise 202; HTOS unset gives
     * 200. In the second-mode branch 200 is applied first and then overwritten by the flag result.
     */
    private void initialDataTrip() {
        if (appPref.getValue("IS_MAIN_TRIP_1", true)) {

            if (tripPref.getValue("PREF_TRIP1_HTOS", false)) {
                if (tripPref.getValue("PREF_TRIP1_STOH", false)) {
                    manageTripButtons(204);
                } else if (appPref.getValue("PREF_TRIP_1_RECENTLY_COMPLETED", 0) == 203) {
                    manageTripButtons(203);
                } else {
                    manageTripButtons(202);
                }
            } else {
                manageTripButtons(200);
            }
        } else {
            manageTripButtons(200);

            if (tripPref.getValue("PREF_TRIP2_HTOS", false)) {
                if (tripPref.getValue("PREF_TRIP2_STOH", false)) {
                    manageTripButtons(204);
                } else if (appPref.getValue("PREF_TRIP_2_RECENTLY_COMPLETED", 0) == 203) {
                    manageTripButtons(203);
                } else {
                    manageTripButtons(202);
                }
            } else {
                manageTripButtons(200);
            }
        }

    }


    /**
     * Guards run in order: time window, at least one student row, location permission, GPS. Only
     * when all pass are the trip and attendance rows written, the screen switched to attendance
     * and tracking started, and the leg code set to 201.
     */
    public void starttrip1(long dTime, SimpleDateFormat date, Date day, String dateTime, int i, int i1) {
        if (!checkSchoolOpenCloseTime()) {
            doTimeAlert();
            return;
        }
        // These values are written after the time check but before the student, permission and GPS
        // checks, so they are updated even when one of those later checks stops the start.
        appPref.setValue("TRIP_DATE", date.format(day));
        appPref.setValue("START_END_TRIP_TYPE", 1);
        appPref.setValue("TRIP_TYPE", "1");
        Cursor allData = databaseHandler.getAllData();

        // getAllData must return at least one row; with none, the cursor is closed and a
        // no-student toast ends the start.
        if (allData.moveToFirst()) {
            allData.close();
        } else {
            allData.close();
            Toasty.error(context, getString(R.string.no_student), Toast.LENGTH_SHORT).show();
            return;
        }

        if (!CheckPermission()) {
            return;
        }

        if(!StaticData.isGPSEnabled(context)) {
            showSettingsAlert();
            return;
        }

        SharedPreferences.Editor editor = preferences.edit();
        // start first trip
        if (appPref.getValue("IS_MAIN_TRIP_1", true)) {
            // The fourth argument is the leg (1 here, 2 in starttrip2); the text argument marks
            // main trip 1 or 2.
            databaseHandler.insertTrip(dTime, dTime, 1, 1, dTime, "1", dateTime);
        } else {
            databaseHandler.insertTrip(dTime, dTime, 1, 1, dTime, "2", dateTime);
        }
        // Read right after the insert and stored under dtidFirst so endtrip1 updates this same
        // row.
        int dtid = databaseHandler.getTripId();
        editor.putInt(getResources().getString(R.string.dtidFirst), dtid);
        editor.apply();
        if (appPref.getValue("IS_MAIN_TRIP_1", true)) {
            databaseHandler.insertAttendanceStudent(0, 1, 1, dateTime, dTime, "1");
        } else {
            databaseHandler.insertAttendanceStudent(0, 1, 2, dateTime, dTime, "2");
        }
        btnStartTrip1.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.border_green));
        context.setFragmentWithBack(AttandanceFragment.newInstance());
        disableButton(1);
        // currentTripType 1 is saved before tracking starts, so onCreate resumes tracking if the
        // fragment is recreated during this leg.
        currentTripType = 1;
        saveInfo();

        startTrackingService(true, false);
        // Cleared so the Saturday prompt's OK button does not upload while this leg is running.
        this.editor.putBoolean("isStart", false);
        this.editor.apply();
        onTripButtonClick(201);
    }

    /**
     * Same guard order and storage steps as starttrip1, but for the second leg:
     * START_END_TRIP_TYPE 3, PREF_TRIP1_START_NOON set, the trip id saved under dtidSecond, and
     * leg code 203.
     */
    public void starttrip2(long dTime, SimpleDateFormat date, Date day, String dateTime, int i, int i1) {
        if (!checkSchoolOpenCloseTime()) {
            doTimeAlert();
            return;
        }
        appPref.setValue("TRIP_DATE", date.format(day));
        appPref.setValue("START_END_TRIP_TYPE", 3);
        appPref.setValue("PREF_TRIP1_START_NOON", true);
        appPref.setValue("TRIP_TYPE", "2");
        Cursor allData = databaseHandler.getAllData();
        if (allData.moveToFirst()) {
            allData.close();
        } else {
            allData.close();
            Toasty.error(context, getString(R.string.no_student), Toast.LENGTH_SHORT).show();
            return;
        }
        if (!CheckPermission()) {
            return;
        }
        if(!StaticData.isGPSEnabled(context)) {
            showSettingsAlert();
            return;
        }

        SharedPreferences.Editor editor = preferences.edit();
        if (appPref.getValue("IS_MAIN_TRIP_1", true)) {
            // start second trip
            databaseHandler.insertTrip(dTime, dTime, 1, 2, dTime, "1", dateTime);
        } else {
            databaseHandler.insertTrip(dTime, dTime, 1, 2, dTime, "2", dateTime);
        }
        int dtid = databaseHandler.getTripId();
        editor.putInt(getResources().getString(R.string.dtidSecond), dtid);
        editor.apply();
        if (appPref.getValue("IS_MAIN_TRIP_1", true)) {
            databaseHandler.insertAttendanceStudent(0, 2, 1, dateTime, dTime, "1");
        } else {
            databaseHandler.insertAttendanceStudent(0, 2, 2, dateTime, dTime, "2");
        }
        btnStartTrip2.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.border_green));

        startTrackingService(true, false);
        context.setFragmentWithBack(AttandanceFragment.newInstance());
        disableButton(3);
        currentTripType = 3;
        saveInfo();
        this.editor.putBoolean("isStart", false);
        // commit writes synchronously, so isStart is on disk before the leg code changes.
        this.editor.commit();
        onTripButtonClick(203);
    }

    /**
     * Needs permission and GPS but no time window. Marks the trip row saved under dtidFirst (0 if
     * none stored) with the end time and status 2, stops tracking, sets isStart and, when online
     * with pending records, uploads at once.
     */
    public void endtrip1(long dTime, SimpleDateFormat date, Date day, String dateTime, int i, int i1) {

        if (!CheckPermission()) {
            return;
        }

        if(!StaticData.isGPSEnabled(context)) {
            showSettingsAlert();
            return;
        }
        int dt = preferences.getInt(getResources().getString(R.string.dtidFirst), 0);
        databaseHandler.tripUpdate(dTime, 2, dt);
        disableButton(2);
        stopTrackingService();
        btnEndTrip1.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.border_green));
        currentTripType = 2;
        btnEndTrip1.setEnabled(true);
        editor.putBoolean("isStart", true);
        // apply updates the in-memory map at once, so the isStart read just below already sees
        // true.
        editor.apply();
        saveInfo();

        if (MainApplication.getInstance().checkConnection() && preferences.getBoolean("isStart", false)) {
            // sendTrip runs only when checkRecord() is true; otherwise the rows stay for the
            // Saturday prompt.
            if (databaseHandler.checkRecord()) {

                sendTrip();

            }
        }

        onTripButtonClick(202);

    }

    /**
     * Ends the second leg using the id under dtidSecond, with the same update, isStart and upload
     * steps as endtrip1; here tracking is stopped after the upload has been sent, and the leg code
     * becomes 204.
     */
    public void endtrip2(long dTime, SimpleDateFormat date, Date day, String dateTime, int i, int i1) {


        if (!CheckPermission()) {
            return;
        }
        if(!StaticData.isGPSEnabled(context)) {
            showSettingsAlert();
            return;
        }
        int dt = preferences.getInt(getResources().getString(R.string.dtidSecond), 0);
        databaseHandler.tripUpdate(dTime, 2, dt);
        disableButton(4);
        btnEndTrip2.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.border_green));
        currentTripType = 4;
        btnEndTrip1.setEnabled(true);
        saveInfo();
        editor.putBoolean("isStart", true);
        editor.commit();
        if (MainApplication.getInstance().checkConnection() && preferences.getBoolean("isStart", false)) {
            if (databaseHandler.checkRecord()) {

                sendTrip();

            }
        }
        stopTrackingService();

        onTripButtonClick(204);

    }

    /**
     * Selects mode 101, clears START_END_TRIP_2_TYPE and repaints the switches and leg buttons
     * from mode 101's saved leg code.
     */
    public void MainFirstTrip() {
        Log.d("MainFirstTrip", "came here");
        appPref.setValue("START_END_TRIP_2_TYPE", false);
        appPref.setValue("PREF_TRIP_TYPE", 101);
        setupTripView();
    }

    /**
     * Selects mode 102 and repaints from mode 102's saved leg code; START_END_TRIP_2_TYPE is left
     * as it is.
     */
    public void MainSecondTrip() {
        appPref.setValue("PREF_TRIP_TYPE", 102);
        setupTripView();
    }
}
