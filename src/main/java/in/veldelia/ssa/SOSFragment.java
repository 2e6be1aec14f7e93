/*
 * Shows the SOS contacts for the stored driver's group and sends alerts to them. When the view is
 * created, it reads the saved Driver record and keeps its name, group id and "Number Plate"
 * attribute. It then posts the group id to load the contact list into a SOSAdapter. Breakdown,
 * accident and puncture alerts read the GPS position, text the contact through an SMS gateway and
 * record an SOS event with action 2. A call alert dials the contact once CALL_PHONE is granted and
 * records action 1. Boolean arguments can fire any of these against the first contact as soon as
 * the list loads.
 */
package in.veldelia.ssa;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.colintmiller.simplenosql.NoSQL;
import com.colintmiller.simplenosql.NoSQLEntity;
import com.colintmiller.simplenosql.RetrievalCallback;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import es.dmoral.toasty.Toasty;

import in.veldelia.FontClass.CustomTypefaceSpan;
import in.veldelia.GPSTracker;
import in.veldelia.MainApplication;
import in.veldelia.R;
import in.veldelia.adapter.SOSAdapter;
import in.veldelia.model.Driver;
import in.veldelia.model.OnFragmentInteractionListener;
import in.veldelia.model.User;
import in.veldelia.util.Constants;
import in.veldelia.util.RequestHandler;
import in.veldelia.util.StaticData;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class SOSFragment extends Fragment {

    private String TAG = "SOSFragment";
    private HomeActivity context;

    private RecyclerView rvSos;
    private OnFragmentInteractionListener mListener;
    private ProgressDialog pDialog;
    SpannableStringBuilder spannableSB;
    String reason = "";
    /**
     * Set by the driver retrieval callback and read later by sendAlertSMS to build the message
     * text.
     */
    String DriverName, VehicleNumber;
    String groupId;
    /**
     * lan holds longitude and lat holds latitude; each GPS-based alert overwrites them.
     */
    double lan, lat;
    /**
     * Remembers the contact of the last call attempt, so the permission callback can retry the
     * call with it.
     */
    private User callUser;

    public SOSFragment() {
        // Required empty public constructor
    }


    /**
     * The arguments bundle is empty, so every action flag reads false unless the caller adds
     * "Breakdown", "Call", "Accident" or "Puncture" booleans to it afterwards.
     */
    public static SOSFragment newInstance() {
        SOSFragment fragment = new SOSFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // context is assigned in onAttach, which runs before onCreate, so it is already set here.
        Typeface typeface = Typeface.createFromAsset(context.getAssets() , "fonts/Lohit-Gujarati.ttf");
        Toasty.Config.getInstance().setToastTypeface(typeface).apply();
        pDialog = new ProgressDialog(getActivity());
        spannableSB = new SpannableStringBuilder(getString(R.string.loading));
        String fontPath = "fonts/Lohit-Gujarati.ttf";
        // The span covers the whole loading string, so every progress dialog that uses spannableSB
        // shows it in this font.
        spannableSB.setSpan(new CustomTypefaceSpan(fontPath, typeface), 0, spannableSB.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        pDialog = new ProgressDialog(getActivity());
        pDialog.setCancelable(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_soslist, container, false);
        rvSos = view.findViewById(R.id.listSos);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        rvSos.setLayoutManager(linearLayoutManager);

        // The Driver comes back asynchronously from bucket "bucket", entity "entityId". Only a
        // non-empty result triggers the contact request, so with no stored driver the list stays
        // empty.
        NoSQL.with(context).using(Driver.class)
                .bucketId("bucket")
                .entityId("entityId")
                .retrieve(new RetrievalCallback<Driver>() {
                    @Override
                    public void retrievedResults(List<NoSQLEntity<Driver>> noSQLEntities) {
                        if (noSQLEntities == null) {
                            Log.d(TAG, "noSQLEntities null");
                        } else if (noSQLEntities.size() == 0) {
                            Log.d(TAG, "noSQLEntities size 0");
                        } else {
                            Driver driver = noSQLEntities.get(0).getData();
                            DriverName = driver.getName();
                            groupId = driver.getGroupid();
                            Log.d("groupId", groupId + "");
                            try {
                                // The attributes are a JSON string, and a missing "Number Plate"
                                // key gives "". A parse failure is only logged and leaves
                                // VehicleNumber at its previous value (null at first), and sosList
                                // still runs.
                                JSONObject attributesobj = new JSONObject(driver.getAttributes());
                                VehicleNumber = attributesobj.has("Number Plate") ? attributesobj.getString("Number Plate") : "";
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            sosList(DriverName, VehicleNumber, groupId);
                        }
                    }
                });
        return view;
    }


    /**
     * These parameters shadow the fields of the same names; the adapter receives the parameter
     * values.
     */
    public void sosList(final String DriverName, final String VehicleNumber, String groupId) {
        RequestParams params = new RequestParams();
        params.put("groupid", groupId);
        new RequestHandler().post(Constants.URL_SOSContactDetail, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    String s = new String(responseBody);
                    Log.d(TAG, "res" + s);
                    JSONObject jsonObject = new JSONObject(s);
                    // Status "1" fills the list and "0" shows an error toast. Any other status
                    // leaves the list unset and shows nothing.
                    if (jsonObject.getString("status").equals("1")) {
                        ArrayList<User> sosContactsList = MainApplication.getInstance().getParser().getSOSContact(jsonObject.getJSONArray("result").toString());
                        rvSos.setAdapter(new SOSAdapter(context, sosContactsList, DriverName, VehicleNumber, SOSFragment.this));

                        // The four flag checks are independent. If several flags are set, each one
                        // runs in this order (Breakdown, Call, Accident, Puncture) against the
                        // first contact.
                        if (sosContactsList.size() > 0 && getArguments() != null && getArguments().getBoolean("Breakdown", false)) {
                            User user = sosContactsList.get(0);
                            clickBreakdown(user, reason);
                        }

                        if (sosContactsList.size() > 0 && getArguments() != null && getArguments().getBoolean("Call", false)) {
                            User user = sosContactsList.get(0);
                            clicktxtcall(user);
                        }

                        if (sosContactsList.size() > 0 && getArguments() != null && getArguments().getBoolean("Accident", false)) {
                            User user = sosContactsList.get(0);
                            clickAccident(user, reason);
                        }

                        if (sosContactsList.size() > 0 && getArguments() != null && getArguments().getBoolean("Puncture", false)) {
                            User user = sosContactsList.get(0);
                            clickPuncture(user, reason);
                        }

                    } else if (jsonObject.getString("status").equals("0")) {
                        StaticData.showErrorToast(context, context.getString(R.string.error_message));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    StaticData.showErrorToast(context, context.getString(R.string.error_message));
                }
                pDialog.dismiss();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Log.d(TAG, "onFailure" + error.getLocalizedMessage());
                StaticData.showErrorToast(context, context.getString(R.string.error_message));
                pDialog.dismiss();
            }

            @Override
            public void onStart() {
                // Each request replaces pDialog with a new dialog, and the dismissals in
                // onSuccess, onFailure and onFinish all act on that one.
                pDialog = ProgressDialog.show(context, null, spannableSB, true, false);
            }

            @Override
            public void onFinish() {
                if (pDialog.isShowing())
                    pDialog.dismiss();
            }
        });
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only a HomeActivity host is accepted, because onResume calls setTripType on it and the
        // adapter receives it; any other host throws RuntimeException.
        if (context instanceof HomeActivity) {
            this.context = (HomeActivity) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onResume() {
        getActivity().setTitle(getString(R.string.sos));
        context.setTripType();
        super.onResume();
    }

    /**
     * When location is unavailable, this shows the settings prompt and returns null, and callers
     * treat null as "do nothing".
     */
    public GPSTracker getlocation() {
        GPSTracker gpsTracker = new GPSTracker(context);
        if (!gpsTracker.canGetLocation()) {
            gpsTracker.showSettingsAlert();
            gpsTracker = null;
        }
        return gpsTracker;
    }

    public void clickBreakdown(User user, String reason) {
        GPSTracker gps = getlocation();
        // Without a location, neither the SMS nor the SOS record is sent.
        if (gps != null) {
            lan = gps.getLongitude();
            lat = gps.getLatitude();
            // An empty phone number only skips the SMS; the SOS record with action 2 is still
            // posted.
            if (!user.getPhone().isEmpty()) {
                sendAlertSMS(user.getPhone(), lan, lat, "Break down");
            } else {
                Toasty.error(context, context.getResources().getString(R.string.number_not_available), Toast.LENGTH_SHORT).show();
            }
            doSMS(2, user.getUid());
        }
    }

    public void clicktxtcall(User user) {
        callUser = user;
        // CheckPermission may start a CALL_PHONE request and return false;
        // onRequestPermissionsResult then calls this method again with callUser.
        if (!CheckPermission())
            return;
        if (user.getPhone() != null)
        {
            Intent dialIntent = new Intent(Intent.ACTION_CALL);
            // The URI is "tel:+" followed by the stored number, so a stored "12345" becomes
            // "tel:+12345". ACTION_CALL places the call without a confirmation step.
            dialIntent.setData(Uri.parse("tel:+" + user.getPhone()));
            // If this second check fails, the method returns before doSMS, so no call record is
            // posted.
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            context.startActivity(dialIntent);
        } else {
            Toasty.error(context, context.getResources().getString(R.string.number_not_available), Toast.LENGTH_SHORT).show();
        }
        // The call is recorded as action 1 even when the number was missing and only the toast was
        // shown.
        doSMS(1, user.getUid());
    }

    public void clickAccident(User user, String reason) {
        GPSTracker gps = getlocation();
        if (gps != null) {
            lan = gps.getLongitude();
            lat = gps.getLatitude();
            if (!user.getPhone().isEmpty()) {
                sendAlertSMS(user.getPhone(), lan, lat, "Accident");
            } else {
                Toasty.error(context, context.getResources().getString(R.string.number_not_available), Toast.LENGTH_SHORT).show();
            }
            doSMS(2, user.getUid());
        }
    }

    public void clickPuncture(User user, String reason) {
        GPSTracker gps = getlocation();
        if (gps != null) {
            lan = gps.getLongitude();
            lat = gps.getLatitude();
            if (!user.getPhone().isEmpty()) {
                sendAlertSMS(user.getPhone(), lan, lat, "Puncture");
            } else {
                Toasty.error(context, context.getResources().getString(R.string.number_not_available), Toast.LENGTH_SHORT).show();
            }
            doSMS(2, user.getUid());
        }
    }

    /**
     * Posts an SOS record with the device id, the action code (1 for a call, 2 for an SMS alert),
     * the contact uid and a local timestamp. Status "1" gives no feedback and "0" shows an error
     * toast. Parse errors are only logged.
     */
    public void doSMS(final int action, final String uid) {
        // The pattern uses a 24-hour clock and the device's default locale and time zone.
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        Date date = new Date();
        String dateandtime = df.format(date); // Now
        RequestParams requestParams = new RequestParams();
        requestParams.put("deviceid", MainApplication.getDriverDeviceId());
        requestParams.put("action", action);
        requestParams.put("uid", uid);
        requestParams.put("enterdatetime", dateandtime);
        new RequestHandler().post(Constants.URL_SOSADD, requestParams, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    String res = new String(responseBody);
                    Log.d(TAG, "res : " + res);
                    JSONObject resObj = new JSONObject(res);
                    if (resObj.getString("status").equals("1")) {
                    } else if (resObj.getString("status").equals("0")) {
                        StaticData.showErrorToast(context, context.getString(R.string.error_message));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Log.d(TAG, "onFailure :: " + error.getLocalizedMessage());
                StaticData.showErrorToast(context, context.getString(R.string.error_message));
            }
        });
    }

    /**
     * The parameter order is longitude first, then latitude, matching the lan and lat fields
     * passed by the click handlers.
     */
    public void sendAlertSMS(String mobile, double lan, double lat, String reason) {
        RequestParams params = new RequestParams();
        params.put("user", Constants.SMS_USER);
        params.put("password", Constants.SMS_PASSWORD);
        params.put("sender", "ALERTS");
        // For example, name "A", vehicle "B", lat 23.0, lan 72.5 and reason "Accident" give
        // "Driver Name : A , Bus Number : B , Position : Latitude : 23.0 ,  Longitude : 72.5 ,
        // Reason : Accident".
        params.put("SMSText", "Driver Name : " + DriverName + " , Bus Number : " + VehicleNumber + " , Position : Latitude : " + lat + " ,  Longitude : " + lan + " ,  Reason : " + reason);
        params.put("type", "longsms");
        params.put("GSM", mobile);

        new RequestHandler().post(Constants.URL_OTP_SMS, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    Log.d(TAG, "onSuccess");
                    // The success toast is shown for any successful HTTP response; the response
                    // body is not examined.
                    Toasty.success(context, context.getResources().getString(R.string.messagesent), Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    Toasty.error(context, e.getMessage(), Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
                pDialog.dismiss();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Log.d(TAG, "onFailure :: " + error.getLocalizedMessage());
                StaticData.showErrorToast(context, context.getString(R.string.error_message));
                pDialog.dismiss();
            }

            @Override
            public void onStart() {
                pDialog = ProgressDialog.show(context, null, spannableSB, true, false);
            }

            @Override
            public void onFinish() {
                if (pDialog.isShowing())
                    pDialog.dismiss();
            }
        });
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Request code 3 matches the one CheckPermission uses. Only the first result is checked,
        // because only CALL_PHONE is requested.
        if (requestCode == 3 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && callUser != null) {
            clicktxtcall(callUser);
        }
    }

    /**
     * On API 23 and later, a missing CALL_PHONE starts a runtime request with code 3 and makes
     * this return false, so the call is retried from the callback.
     */
    private boolean CheckPermission() {
        boolean flag = true;
        Set<String> setNeedPermission = new HashSet<String>();
        if (!hasPermission(Manifest.permission.CALL_PHONE))
            setNeedPermission.add(Manifest.permission.CALL_PHONE);
        if (setNeedPermission.isEmpty()) {
            flag = true;
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                requestPermissions(
                        setNeedPermission.toArray(new String[setNeedPermission.size()]),
                        3);
            flag = false;
        }
        return flag;
    }

    private boolean hasPermission(String permission) {
        // Up to API 22, permissions are granted at install time, so they are treated as already
        // held.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1)
            return true;
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

}
