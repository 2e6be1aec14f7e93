/*
 * Lists emergency contacts, each row showing a name, a call button and three SMS buttons for
 * accident, puncture and breakdown. The view holder is the click listener for all four buttons. It
 * routes each tap to the owning SOSFragment together with the row's User, so the fragment performs
 * the actual call or message. The constructor sets the app-wide Toasty typeface and builds a
 * progress dialog. Binding labels the SMS buttons with localized strings and picks a font from the
 * language read when the adapter was created.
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
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import es.dmoral.toasty.Toasty;

import in.veldelia.FontClass.CustomTypefaceSpan;
import in.veldelia.MainApplication;
import in.veldelia.R;
import in.veldelia.model.User;
import in.veldelia.ssa.SOSFragment;

import java.util.ArrayList;

public class SOSAdapter extends RecyclerView.Adapter<SOSAdapter.MyViewHolder> {
    private String TAG = SOSAdapter.class.getSimpleName();
    private Context context;
    public ArrayList<User> userList;
    String driverName, vahicleNumber;
    SOSFragment sosFragment;
    /**
     * The language is read once at construction, so a later language change only shows up in fonts
     * after a new adapter is built.
     */
    private String language = MainApplication.getLang();
    Typeface typeface;
    private ProgressDialog pDialog;
    double lat, lan;
    SpannableStringBuilder spannableSB;

    public SOSAdapter(Context context, ArrayList<User> userList, String driverName, String vahicleNumber, SOSFragment sosFragment) {
        this.context = context;
        this.userList = userList;
        this.driverName = driverName;
        this.vahicleNumber = vahicleNumber;
        this.sosFragment = sosFragment;
        typeface = Typeface.createFromAsset(context.getAssets(), "fonts/Lohit-Gujarati.ttf");
        // Toasty's Config is a global singleton, so applying this typeface affects every later
        // Toasty toast in the app, not only ones raised from this list.
        Toasty.Config.getInstance()
                .setToastTypeface(typeface).apply();
        pDialog = new ProgressDialog(context);
        spannableSB = new SpannableStringBuilder(context.getString(R.string.loading));

        // The span covers the whole loading text, from 0 to its length. Being exclusive at both
        // ends, it does not stretch over text inserted at either edge.
        spannableSB.setSpan(
                new CustomTypefaceSpan("fonts/Lohit-Gujarati.ttf", typeface), 0, spannableSB.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        pDialog = new ProgressDialog(context);
        pDialog.setCancelable(false);

    }

    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView txtName, txtDestination, txtCall, txtSMS, tvSMSAccident, tvSMSPuncture, tvSMSBreakDown;

        public MyViewHolder(View view) {
            super(view);
            tvSMSAccident = view.findViewById(R.id.tvSMSAccident);
            tvSMSPuncture = view.findViewById(R.id.tvSMSPuncture);
            tvSMSBreakDown = view.findViewById(R.id.tvSMSBreakDown);
            txtCall = view.findViewById(R.id.txt_call);
            txtName = view.findViewById(R.id.txtName);

            // One listener instance serves all four buttons, and onClick tells them apart by view
            // id.
            txtCall.setOnClickListener(this);
            tvSMSBreakDown.setOnClickListener(this);
            tvSMSAccident.setOnClickListener(this);
            tvSMSPuncture.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Unmatched ids fall through the switch, so clicks on other views do nothing.
            switch (view.getId()) {
                case R.id.txt_call:
                    // The row is looked up at click time through getAdapterPosition rather than
                    // captured at bind time, so it follows the holder's current position in
                    // userList.
                    User user = userList.get(getAdapterPosition());
                    sosFragment.clicktxtcall(user);
                    break;
                case R.id.tvSMSAccident:
                    User userAccident = userList.get(getAdapterPosition());
                    sosFragment.clickAccident(userAccident, "");
                    break;
                case R.id.tvSMSPuncture:
                    User userPuncture = userList.get(getAdapterPosition());
                    sosFragment.clickPuncture(userPuncture, "");
                    break;
                case R.id.tvSMSBreakDown:
                    User userBreakdown = userList.get(getAdapterPosition());
                    sosFragment.clickBreakdown(userBreakdown, "");
                    break;
            }

        }
    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.sos_listitem, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        final User user = userList.get(position);
        holder.txtName.setText(user.getName());

        // The "SMS\n" prefix puts the word SMS on its own line above the localized label.
        holder.tvSMSAccident.setText("SMS\n" + context.getResources().getString(R.string.accident));
        holder.tvSMSPuncture.setText("SMS\n" + context.getResources().getString(R.string.puncture));
        holder.tvSMSBreakDown.setText("SMS\n" + context.getResources().getString(R.string.breakdown));

        // Only "gu" and "en" change the SMS buttons' typeface; any other language keeps the
        // layout's font. Because the language is fixed for the adapter, recycled holders never mix
        // the two fonts.
        if (language.equals("gu")) {

            // A typeface is loaded from assets on each bind, rather than reusing the field built
            // in the constructor.
            Typeface typeface = Typeface.createFromAsset(context.getAssets(), "fonts/Lohit-Gujarati.ttf");
            holder.tvSMSAccident.setTypeface(typeface);
            holder.tvSMSPuncture.setTypeface(typeface);
            holder.tvSMSBreakDown.setTypeface(typeface);
        } else if (language.equals("en")) {

            Typeface typeface = Typeface.createFromAsset(context.getAssets(), "fonts/OpenSans-Regular.ttf");
            holder.tvSMSAccident.setTypeface(typeface);
            holder.tvSMSPuncture.setTypeface(typeface);
            holder.tvSMSBreakDown.setTypeface(typeface);
        }

    }

    @Override
    public int getItemCount() {
        return userList.size();
    }
}
