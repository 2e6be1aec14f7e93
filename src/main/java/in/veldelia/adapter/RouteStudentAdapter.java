/*
 * Holds a route's students and a context, and prepares a non-cancelable progress dialog carrying
 * the loading text. The class is a plain object, not a RecyclerView adapter. Its nested holder
 * only finds the tvSname TextView in a given row view.
 */
package in.veldelia.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import in.veldelia.R;
import in.veldelia.model.Student;

import java.util.ArrayList;

public class RouteStudentAdapter {
    private String TAG = RouteStudentAdapter.class.getSimpleName();
    private ArrayList<Student> students;
    private Context context;
    private ProgressDialog pDialog;


    public RouteStudentAdapter(Context context, ArrayList<Student> routeStudents) {
        this.students = routeStudents;
        this.context = context;

        // The dialog is built with setCancelable(false), so once shown it cannot be dismissed with
        // the back button.
        pDialog = new ProgressDialog(context);
        pDialog.setMessage(context.getResources().getString(R.string.loading));
        pDialog.setCancelable(false);

    }

    public class StudentViewHolder {

        public TextView txtStudentTitle;

        public StudentViewHolder(View view) {
            txtStudentTitle = view.findViewById(R.id.tvSname);

        }
    }


}
