/*
 * Lets the user mark attendance for a trip by tapping student rows. Each tap toggles the row's
 * Attendance between 0 and 1, repaints it (green and checked for present, orange and unchecked for
 * absent), and writes the new status to DatabaseHandler under the record's Dtaid and today's date.
 * It also stores the status back into the model, so later binds and taps see it. Binding paints
 * rows from that model value. Only trip types 1 and 2 are acted on, and the two are handled the
 * same way.
 */
package in.veldelia.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import es.dmoral.toasty.Toasty;

import in.veldelia.DatabaseHandler;
import in.veldelia.FontClass.CustomTypefaceSpan;
import in.veldelia.R;
import in.veldelia.model.Attendance;
import in.veldelia.model.AttendanceSelected;
import in.veldelia.ssa.AttandanceFragment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class StudentAdapter extends RecyclerView.Adapter<StudentAdapter.StudentViewHolder> {
    private String TAG = StudentAdapter.class.getSimpleName();
    private ArrayList<Attendance> attendances;
    private ArrayList<String> selectedStudent;

    /**
     * Static, so it is shared by every instance and by any code reading StudentAdapter.selected;
     * each constructor replaces it with a new empty list.
     */
    public static ArrayList<AttendanceSelected> selected;
    private int currentTripType;
    private Context context;
    private ProgressDialog pDialog;
    DatabaseHandler databaseHandler;
    private String cDate;
    boolean clicked = true;
    /**
     * Shared by all rows, but each click assigns it before it is read, so no value carries over
     * between taps.
     */
    int attendanceStatus = 0;
    SpannableStringBuilder spannableSB;
    private AttandanceFragment fragment;

    public StudentAdapter(Context context, int currentTripType, DatabaseHandler databaseHandler, ArrayList<Attendance> attendances) {
        this.context = context;
        this.currentTripType = currentTripType;
        this.databaseHandler = databaseHandler;
        this.attendances = attendances;
        selected = new ArrayList<>();
        // The date string is computed once when the adapter is built, so every update from this
        // adapter is written under that same day's "yyyy-MM-dd" string.
        SimpleDateFormat dt = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        this.cDate = dt.format(new Date());

        Typeface typeface = Typeface.createFromAsset(context.getAssets(), "fonts/Lohit-Gujarati.ttf");
        // This changes the global Toasty typeface for all later toasts in the app.
        Toasty.Config.getInstance()
                .setToastTypeface(typeface).apply();

        pDialog = new ProgressDialog(context);

        spannableSB = new SpannableStringBuilder(context.getString(R.string.loading));

        spannableSB.setSpan(
                new CustomTypefaceSpan("fonts/Lohit-Gujarati.ttf", typeface), 0, spannableSB.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Non-cancelable, so the back button cannot dismiss the dialog while it is shown.
        pDialog = new ProgressDialog(context);
        pDialog.setCancelable(false);
    }

    @Override
    public StudentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.single_selection_student, parent, false);
        return new StudentViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final StudentViewHolder studentViewHolder, final int position) {
        final Attendance student = attendances.get(position);

        studentViewHolder.txtStudentTitle.setText(student.getFname() + " " + student.getMname() + " " + student.getSname());
        studentViewHolder.txtStudentTitle.setSelected(true);

        // A fresh listener is attached on every bind, replacing the one a recycled holder had from
        // its previous row.
        studentViewHolder.rlSingleStudentList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggle trace: attendance 0, tap gives green, checked, status 1, database
                // updated, model set to 1. The next tap takes the else branch and reverts to
                // orange, unchecked, 0.
                if (attendances.get(position).getTtype() == 1) {
                    if ((attendances.get(position)).getAttendance() == 0) {
                        studentViewHolder.rlSingleStudentList.setBackgroundColor(context.getResources().getColor(R.color.green));
                        studentViewHolder.chkStudent.setChecked(true);
                        attendanceStatus = 1;
                    } else {
                        studentViewHolder.rlSingleStudentList.setBackgroundColor(context.getResources().getColor(R.color.orange));
                        studentViewHolder.chkStudent.setChecked(false);
                        attendanceStatus = 0;
                    }
                    // The database write comes before the model update, and both use the same
                    // attendanceStatus just chosen above.
                    databaseHandler.updateAttendance(attendanceStatus, student.getDtaid(), cDate);
                    // Updating the model is what makes the next tap toggle back, and what lets a
                    // rebind after scrolling show the new state.
                    student.setAttendance(attendanceStatus);
                } else if (attendances.get(position).getTtype() == 2) {
                    if (attendances.get(position).getAttendance() == 0) {
                        studentViewHolder.rlSingleStudentList.setBackgroundColor(context.getResources().getColor(R.color.green));
                        studentViewHolder.chkStudent.setChecked(true);
                        attendanceStatus = 1;
                    } else {
                        studentViewHolder.rlSingleStudentList.setBackgroundColor(context.getResources().getColor(R.color.orange));
                        studentViewHolder.chkStudent.setChecked(false);
                        attendanceStatus = 0;
                    }
                    databaseHandler.updateAttendance(attendanceStatus, student.getDtaid(), cDate);
                    student.setAttendance(attendanceStatus);
                }
            }

        });
        // Both the color and the check state are set in each branch because recycled holders keep
        // the previous row's look. Rows with any other trip type get neither here.
        if ((attendances.get(position)).getTtype() == 1) {
            if ((attendances.get(position)).getAttendance() == 0) {
                studentViewHolder.rlSingleStudentList.setBackgroundResource(R.color.orange);
                studentViewHolder.chkStudent.setChecked(false);
            } else {
                studentViewHolder.rlSingleStudentList.setBackgroundResource(R.color.green);
                studentViewHolder.chkStudent.setChecked(true);
            }
        } else if ((attendances.get(position)).getTtype() == 2) {
            if ((attendances.get(position)).getAttendance() == 0) {
                studentViewHolder.rlSingleStudentList.setBackgroundResource(R.color.orange);
                studentViewHolder.chkStudent.setChecked(false);
            } else {
                studentViewHolder.rlSingleStudentList.setBackgroundResource(R.color.green);
                studentViewHolder.chkStudent.setChecked(true);
            }
        }
    }

    @Override
    public int getItemCount() {
        return attendances.size();
    }

    public class StudentViewHolder extends RecyclerView.ViewHolder {

        public TextView txtStudentTitle;
        public CheckBox chkStudent;
        public RelativeLayout rlSingleStudentList;

        public StudentViewHolder(View view) {
            super(view);
            // The name view is the tvSname TextView that the bind code selects for scrolling.
            txtStudentTitle = view.findViewById(R.id.tvSname);
            chkStudent = view.findViewById(R.id.chkStudent);
            rlSingleStudentList = view.findViewById(R.id.rlSingleStudentList);
        }
    }
}
