// Stand-in for the Toasty library (es.dmoral.toasty), written for this app: only the calls the app makes.
package es.dmoral.toasty;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

public final class Toasty {

    private static final int ERROR_COLOR = Color.parseColor("#D50000");
    private static final int SUCCESS_COLOR = Color.parseColor("#388E3C");
    private static final int INFO_COLOR = Color.parseColor("#1976D2");
    private static final int WARNING_COLOR = Color.parseColor("#F57C00");

    private static volatile Typeface sTypeface;

    private Toasty() {
    }

    public static Toast error(Context context, CharSequence message, int duration) {
        // Without withIcon no icon is shown here, unlike Toasty, whose three-argument error call
        // shows its error icon by default.
        return error(context, message, duration, false);
    }

    public static Toast error(Context context, CharSequence message, int duration, boolean withIcon) {
        Drawable icon = withIcon ? context.getDrawable(android.R.drawable.ic_dialog_alert) : null;
        return make(context, message, duration, ERROR_COLOR, icon);
    }

    /**
     * Success, info and warning never carry an icon in this stub, while Toasty's three-argument
     * calls show the type's icon by default.
     */
    public static Toast success(Context context, CharSequence message, int duration) {
        return make(context, message, duration, SUCCESS_COLOR, null);
    }

    public static Toast info(Context context, CharSequence message, int duration) {
        return make(context, message, duration, INFO_COLOR, null);
    }

    public static Toast warning(Context context, CharSequence message, int duration) {
        return make(context, message, duration, WARNING_COLOR, null);
    }

    private static Toast make(Context context, CharSequence message, int duration, int color, Drawable icon) {
        // makeText first, so the toast carries its text as a plain one would
        Toast toast = Toast.makeText(context, message, duration);

        TextView view = new TextView(context);
        view.setText(message);
        view.setTextColor(Color.WHITE);
        view.setGravity(Gravity.CENTER_VERTICAL);
        Typeface typeface = sTypeface;
        if (typeface != null) {
            view.setTypeface(typeface);
        }
        GradientDrawable background = new GradientDrawable();
        background.setColor(color);
        background.setCornerRadius(dp(context, 24));
        view.setBackground(background);
        int horizontal = dp(context, 24);
        int vertical = dp(context, 12);
        view.setPadding(horizontal, vertical, horizontal, vertical);
        if (icon != null) {
            icon = icon.mutate();
            icon.setTint(Color.WHITE);
            view.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
            view.setCompoundDrawablePadding(dp(context, 8));
        }

        toast.setView(view);
        return toast;
    }

    private static int dp(Context context, int value) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                context.getResources().getDisplayMetrics()));
    }

    public static final class Config {

        private Typeface typeface;

        private Config() {
            typeface = sTypeface;
        }

        public static Config getInstance() {
            return new Config();
        }

        public Config setToastTypeface(Typeface typeface) {
            this.typeface = typeface;
            return this;
        }

        public void apply() {
            sTypeface = typeface;
        }
    }
}
