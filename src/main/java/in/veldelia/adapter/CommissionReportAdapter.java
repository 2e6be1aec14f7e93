/*
 * Binds commission report rows: a student's name, the attendance text, a commission amount
 * prefixed with the app's currency, and a percentage shown with at most two decimals. Rows are
 * inflated by the RecyclerView through onCreateViewHolder, and onBindViewHolder fills the four
 * TextViews found by the holder. A null list gives zero rows.
 */
package in.veldelia.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import in.veldelia.MainApplication;
import in.veldelia.R;
import in.veldelia.model.Commission;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;

public class CommissionReportAdapter extends RecyclerView.Adapter<CommissionReportAdapter.CommissionViewHolder> {
    private String TAG = CommissionReportAdapter.class.getSimpleName();
    private ArrayList<Commission> commissions;
    private ArrayList<String> selectedStudent;

    public CommissionReportAdapter(ArrayList<Commission> commissions) {
        this.commissions = commissions;
        selectedStudent = new ArrayList<String>();
    }

    @Override
    public CommissionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_commision_report, parent, false);

        return new CommissionViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final CommissionViewHolder holder, final int position) {
        final Commission commission = commissions.get(position);

        holder.tvSname.setText(commission.getFname() + " " + commission.getMname() + " " + commission.getSname());
        holder.tvAttendance.setText(commission.getStudentattendance());
        // getPer() must hold a numeric string; anything else makes Float.parseFloat throw
        // NumberFormatException and fails the bind.
        float inPercentage = Float.parseFloat(commission.getPer());
        // US symbols force '.' as the decimal separator, which the Float.parseFloat on the next
        // line needs; a comma separator from another locale would make that parse fail. Example:
        // 66.6667 formats to "66.67", then parses to 66.67f.
        DecimalFormat decimalFormat = new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.US));

        float twoDigitsF = Float.parseFloat(decimalFormat.format(inPercentage));
        // The leading space separates the amount from whatever precedes it in the layout; the
        // currency comes from the static MainApplication.currency value.
        holder.tvCommission.setText(" " + MainApplication.currency + commission.getCommission());
        // String.valueOf on a float always prints a decimal part, so a whole value such as 50
        // ("50" after formatting) is shown as "50.0".
        holder.tvPer.setText(String.valueOf(twoDigitsF));
    }

    @Override
    public int getItemCount() {
        if (commissions == null)
            return 0;

        return commissions.size();
    }

    public class CommissionViewHolder extends RecyclerView.ViewHolder {

        public TextView tvSname, tvAttendance, tvCommission, tvPer;

        public CommissionViewHolder(View view) {
            super(view);
            tvSname = view.findViewById(R.id.student_name);
            tvCommission = view.findViewById(R.id.attendance_commission);
            tvPer = view.findViewById(R.id.attendance_per);
            tvAttendance = view.findViewById(R.id.attendance_student);
        }
    }
}
