/*
 * Builds the attendance screen for the current day. It reads the current trip type from shared
 * preferences and ApplicationPref, loads students, trips and attendance rows from the local
 * DatabaseHandler, and fills a RecyclerView with a StudentAdapter. The host must be a
 * HomeActivity, stored in onAttach, because onCreate, onCreateView and onResume all use that
 * reference. onCreateView does the database loading inline each time the view is created, while
 * the school name arrives separately through a NoSQL retrieval callback. Attendance rows reach the
 * adapter only after getFilterData splits them by the IS_MAIN_TRIP_2 preference.
 */
package in.veldelia.ssa;

import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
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
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.colintmiller.simplenosql.NoSQL;
import com.colintmiller.simplenosql.NoSQLEntity;
import com.colintmiller.simplenosql.RetrievalCallback;

import es.dmoral.toasty.Toasty;

import in.veldelia.DatabaseHandler;
import in.veldelia.FontClass.CustomTypefaceSpan;
import in.veldelia.MainApplication;
import in.veldelia.NetworkManager;
import in.veldelia.R;
import in.veldelia.adapter.StudentAdapter;
import in.veldelia.model.Attendance;
import in.veldelia.model.Driver;
import in.veldelia.model.OnFragmentInteractionListener;
import in.veldelia.model.Student;
import in.veldelia.model.Trip;
import in.veldelia.util.ApplicationPref;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class AttandanceFragment extends Fragment {

    /**
     * Loading text built in onCreate, with the Gujarati typeface span covering its whole length.
     */
    SpannableStringBuilder spannableSB;
    private String TAG = "AttandanceFragment";
    public RecyclerView rvStudent;
    public StudentAdapter adapter;
    /**
     * The host activity, set in onAttach before onCreate runs; onCreate reads assets and
     * preferences through it, so it must already be non-null by then.
     */
    private HomeActivity context;
    private OnFragmentInteractionListener mListener;
    private boolean isOnline;
    private ProgressDialog pDialog;
    DatabaseHandler databaseHandler;
    private TextView tvSchoolName;
    private ApplicationPref appPref;
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    NetworkManager networkManager;

    /**
     * Creates the fragment with an empty arguments Bundle; nothing is read back from it in this
     * class.
     */
    public static AttandanceFragment newInstance() {
        AttandanceFragment fragment = new AttandanceFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        databaseHandler = MainApplication.getDatabaseAdapter();
        appPref = ApplicationPref.getInstance(context);
        Typeface typeface = Typeface.createFromAsset(context.getAssets(), "fonts/Lohit-Gujarati.ttf");
        // Toasty's config is a shared singleton, so this typeface applies to every Toasty toast
        // shown afterwards, not just this screen's.
        Toasty.Config.getInstance().setToastTypeface(typeface).apply();
        pDialog = new ProgressDialog(getActivity());
        spannableSB = new SpannableStringBuilder(getString(R.string.loading));
        CustomTypefaceSpan ffontSpan=new CustomTypefaceSpan("fonts/Lohit-Gujarati.ttf",typeface);
        spannableSB.setSpan(ffontSpan, 0, spannableSB.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        pDialog = new ProgressDialog(getActivity());
        // The dialog cannot be dismissed by the user, so any code that shows it must also dismiss
        // it.
        pDialog.setCancelable(false);
    }


    @Override
    public void onResume() {
        // Sets the title again on each resume, so the attendance heading comes back when returning
        // to this fragment.
        getActivity().setTitle(getString(R.string.attendance));
        context.setTripType();
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_attandance, container, false);
        rvStudent = view.findViewById(R.id.rv_student_list);
        LinearLayoutManager manager = new LinearLayoutManager(context);
        rvStudent.setLayoutManager(manager);

        TextView tvDate = view.findViewById(R.id.trip_date);
        tvSchoolName = view.findViewById(R.id.schoolName);
        // Current trip type from the driver preference file, or 0 when nothing has been stored; it
        // is passed to StudentAdapter and is separate from the ApplicationPref trip values read
        // further down.
        int tripType = context.getSharedPreferences(context.getResources().getString(R.string.driver_preference), Context.MODE_PRIVATE).getInt(context.getResources().getString(R.string.pre_currnt_trip_type), 0);
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        String tripDate = dateFormat.format(new Date());

        SimpleDateFormat displayDateFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
        String displayDate = displayDateFormat.format(new Date());

        tvDate.setText(displayDate);

        // The school name is filled in from the callback, not inline: the first stored Driver
        // entity supplies it, and a null or empty result only logs, leaving the header text as the
        // layout set it.
        NoSQL.with(context)
                .using(Driver.class)
                .bucketId("bucket")
                .entityId("entityId")
                .retrieve(new RetrievalCallback<Driver>() {
                    @Override
                    public void retrievedResults(List<NoSQLEntity<Driver>> noSQLEntities) {
                        if (noSQLEntities == null) {
                            Log.d(TAG, "noSQLEntities null");
                        } else if (noSQLEntities.size() <= 0) {
                            Log.d(TAG, "noSQLEntities size 0");
                        } else {
                            NoSQLEntity<Driver> entity = noSQLEntities.get(0);
                            Driver driver = entity.getData();
                            String schoolName = driver.getSchoolName();
                            tvSchoolName.setText(schoolName);
                        }
                    }
                });


        // Each cursor is walked row by row and closed after the loop; a null cursor yields an
        // empty list instead of an error.
        ArrayList<Student> studentArrayList = new ArrayList<>();
        Cursor cursor = databaseHandler.getAllData();
        if (cursor != null) {
            while (cursor.moveToNext()) {
                Student student = new Student();
                student.setFname(cursor.getString(cursor.getColumnIndex("fname")));
                student.setMname(cursor.getString(cursor.getColumnIndex("mname")));
                student.setSname(cursor.getString(cursor.getColumnIndex("sname")));
                student.setChildId(cursor.getString(cursor.getColumnIndex("child_id")));
                student.setTripType(cursor.getString(cursor.getColumnIndex("trip_type")));
                studentArrayList.add(student);
            }
            cursor.close();
        }

        ArrayList<Trip> tArrayList = new ArrayList<>();
        Cursor c = databaseHandler.getAllTrip();
        if (c != null) {
            while (c.moveToNext()) {
                Trip trip = new Trip();
                trip.setStartDate(c.getString(c.getColumnIndex("start_date")));
                trip.setEndDate(c.getString(c.getColumnIndex("end_date")));
                trip.setStatus(c.getInt(c.getColumnIndex("status")));
                trip.setType(c.getInt(c.getColumnIndex("type")));
                trip.setTrip_type(c.getString(c.getColumnIndex("trip_type")));
                tArrayList.add(trip);
            }
            c.close();
        }

        // PREF_TRIP_TYPE defaults to 101. The value 101 maps to 1 and any other value maps to 2;
        // for example, a stored 102 gives TRIP_TYPE_i = 2.
        int TRIP_TYPE_VALUE = appPref.getValue("PREF_TRIP_TYPE", 101);
        String TRIP_TYPE = appPref.getValue("TRIP_TYPE", "2");
        // Starts at 1 so that an empty attendance list, where the loop below never runs, still
        // selects trip type 1.
        int TRIP_TP = 1;
        int TRIP_TYPE_i;
        if (TRIP_TYPE_VALUE == 101)
            TRIP_TYPE_i = 1;
        else
            TRIP_TYPE_i = 2;


        // Normalises TRIP_TYPE to exactly "1" or "2", with anything other than "1" (such as "3")
        // becoming "2", so the Integer.parseInt call that follows cannot throw.
        TRIP_TYPE = TRIP_TYPE.equalsIgnoreCase("1") ? "1" : "2";

        // Hands both normalised trip values to the database handler before the attendance rows are
        // read.
        databaseHandler.triptype(TRIP_TYPE_i, Integer.parseInt(TRIP_TYPE));

        // Attendance rows carry both an integer ttype and a string trip_type; the first decides
        // TRIP_TP below, the second decides getFilterData.
        Cursor cursor1 = databaseHandler.getAttendanceStudentList();
        ArrayList<Attendance> aArrayList = new ArrayList<>();
        if (cursor1 != null) {
            while (cursor1.moveToNext()) {
                Attendance attendance = new Attendance();
                attendance.setFname(cursor1.getString(cursor1.getColumnIndex("fname")));
                attendance.setMname(cursor1.getString(cursor1.getColumnIndex("mname")));
                attendance.setSname(cursor1.getString(cursor1.getColumnIndex("sname")));
                attendance.setaDate(cursor1.getString(cursor1.getColumnIndex("adate")));
                attendance.setDevicestudentid(cursor1.getString(cursor1.getColumnIndex("child_id")));
                attendance.setTtype(cursor1.getInt(cursor1.getColumnIndex("ttype")));
                attendance.setDtaid(cursor1.getInt(cursor1.getColumnIndex("dtaid")));
                attendance.setAttendance(cursor1.getInt(cursor1.getColumnIndex("attendance")));
                attendance.setTripCount(cursor1.getInt(cursor1.getColumnIndex("trip_count")));
                attendance.setTrip_type(cursor1.getString(cursor1.getColumnIndex("trip_type")));
                aArrayList.add(attendance);
            }
            cursor1.close();
        }

        // Trip type 2 wins as soon as any attendance entry uses it
        for (Attendance at : aArrayList) {
            if (at.getTtype() == 2) {
                TRIP_TP = 2;
                break;
            } else
                TRIP_TP = 1;
        }

        // Keeps only entries of the chosen trip type whose adate equals today's yyyy-MM-dd string;
        // for example, with TRIP_TP 2, a type-2 row dated the day before is dropped.
        ArrayList<Attendance> todayAttendanceList = new ArrayList<>();
        for (Attendance at : aArrayList) {
            if (at.getTtype() == TRIP_TP && at.getaDate().equals(tripDate)) {
                todayAttendanceList.add(at);
            }
        }

        ArrayList<Attendance> tripFilteredDataList = new ArrayList<>();
        // The adapter receives the list returned by getFilterData, which is the same
        // tripFilteredDataList object passed in, now holding the entries kept by the
        // IS_MAIN_TRIP_2 rule.
        adapter = new StudentAdapter(context, tripType, databaseHandler, getFilterData(aArrayList, tripFilteredDataList));
        rvStudent.setLayoutAnimation(AnimationUtils.loadLayoutAnimation(context, R.anim.layout_animation_fall_down));
        rvStudent.setAdapter(adapter);

        return view;
    }

    /**
     * Clears the target list and refills it from the source. With IS_MAIN_TRIP_2 set, only entries
     * whose trip_type is "2" (case-insensitively) are kept; otherwise every entry except those is
     * kept. Each entry needs a non-null trip_type, and the preference is re-read for every entry.
     * Example: trip types 1, 2 and 2 give two entries when the flag is true and one when it is
     * false.
     */
    private ArrayList<Attendance> getFilterData(ArrayList<Attendance> originalStudListToFilter, ArrayList<Attendance> tripFilteredDataList) {
        tripFilteredDataList.clear();
        for (Attendance a :
                originalStudListToFilter) {
            if (appPref.getValue("IS_MAIN_TRIP_2", false)) {
                if (a.getTrip_type().equalsIgnoreCase("2")) {
                    tripFilteredDataList.add(a);
                }
            } else {
                if (!a.getTrip_type().equalsIgnoreCase("2")) {
                    tripFilteredDataList.add(a);
                }
            }
        }
        Log.d("tripFilteredDataList ", "size :: "+tripFilteredDataList.size());
        return tripFilteredDataList;
    }


    /**
     * Forwards the uri only when a listener is set; with mListener null the call does nothing.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only a HomeActivity host is accepted; any other context throws at attach time, before
        // onCreate can use the reference.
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
        // Only the listener reference is dropped on detach; the HomeActivity reference in context
        // is kept.
        mListener = null;
    }

}
