/*
 * Two static helpers: one lowercases text using the root locale, and the other reports whether a
 * view is enabled.
 */
package in.veldelia.util;

import android.view.View;

import java.util.Locale;

public class UtilsMethods {

    public static String allCharacterLowerCase(String text) {
        return text.toLowerCase(Locale.ROOT);
    }

    public static boolean isButtonEnable(View view) {
        return view.isEnabled();
    }
}
