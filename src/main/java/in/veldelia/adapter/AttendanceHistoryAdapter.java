/*
 * Shows a read-only list of students' recorded attendance in a RecyclerView. Each row gets the
 * student's full name, and is colored and check-marked from the attendance string. The view holder
 * disables the checkbox, so the mark can only reflect the data and cannot be toggled by the user.
 * A null student list is shown as an empty list.
 */
package in.veldelia.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import de.hdodenhof.circleimageview.CircleImageView;

import in.veldelia.R;
import in.veldelia.model.Student;

import java.util.ArrayList;

public class AttendanceHistoryAdapter extends RecyclerView.Adapter<AttendanceHistoryAdapter.StudentViewHolder> {
    private String TAG = AttendanceHistoryAdapter.class.getSimpleName();
    private ArrayList<Student> students;
    private ArrayList<String> selectedStudent;

    public AttendanceHistoryAdapter(ArrayList<Student> students) {
        this.students = students;
        selectedStudent = new ArrayList<String>();
    }

    @Override
    public StudentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.student_history_list, parent, false);

        return new StudentViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final StudentViewHolder holder, int position) {
        final Student student = students.get(position);

        // First, middle and last names are joined with single spaces in that order.
        holder.tvSname.setText(student.getFname() + " " + student.getMname() + " " + student.getSname());
        // Selecting the TextView is what lets a marquee-ellipsized name scroll, if the layout sets
        // that up.
        holder.tvSname.setSelected(true);
        // Only the exact string "0" counts as absent (orange, unchecked); any other value, such as
        // "1", shows present (green, checked). Both branches set the color and the check state
        // because recycled holders keep the previous row's state.
        if (student.getAttendance().equals("0")) {
            holder.rlHistoryList.setBackgroundResource(R.color.orange);
            holder.chkStudent.setChecked(false);
        } else {
            holder.rlHistoryList.setBackgroundResource(R.color.green);
            holder.chkStudent.setChecked(true);
        }


    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows instead of an exception in size().
        if (students == null)
            return 0;
        return students.size();
    }

    public class StudentViewHolder extends RecyclerView.ViewHolder {

        public TextView tvSname;
        public CheckBox chkStudent;
        public RelativeLayout rlHistoryList;
        public CircleImageView ivProfileImage;

        public StudentViewHolder(View view) {
            super(view);
            ivProfileImage = view.findViewById(R.id.ivProfileImage);
            tvSname = view.findViewById(R.id.tvSname);
            chkStudent = view.findViewById(R.id.chkStudent);
            // Disabled once per holder, so every bound row stays display-only.
            chkStudent.setEnabled(false);
            rlHistoryList = view.findViewById(R.id.rlHistoryList);
        }
    }
}
