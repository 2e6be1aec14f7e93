/*
 * Sets a button's typeface to a font file bundled in the app's assets, whichever of the three
 * constructors the inflater or code uses.
 */
package in.veldelia.FontClass;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

/**
 * A Button drawn in the app's Gujarati font.
 */
public class FontsButton extends AppCompatButton {

    public FontsButton(Context context) {
        super(context);
        init();
    }

    public FontsButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FontsButton(Context context, AttributeSet attrs, int defStyleAttr) {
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
