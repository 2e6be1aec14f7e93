/*
 * Implements driver sign-in in two stages that share one text field and one button. In the first
 * stage the typed driver code is posted to the profile endpoint, the returned driver is parsed,
 * and Firebase phone verification starts for numbers beginning with "91". The `mCallBack`
 * callbacks then switch `viewMode` to OTP entry, and the typed code is turned into a credential.
 * On sign-in, `saveDriver` stores the driver in the application singleton, a NoSQL bucket and
 * shared preferences, then reloads the local student table before opening `HomeActivity`. If the
 * stored login flag is already set, `onCreate` skips all of this through `initData`.
 */
package in.veldelia.ssa;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.colintmiller.simplenosql.NoSQL;
import com.colintmiller.simplenosql.NoSQLEntity;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseException;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthOptions;
import com.google.firebase.auth.PhoneAuthProvider;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import es.dmoral.toasty.Toasty;

import in.veldelia.DatabaseHandler;
import in.veldelia.FontClass.CustomTypefaceSpan;
import in.veldelia.MainApplication;
import in.veldelia.R;
import in.veldelia.model.Children;
import in.veldelia.model.Driver;
import in.veldelia.util.ApplicationPref;
import in.veldelia.util.Constants;
import in.veldelia.util.RequestHandler;
import in.veldelia.util.StaticData;
import in.veldelia.util.TripPref;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Only the `btn_go` button is routed through `onClick`; every other view has its own listener or
 * none.
 */
