package in.veldelia.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Process-wide wrapper over the "trip_data" preferences file, kept apart from ApplicationPref so
 * that clearing the trip state of a new day leaves these flags alone.
 */
public final class TripPref {
    private static TripPref instance;
    public static final String PREF_NAME = "trip_data";
    private SharedPreferences.Editor edit;
    private static SharedPreferences sharedPreferences;

    private TripPref(Context context) {
        sharedPreferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        edit = sharedPreferences.edit();
    }

    public synchronized static TripPref getInstance(Context context) {
        if (instance == null) {
            instance = new TripPref(context);
        }
        return instance;
    }

    public boolean getValue(String key, boolean defaultValue) {
        return sharedPreferences.getBoolean(key, defaultValue);
    }

    public void setValue(String key, boolean value) {
        edit.putBoolean(key, value).commit();
    }

    public void clear() {
        edit.clear().commit();
    }
}
