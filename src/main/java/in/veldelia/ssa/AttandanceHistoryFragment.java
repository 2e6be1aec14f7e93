/*
 * Shows the attendance history for one chosen day, split into home-to-school and school-to-home
 * lists. On view creation it requests today's history, and a date picker limited to today or
 * earlier can request another day; each request clears the three shared student lists first.
 * getHistoryStudent posts the driver device id, date and trip type to the history endpoint, parses
 * the response into students and partitions them by ttype into the two lists behind two
 * RecyclerViews. Two tab-like labels switch which RecyclerView is visible, while a progress dialog
 * covers each request from start to finish.
 */
package in.veldelia.ssa;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import es.dmoral.toasty.Toasty;

import in.veldelia.FontClass.CustomTypefaceSpan;
import in.veldelia.MainApplication;
import in.veldelia.R;
import in.veldelia.adapter.AttendanceHistoryAdapter;
import in.veldelia.model.OnFragmentInteractionListener;
import in.veldelia.model.Student;
import in.veldelia.util.ApplicationPref;
import in.veldelia.util.Constants;
import in.veldelia.util.RequestHandler;
import in.veldelia.util.StaticData;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONObject;

public class AttandanceHistoryFragment extends Fragment implements View.OnClickListener {

    private String TAG = "AttandanceHistoryFragment";
    private RecyclerView rvStudent;
    private OnFragmentInteractionListener mListener;
    /**
     * Set in onAttach to whatever host attaches, before onCreate, which uses it for assets,
     * preferences and the progress dialog.
     */
    private Context context;
    private ProgressDialog pDialog;
    private TextView tvSelecteddate;
    SpannableStringBuilder spannableSB;
    /**
     * Request date as year-month-day without zero padding, written by onCreateView and by the date
     * picker.
     */
    private String Selectdate;

