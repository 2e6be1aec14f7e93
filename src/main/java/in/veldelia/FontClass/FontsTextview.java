/*
 * Sets a text view's typeface to a font file bundled in the app's assets, whichever of the three
 * constructors the inflater or code uses.
 */
package in.veldelia.FontClass;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A TextView drawn in the app's Gujarati font.
 */
public class FontsTextview extends AppCompatTextView {

    public FontsTextview(Context context) {
        super(context);
        init();
    }

    public FontsTextview(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FontsTextview(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Every constructor calls this after super, so this font replaces any typeface set by XML
     * attributes or styles. Each call loads the asset file again.
     */
    private void init() {
        setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/Lohit-Gujarati.ttf"));
    }
}