public class LoginActivity extends AppCompatActivity implements View.OnClickListener {
    private EditText edtCode;
    private ProgressDialog pDialog;
    private Driver driver;
    private FirebaseAuth mAuth;
    /**
     * Stays null until `onCodeSent` stores the id that `verifyCode` pairs with the typed OTP.
     */
    private String verificationId;
    private String TAG = "LoginActivity";
    private SharedPreferences sp;
    /**
     * Trimmed code captured by `getDriverInfo` and later saved under `pre_deviceid` by
     * `saveDriver`.
     */
    private String strDriverID = "";
    private LinearLayout llLoadingMainView, llLoadingView;
    /**
     * Replaced by `gen4DigitNumber` only when the phone starts with "91"; `displayOTP` writes this
     * value into the field.
     */
    private String randome_no = "123456";
    private TextView tvOtpDesc;
    final int DRIVER_MODE = 0;
    final int OTP_MODE = 1;
    /**
     * Decides which branch `doLoginTask` takes; `onCodeSent`, `displayOTP` and the SMS success
     * handler move it to `OTP_MODE`, and nothing in this class moves it back.
     */
    private int viewMode = 0;
    private ApplicationPref appPref;
    private TripPref tripPref;
    SpannableStringBuilder spannableSB;
    DatabaseHandler databaseHandler;
    /**
     * `checkPermissions` skips the two storage entries on Android 13 and above, so there only
     * location and call permissions are checked.
     */
    String[] permissions = new String[]{
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.CALL_PHONE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * Stamps only the calendar day, so `initData` sees equal strings for any two times on the same
     * day.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        databaseHandler = MainApplication.getDatabaseAdapter();
        llLoadingView = findViewById(R.id.llLoadingView);
        llLoadingMainView = findViewById(R.id.llLoadingMainView);
        mAuth = FirebaseAuth.getInstance();
        ImageView imageViewLoading = findViewById(R.id.ivLoading);
        Glide.with(this).load(R.drawable.loading).into(imageViewLoading);
        sp = getSharedPreferences(getResources().getString(R.string.driver_preference), Context.MODE_PRIVATE);
        // Set to true only by `saveDriver`, so it marks a completed OTP sign-in.
        boolean isLogin = sp.getBoolean(getResources().getString(R.string.pre_login), false);
        tripPref = TripPref.getInstance(this);
        appPref = ApplicationPref.getInstance(this);
        // Runs on every creation, before the login check, so the first-launch toggles change even
        // when `initData` leaves at once.
        setFirstTimeSetData();
        if (isLogin) {
            // `finish()` inside `initData` does not end this method, so the views below are still
            // set up before the activity closes.
            initData();
        }

        Typeface font = Typeface.createFromAsset(getAssets(), "fonts/Lohit-Gujarati.ttf");

        // The same Gujarati font is used for every `Toasty` toast and, through the span below, for
        // the progress dialog title.
        Toasty.Config.getInstance().setToastTypeface(font).apply();
        ScrollView scrollView = findViewById(R.id.ScrollViewSendDetails);
        spannableSB = new SpannableStringBuilder(getString(R.string.loading));
        CustomTypefaceSpan typefaceSpan = new CustomTypefaceSpan("fonts/Lohit-Gujarati.ttf", font);
        // The span covers the whole string, from index 0 to its length.
        spannableSB.setSpan(typefaceSpan, 0, spannableSB.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        pDialog = new ProgressDialog(this);
        pDialog.setTitle(spannableSB);
        // The user cannot dismiss the dialog, so each network and verification path below
        // dismisses it itself.
        pDialog.setCancelable(false);
        tvOtpDesc = findViewById(R.id.tv_otp_desc);
        edtCode = findViewById(R.id.edt_driver_id);
        viewMode = DRIVER_MODE;
        changeDriveCodeView();
        findViewById(R.id.btn_go).setOnClickListener(this);

        // `hasFocus` is not checked, so both gaining and losing focus scroll the view to vertical
        // offset 500 after 200 ms.
        edtCode.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        scrollView.smoothScrollTo(0, 500);
                    }
                }, 200);
            }
        });
    }

    // call to OTP field
    private void changeOTPView() {
        // Clears the driver code so it is not sent as the OTP.
        edtCode.setText("");
        tvOtpDesc.setVisibility(View.VISIBLE);
        edtCode.setHint(getResources().getString(R.string.enter_otp));
    }

    // call to Enter driver codr field
    private void changeDriveCodeView() {
        tvOtpDesc.setVisibility(View.GONE);
        edtCode.setHint(getResources().getString(R.string.enter_driver_code));
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_go) {
            // The login attempt starts before the keyboard is hidden; both happen only for the go
            // button.
            doLoginTask();
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(edtCode.getWindowToken(), 0);
        }
    }
    // do login task
    private void doLoginTask() {
        // Blank or whitespace-only input is rejected in both modes.
        if (edtCode.getText().toString().trim().isEmpty()) {
            Toasty.error(this, getString(R.string.blant_not_allow), Toast.LENGTH_SHORT, true).show();
        } else {
            // call driver info
            if (viewMode == DRIVER_MODE) {
                Log.d(TAG, "DRIVER_MODE");
                // Disabled so a second tap cannot send another profile request; both callbacks of
                // `getDriverInfo` enable it again.
                findViewById(R.id.btn_go).setEnabled(false);
                getDriverInfo();

            } else if (viewMode == OTP_MODE) {
                String code = edtCode.getText().toString().trim();
                // When permissions are missing, `checkPermissions` requests them and returns
                // false. `onRequestPermissionsResult` then reruns this method, which reads the
                // field again while still in `OTP_MODE`.
                if (checkPermissions()) {
                    verifyCode(code);
                } else {
                    Log.w(TAG, "doLoginTask: " + getString(R.string.permissions));
                    Toasty.error(this, getString(R.string.permissions), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
    // get driver info to student
    private void getDriverInfo() {
        pDialog.show();
        // Read again here instead of being passed in, so the saved code matches what was sent.
        strDriverID = edtCode.getText().toString().trim();
        RequestParams params = new RequestParams();
        params.put("code", strDriverID);
        new RequestHandler().post(Constants.URL_UserProfile, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] body) {
                // Dismissed before parsing, so a malformed reply still hides the dialog before the
                // catch shows its toast.
                pDialog.dismiss();
                try {
                    String result = new String(body);
                    JSONObject json = new JSONObject(result);
                    String status = json.getString("status");
                    if (status.equals("1")) {
                        // Only the first element of `result` is used as the driver.
                        String jsonArray = json.getJSONArray("result").get(0).toString();
                        driver = MainApplication.getInstance().getParser().getDriverDetails(jsonArray);
                        sendOTPSMS(driver.getPhone());
                        // The value is in seconds; `getStudentList` multiplies it by 1000, so "5"
                        // delays the move to `HomeActivity` by 5000 ms.
                        StaticData.API_STUDENT_LIST_LODING_TIME = Integer.parseInt(driver.getTime());
                        JSONObject jsonObject = new JSONObject(driver.getAttributes());
                        // Stores only whether `Capacity_2` exists, as a boolean; `saveDriver`
                        // stores its value separately.
                        tripPref.setValue("TRIP_2_CAPACITY",jsonObject.has("Capacity_2"));
                    } else if (status.equals("0")) {
                        // A status other than "1" or "0" shows nothing; the button is still
                        // enabled again below.
                        StaticData.showErrorToast(LoginActivity.this, getString(R.string.code_wrong));
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    StaticData.showErrorToast(LoginActivity.this, LoginActivity.this.getString(R.string.error_message));
                }
                // Reached after success, a wrong code or a parse exception alike.
                findViewById(R.id.btn_go).setEnabled(true);
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                Log.d(TAG, "onFailure :: " + throwable.getLocalizedMessage());
                StaticData.showErrorToast(LoginActivity.this, LoginActivity.this.getString(R.string.error_message));
                pDialog.dismiss();
                findViewById(R.id.btn_go).setEnabled(true);
            }

        });
    }
    // random four-digit code
    private String gen4DigitNumber() {
        Random random = new SecureRandom();
        // `nextInt(10000)` gives 0 to 9999, and `%04d` pads to four digits, so 42 becomes "0042".
        int number = random.nextInt(10000);
        return String.format("%04d", number);
    }
    // sent OTP to MObile mumber
    private void sendOTPSMS(String number) {

        // The stored phone is expected to start with its country digits and no plus sign;
        // `sendOTPFirebase` adds the plus.
        String code = firstTwo(number);
        if (code.equals("91")) {
            randome_no = gen4DigitNumber();
            sendOTPFirebase(number);
        } else {
            // Numbers outside the "91" prefix only get a toast: no verification starts and the
            // view stays in driver mode.
            Toasty.success(this, getString(R.string.check_mobile_number), Toast.LENGTH_LONG).show();
        }

    }

    private void displayOTP() {
        Log.d(TAG, "randome_no generated");
        // Shows the generated value in a toast and prefills the field with it.
        Toasty.success(this, "OTP = " + randome_no, Toast.LENGTH_LONG).show();
        edtCode.setText(randome_no);
        viewMode = OTP_MODE;
        changeOTPView();
    }

    // get first two digit of mobile number
    public String firstTwo(String str) {
        // Strings shorter than two characters come back unchanged, so "9" gives "9" and never
        // matches "91".
        return str.length() >= 2 ? str.substring(0, 2) : str;
    }

    // send OTP SMS
    private void sendOTPSMS(final String number, final String otp) {
        RequestParams params = new RequestParams();
        params.put("user", "SMS_USER");
        params.put("password", "SMS_PASSWORD");
        params.put("sender", "OTPSND");
        params.put("SMSText", "Your OTP code to access SSA Application is " + otp);
        params.put("type", "longsms");
        params.put("GSM", number);
        new RequestHandler().post(Constants.URL_OTP_SMS, params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                try {
                    Log.d(TAG, "onSuccess");
                    // A successful post alone switches the field to OTP entry; the response body
                    // is not read.
                    viewMode = OTP_MODE;
                    changeOTPView();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                pDialog.dismiss();
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                Log.d(TAG, "onFailure :: " + throwable.getLocalizedMessage());
                pDialog.dismiss();
            }

            @Override
            public void onStart() {
                pDialog.show();
            }

            @Override
            public void onFinish() {
                // Guarded because `onSuccess` or `onFailure` has usually dismissed the dialog
                // already.
                if (pDialog.isShowing()) {
                    pDialog.dismiss();
                }
            }

        });
    }

    // save driver information

    private void saveDriver() {
        // The singleton is filled first because the preference writes below read these values back
        // from it.
        MainApplication.getInstance().setDriverDeviceId(driver.getId());
        MainApplication.getInstance().setDriverName(driver.getName());
        MainApplication.getInstance().setSchoolName(driver.getSchoolName());
        MainApplication.getInstance().setPhoneNumber(driver.getPhone());
        try {
            JSONObject attributesJson = new JSONObject(driver.getAttributes());
            // A missing `speedLimit` is stored as "0".
            String speedLimit = attributesJson.optString("speedLimit", "0");
            MainApplication.getInstance().setSpeedLimit(speedLimit);
            // When the key is absent, neither store is updated, so whatever capacity the singleton
            // already holds is what gets written under `Capacity_2` below.
            if (attributesJson.has("Capacity_2")) {
                if (attributesJson.getString("Capacity_2") != null) {
                    String capacity2 = attributesJson.getString("Capacity_2");
                    ApplicationPref.getInstance(LoginActivity.this).setValue("TRIP_CAPACITY", capacity2);
                    MainApplication.getInstance().setDriverCapacity_2(capacity2);
                }
            }

        } catch (JSONException e) {
            // A bad attributes string skips only the speed and capacity step; the rest of the save
            // still runs.
            e.printStackTrace();
        }
        // Fixed bucket and entity ids, so each login overwrites the same stored driver.
        NoSQLEntity<Driver> entity = new NoSQLEntity<>("bucket", "entityId");
        entity.setData(driver);
        NoSQL.with(this).using(Driver.class).save(entity);
        SharedPreferences.Editor editor = sp.edit();
        // `pre_uid` holds the server's driver id, while `pre_deviceid` holds the code the user
        // typed.
        editor.putString(getResources().getString(R.string.pre_uid), MainApplication.getInstance().getDriverDeviceId());
        editor.putString(getResources().getString(R.string.pre_deviceid), strDriverID);
        editor.putBoolean(getResources().getString(R.string.pre_login), true);
        editor.putString(getResources().getString(R.string.driverName), MainApplication.getInstance().getDriverName());
        editor.putString(getResources().getString(R.string.driverPhoneNumber), MainApplication.getInstance().getPhoneNumber());
        editor.putString(getResources().getString(R.string.schoolName), MainApplication.getInstance().getSchoolName());
        editor.putString(getResources().getString(R.string.speedLimit), MainApplication.getInstance().getSpeedLimit());
        editor.putString(getResources().getString(R.string.Capacity_2), MainApplication.getInstance().getDriverCapacity_2());
        String date = dateFormat.format(new Date());
        editor.putString(getResources().getString(R.string.pre_date), date);
        // `commit` writes synchronously, so the login flag is stored before the student list
        // request starts.
        editor.commit();
        // Emptied first so the table holds only the students returned for this driver.
        databaseHandler.deleteAll();
        getStudentList();

        Log.d(TAG, "Finish");
    }

    // hide / show loading view
    private void showLoading(boolean view) {
        // True shows the main view and hides the loading animation; `getStudentList` passes false
        // when it starts and true just before leaving.
        if (view) {
            llLoadingMainView.setVisibility(View.VISIBLE);
            llLoadingView.setVisibility(View.GONE);

        } else {
            llLoadingMainView.setVisibility(View.GONE);
            llLoadingView.setVisibility(View.VISIBLE);
        }

    }

    // get student list from server
    private void getStudentList() {
        RequestParams params = new RequestParams();
        // Uses the driver id that `saveDriver` has just placed in the singleton.
        params.put("did", MainApplication.getInstance().getDriverDeviceId());
        new RequestHandler().post(Constants.URL_StudentList, params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                showLoading(false);
            }

            @Override
            public void onSuccess(int i, Header[] headers, byte[] body) {
                try {
                    String result = new String(body);
                    Log.d(TAG, "StudentList_res" + result);
                    JSONObject json = new JSONObject(result);
                    String status = json.getString("status");
                    if (status.equals("1")) {
                        List<Children> childrens = MainApplication.getInstance().getParser().getChildren(json.getJSONArray("result").toString());
                        for (int i1 = 0; i1 < childrens.size(); i1++) {
                            String childId = childrens.get(i1).getChildId();
                            // A null `sorder` becomes 0, and a non-numeric one throws into the
                            // catch, so rows inserted before it are kept.
                            int sorder = 0;
                            if (childrens.get(i1).getSorder() != null) {
                                sorder = Integer.parseInt(childrens.get(i1).getSorder());
                            }
                            String fname = childrens.get(i1).getFname();
                            String sname = childrens.get(i1).getSname();
                            String mname = childrens.get(i1).getMname();
                            // A missing trip type is stored as "0".
                            String tripType = "0";
                            if (childrens.get(i1).getTripType() != null) {
                                tripType = childrens.get(i1).getTripType();
                            }

                            databaseHandler.insertStudentData(childId, sorder, fname, mname, sname, tripType);
                        }
                    } else if (status.equals("0")) {
                        // With status "0" the server's `error` text is only logged; the user sees
                        // the generic message.
                        String error = json.getString("error");
                        Log.w("Login_Error", error + "");
                        StaticData.showErrorToast(LoginActivity.this, LoginActivity.this.getString(R.string.error_message));
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    StaticData.showErrorToast(LoginActivity.this, LoginActivity.this.getString(R.string.error_message));
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] body, Throwable throwable) {
                Log.d(TAG, "onFailure :: " + throwable.getLocalizedMessage());
                StaticData.showErrorToast(LoginActivity.this, LoginActivity.this.getString(R.string.error_message));
            }

            // `onFinish` runs after both success and failure, so `HomeActivity` opens either way
            // once the delay has passed.
            @Override
            public void onFinish() {
                // once the request is done, redirect the user to home activity after the loading delay
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        showLoading(true);
                        // The new-task and clear-task flags remove this activity and anything
                        // below it from the back stack.
                        startActivity(new Intent(LoginActivity.this, HomeActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                    }
                }, StaticData.API_STUDENT_LIST_LODING_TIME * 1000);

            }

        });
    }

    // init driver information

    private void initData() {
        try {
            SharedPreferences.Editor editor = sp.edit();
            String date = dateFormat.format(new Date());
            // On a new day three trip-state keys are removed and today's date is stored; with no
            // stored date only the date is written. Same-day launches keep everything.
            String pre_date = sp.getString(getResources().getString(R.string.pre_date), null);
            if (pre_date != null) {
                if (pre_date.equals(date)) {
                    Log.d(TAG, "MATCH");
                } else {
                    Log.d(TAG, "No MATCH");
                    editor.remove(getResources().getString(R.string.pre_didType1));
                    editor.remove(getResources().getString(R.string.pre_didType2));
                    editor.remove(getResources().getString(R.string.pre_currnt_trip_type));
                    editor.putString(getResources().getString(R.string.pre_date), date);
                    editor.commit();
                }
            } else {

                editor.putString(getResources().getString(R.string.pre_date), date);
                editor.commit();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Fallback strings stand in when a key is missing, and `uId` falls back to "undefined".
        String uId = sp.getString(getResources().getString(R.string.pre_uid), "undefined");
        String driverName = sp.getString(getResources().getString(R.string.driverName), "driverName");
        String driverPhoneNumber = sp.getString(getResources().getString(R.string.driverPhoneNumber), "driverPhoneNumber");
        String schoolName = sp.getString(getResources().getString(R.string.schoolName), "schoolName");
        String speedLimit = sp.getString(getResources().getString(R.string.speedLimit), "0");
        MainApplication.getInstance().setDriverDeviceId(uId);
        MainApplication.getInstance().setDriverName(driverName);
        MainApplication.getInstance().setPhoneNumber(driverPhoneNumber);
        MainApplication.getInstance().setSchoolName(schoolName);
        MainApplication.getInstance().setSpeedLimit(speedLimit);
        // No clear flags here, so `finish()` is what removes this activity from the back stack.
        startActivity(new Intent(this, HomeActivity.class));
        finish();
    }

    // first time set default value
    private void setFirstTimeSetData() {
        // Reset to true on every creation of this activity.
        appPref.setValue("PREF_TRIP_SESSION_FIRST_TIME", true);
        // Flips on each creation: an absent value reads as false, so the first launch stores true,
        // the next stores false, and so on.
        boolean b = appPref.getValue("LUNCH_FIRSTTIME", false);
        if (b) {
            appPref.setValue("LUNCH_FIRSTTIME", false);
        } else {
            appPref.setValue("LUNCH_FIRSTTIME", true);
        }
    }

    private boolean checkPermissions() {
        int result;
        List<String> listPermissionsNeeded = new ArrayList<>();
        for (String p : permissions) {
            // from Android 13 on, the storage permissions are never granted to this app
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                    && (p.equals(Manifest.permission.READ_EXTERNAL_STORAGE) || p.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE))) {
                continue;
            }
            // Uses the application context, which gives the same grant state as the activity.
            result = ContextCompat.checkSelfPermission(getApplicationContext(), p);
            if (result != PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeeded.add(p);
            }
        }

        if (!listPermissionsNeeded.isEmpty()) {
            // Returns false as soon as the request is made; the answer arrives later under request
            // code 123.
            ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), 123);
            return false;
        }

        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {

            case 123:
                // An empty result array counts as denied, and any single denial clears the flag
                // for all.
                boolean granted = grantResults.length > 0;
                for (int grantResult : grantResults) {
                    granted &= grantResult == PackageManager.PERMISSION_GRANTED;
                }
                if (granted) {
                    // Retries the same login step once every requested permission is granted.
                    doLoginTask();
                }
                break;
            default:
                break;
        }
    }

    private void doPremmisionDailog() {
        AlertDialog.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Material light alert theme on API 21 and above, the default theme below that.
            builder = new AlertDialog.Builder(LoginActivity.this, android.R.style.Theme_Material_Light_Dialog_Alert);
        } else {
            builder = new AlertDialog.Builder(LoginActivity.this);
        }
        builder.setTitle(getString(R.string.access_permission))
                .setMessage(getString(R.string.permissions))
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }

    @Override
    protected void onResume() {
        // A missing stored version reads as "1.0"; any case-insensitive mismatch with the
        // installed version calls `doUpdateApp` on every resume.
        String vBuild = appPref.getValue("PRRF_APPLICATION_VERSION", "1.0");
        String pBuild = StaticData.getApplicationCurrentVersion(this);
        if (!vBuild.equalsIgnoreCase(pBuild)) {
            MainApplication.getInstance().doUpdateApp(this);
        }
        super.onResume();
    }

    //  -------------------------- Firebase OTP code start here  --------------------------

    private void sendOTPFirebase(String phone) {
        // Adds the plus for E.164 form, so "919876543210" becomes "+919876543210".
        phone = "+" + phone;
        Log.w(TAG, "sendOTPFirebase: " + phone);
        // Shown only if hidden, since `getDriverInfo` dismissed it before calling here.
        if (pDialog != null && !pDialog.isShowing())
            pDialog.show();

        // Results arrive through `mCallBack`: `onCodeSent`, `onVerificationCompleted` or
        // `onVerificationFailed`, within the 60-second timeout.
        PhoneAuthProvider.verifyPhoneNumber(
            PhoneAuthOptions.newBuilder(mAuth)
                .setPhoneNumber(phone)
                .setTimeout(60L, TimeUnit.SECONDS)
                .setActivity(this)
                .setCallbacks(mCallBack)
                .build());
    }

    private void signInWithCredential(PhoneAuthCredential credential) {
        mAuth.signInWithCredential(credential)
            .addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                @Override
                public void onComplete(@NonNull Task<AuthResult> task) {
                    // Success goes on to `saveDriver`; failure leaves the field in OTP mode so
                    // another code can be tried.
                    if (task.isSuccessful()) {
                        Log.w(TAG, "onComplete: signInWithCredential");
                        pDialog.dismiss();
                        saveDriver();
                    } else {
                        pDialog.dismiss();
                        Log.w(TAG, "onComplete FAIL: " + task.getException().getMessage());
                        Toast.makeText(LoginActivity.this, getString(R.string.otp_not_match), Toast.LENGTH_LONG).show();
                    }
                }
            });
    }

    private void verifyCode(String otp) {
        pDialog.show();
        // The credential pairs the stored `verificationId` with the typed digits.
        PhoneAuthCredential credential = PhoneAuthProvider.getCredential(verificationId, otp);
        signInWithCredential(credential);
        Log.w(TAG, "verifyCode: " + credential);
    }

    private PhoneAuthProvider.OnVerificationStateChangedCallbacks mCallBack =
        new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {

            @Override
            public void onCodeSent(String s, PhoneAuthProvider.ForceResendingToken forceResendingToken) {
                super.onCodeSent(s, forceResendingToken);
                if (pDialog != null && pDialog.isShowing()) pDialog.dismiss();
                // Kept for `verifyCode`, which runs when the user submits the code.
                verificationId = s;
                Log.w(TAG, "onCodeSent: " + verificationId);
                viewMode = OTP_MODE;
                changeOTPView();
            }

            @Override
            public void onVerificationCompleted(PhoneAuthCredential phoneAuthCredential) {
                // With instant verification there may be no SMS code, so null is allowed here;
                // sign-in proceeds without the user typing anything.
                String code = phoneAuthCredential.getSmsCode();
                Log.w(TAG, "onVerificationCompleted 1: ");
                if (pDialog != null && pDialog.isShowing()) pDialog.dismiss();
                if (code != null) {
                    Log.w(TAG, "onVerificationCompleted 2: code received");
                }
                signInWithCredential(phoneAuthCredential);
            }

            @Override
            public void onVerificationFailed(FirebaseException e) {
                // The view stays in driver mode after a failure, and `getDriverInfo` has already
                // enabled the button again.
                if (pDialog.isShowing()) {
                    pDialog.dismiss();
                }
                Log.w(TAG, "onVerificationFailed: ", e);
                StaticData.showErrorToast(LoginActivity.this, getString(R.string.error_message));
            }
        };

    //  -------------------------- Firebase OTP code end here  --------------------------

}
