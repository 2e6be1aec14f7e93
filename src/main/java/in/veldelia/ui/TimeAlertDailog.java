/*
 * Shows a full-width dialog with no title bar whose title and message come from string resources.
 * Because it cannot be cancelled, only the Okay button, handled in onClick, closes it.
 */
package in.veldelia.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import in.veldelia.R;

public class TimeAlertDailog extends Dialog implements View.OnClickListener {
    private Context context;

    public TimeAlertDailog(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, which would otherwise reject
        // the request.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.item_time_alert_dialog);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Back presses and touches outside the dialog are ignored, which leaves btnOkay as the
        // only way to close it.
        setCancelable(false);

        findViewById(R.id.btnOkay).setOnClickListener(this);

        TextView tvTitle = findViewById(R.id.tvTitle);
        TextView tvDescription = findViewById(R.id.tvDescription);
        tvDescription.setText(context.getString(R.string.time_detail_message));
        tvTitle.setText(context.getString(R.string.time_alert_title));
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btnOkay) {
            dismiss();
        }
    }
}