    public static AttandanceHistoryFragment newInstance() {
        AttandanceHistoryFragment fragment = new AttandanceHistoryFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    private LinearLayout llSelectDate;
    private TextView txtGone,tv_homeToschool, tv_schoolTohome;
    private Button btnMoreFilter;
    /**
     * Set only when the host is a HomeActivity that does not implement
     * OnFragmentInteractionListener; otherwise it stays null.
     */
    private HomeActivity mContext;
    private ApplicationPref appPref;
    private RecyclerView rvStudentretrun;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Typeface typeface = Typeface.createFromAsset(context.getAssets(), "fonts/Lohit-Gujarati.ttf");
        Toasty.Config.getInstance().setToastTypeface(typeface).apply();
        appPref = ApplicationPref.getInstance(context);

        spannableSB = new SpannableStringBuilder(getString(R.string.loading));
        CustomTypefaceSpan ffontSpan=new CustomTypefaceSpan("fonts/Lohit-Gujarati.ttf",typeface);
        spannableSB.setSpan(ffontSpan, 0, spannableSB.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Placeholder dialog: each request's onStart replaces it with one shown through
        // ProgressDialog.show, and that later instance is the one that gets dismissed.
        pDialog = new ProgressDialog(context);
        pDialog.setCancelable(false);

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_attandance_history, container, false);
        rvStudent = rootView.findViewById(R.id.rv_student_history_list);
        rvStudentretrun = rootView.findViewById(R.id.rv_student_history_list_retrun);
        llSelectDate = rootView.findViewById(R.id.llSelectDate);
        tvSelecteddate = rootView.findViewById(R.id.tvSelecteddate);
        tv_homeToschool = rootView.findViewById(R.id.tv_homeToschool);
        tv_schoolTohome = rootView.findViewById(R.id.tv_schoolTohome);
        txtGone = rootView.findViewById(R.id.txtGone);

        // Both labels route to onClick, which picks the visible list by view id.
        tv_homeToschool.setOnClickListener(this);
        tv_schoolTohome.setOnClickListener(this);

        LinearLayoutManager manager = new LinearLayoutManager(context);
        rvStudent.setLayoutManager(manager);

        LinearLayoutManager manager1 = new LinearLayoutManager(context);
        rvStudentretrun.setLayoutManager(manager1);


        llSelectDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDate();
            }
        });


        Calendar c = Calendar.getInstance();
        int mDay = c.get(Calendar.DAY_OF_MONTH);
        int mYear = c.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, hence the +1. Day and month are not zero-padded, so day 5
        // of the third month shows as 5/3/<year> and is sent as <year>-3-5.
        int mMonth = c.get(Calendar.MONTH)+1;
        String currentDate = String.valueOf(mDay);
        String currentMonth = String.valueOf(mMonth);
        String currentYear = String.valueOf(mYear);
        tvSelecteddate.setText(currentDate+"/"+currentMonth+"/"+currentYear);
        Selectdate = currentYear+"-"+currentMonth+"-"+currentDate;
        // Clearing here keeps a recreated view from appending to lists filled by an earlier
        // request.
        students.clear();
        homeToSchoolStudents.clear();
        schoolToHomeStudents.clear();
        getHistoryStudent(Selectdate);

        return rootView;
    }

    /**
     * students is replaced on each successful response, but homeToSchoolStudents and
     * schoolToHomeStudents are only appended to. They must be cleared before a new request, or
     * rows from the previous date are repeated.
     */
    ArrayList<Student> students = new ArrayList<>();
    ArrayList<Student> homeToSchoolStudents = new ArrayList<>();
    ArrayList<Student> schoolToHomeStudents = new ArrayList<>();

    @Override
    public void onClick(View v) {
        // Styles the tapped label as selected (green border, white text), greys the other, and
        // shows only its RecyclerView. Both lists keep their adapters, so switching needs no new
        // request; other view ids are ignored.
        switch (v.getId()) {
            case R.id.tv_homeToschool:
                tv_homeToschool.setBackgroundDrawable(getResources().getDrawable(R.drawable.border_green));
                tv_schoolTohome.setBackgroundDrawable(getResources().getDrawable(R.drawable.border_white));
                tv_homeToschool.setTextColor(getResources().getColor(R.color.white));
                tv_schoolTohome.setTextColor(getResources().getColor(R.color.grayDark));
                rvStudent.setVisibility(View.VISIBLE);
                rvStudentretrun.setVisibility(View.GONE);

                break;

            case R.id.tv_schoolTohome:
                tv_homeToschool.setBackgroundDrawable(getResources().getDrawable(R.drawable.border_white));
                tv_schoolTohome.setBackgroundDrawable(getResources().getDrawable(R.drawable.border_green));
                tv_homeToschool.setTextColor(getResources().getColor(R.color.grayDark));
                tv_schoolTohome.setTextColor(getResources().getColor(R.color.white));
                rvStudent.setVisibility(View.GONE);
                rvStudentretrun.setVisibility(View.VISIBLE);
                break;

        }
    }


    /*
     *
     * method for select date
     *
     * */
    private void getDate() {
        // The picker opens on the current date, and setMaxDate below stops later dates from being
        // chosen.
        final Calendar c = Calendar.getInstance();
        int mDay = c.get(Calendar.DAY_OF_MONTH);
        int mMonth = c.get(Calendar.MONTH);
        int mYear = c.get(Calendar.YEAR);
        DatePickerDialog datePickerDialog = new DatePickerDialog(new ContextThemeWrapper(context, android.R.style.Theme_Holo_Light_Dialog_NoActionBar),
                new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year,
                                          int monthOfYear, int dayOfMonth) {

                        // monthOfYear from the picker is zero-based, so +1 gives the calendar
                        // month, in the same unpadded format that onCreateView uses.
                        Selectdate = year+"-"+(monthOfYear+1)+"-"+dayOfMonth;
                        tvSelecteddate.setText(dayOfMonth+"/"+(monthOfYear+1)+"/"+year);
                        students.clear();
                        homeToSchoolStudents.clear();
                        schoolToHomeStudents.clear();
                        getHistoryStudent(Selectdate);
                    }
                }, mYear, mMonth, mDay);
        datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
        datePickerDialog.show();
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        // A host implementing OnFragmentInteractionListener is kept as mListener; otherwise a
        // HomeActivity is accepted as mContext, and any other host throws.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            if (context instanceof HomeActivity) {

                this.mContext = (HomeActivity) context;
            } else {
                throw new RuntimeException(context.toString()
                        + " must implement OnFragmentInteractionListener");

            }
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onResume() {
        // Sets the title again on each resume, so the history heading shows when returning here.
        getActivity().setTitle(getResources().getString(R.string.attendance_history));
        super.onResume();
    }

    private void getHistoryStudent(String date) {
        // A null date only shows an error toast, and no request is sent.
        if (date == null) {
            Toasty.error(context, getString(R.string.first_select_date), Toast.LENGTH_SHORT).show();

        } else {
            RequestParams params = new RequestParams();
            params.put("did", MainApplication.getInstance().getDriverDeviceId());
            params.put("adate", date);
            // trip_type is "2" when IS_MAIN_TRIP_2 is set and "1" otherwise.
            if (appPref.getValue("IS_MAIN_TRIP_2", false))
                params.put("trip_type", "2");
            else
                params.put("trip_type", "1");

            Log.w(TAG, "getHistoryStudent: " + params);
            RequestHandler netCall = new RequestHandler();
            // The handler's callbacks arrive in order: onStart, then onSuccess or onFailure, then
            // onFinish. pDialog is created in onStart, so the dismiss calls in the later callbacks
            // act on that instance.
            netCall.post(Constants.URL_StudentHistory, params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    try {
                        String str = new String(responseBody);
                        Log.w(TAG, "getHistoryStudent : " + str);
                        final JSONObject obj = new JSONObject(str);
                        // Only a status of "1" replaces students and fills the two lists. Any
                        // other status leaves them as they were cleared before the request, so
                        // both adapters below get empty lists and the empty message shows.
                        if (obj.getString("status").equals("1")) {
                            students = MainApplication.getInstance().getParser().getStudents(obj.getJSONArray("result").toString());
                            for (Student s : students){
                                // A ttype of "1" goes to home-to-school; every other value,
                                // including "2", goes to school-to-home.
                                if (s.getTtype().equals("1")){
                                    homeToSchoolStudents.add(s);
                                }else{
                                    schoolToHomeStudents.add(s);
                                }
                            }
                        }
                        // Adapters are rebuilt on every success response, wrapping the same list
                        // objects that were cleared and refilled.
                        rvStudent.setLayoutAnimation(AnimationUtils.loadLayoutAnimation(context, R.anim.layout_animation_fall_down));
                        rvStudent.setAdapter(new AttendanceHistoryAdapter(homeToSchoolStudents));

                        rvStudentretrun.setLayoutAnimation(AnimationUtils.loadLayoutAnimation(context, R.anim.layout_animation_fall_down));
                        rvStudentretrun.setAdapter(new AttendanceHistoryAdapter(schoolToHomeStudents));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The empty message depends on students as a whole, so it hides when either
                    // direction has rows.
                    if (students.size() == 0){
                        txtGone.setVisibility(View.VISIBLE);
                    }else{
                        txtGone.setVisibility(View.GONE);
                    }
                    pDialog.dismiss();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable
                        error) {
                    // On failure no list is refilled, and an error dialog built from the
                    // error_message string is shown.
                    pDialog.dismiss();
                    StaticData.showErrorDailog(context, context.getString(R.string.error_message));
                    Log.d(TAG, "onFailure :: " + error.getLocalizedMessage());
                }

                @Override
                public void onStart() {
                    // Shows a new indeterminate, non-cancelable dialog with the Gujarati-styled
                    // loading text, replacing the reference created in onCreate.
                    pDialog = ProgressDialog.show(context, null, spannableSB, true, false);
                }

                @Override
                public void onFinish() {
                    // The showing check is needed because onSuccess and onFailure each already
                    // dismiss the dialog before onFinish runs.
                    if (pDialog.isShowing())
                        pDialog.dismiss();
                }
            });
        }
    }

    /**
     * Clears the target and refills it. With IS_MAIN_TRIP_2 set, it keeps students whose trip type
     * is "2" case-insensitively; otherwise it keeps every student, unlike getFilterData in
     * AttandanceFragment, which in that case excludes type "2".
     */
    private ArrayList<Student> getFilteredStudents(ArrayList<Student> originalStudListToFilter, ArrayList<Student> tripFilteredDataList) {
        tripFilteredDataList.clear();
        for (Student s :
                originalStudListToFilter) {
            if (appPref.getValue("IS_MAIN_TRIP_2", false)) {
                if (s.getTripType().equalsIgnoreCase("2")) {
                    tripFilteredDataList.add(s);
                }
            } else {
                tripFilteredDataList.add(s);
            }
        }

        return tripFilteredDataList;
    }


}
