/*
 * Wraps the private SharedPreferences file named by PREF_NAME behind one process-wide instance.
 * The getValue overloads are picked by the type of the default value, and the setValue overloads
 * each write and commit a single key. The first getInstance call fixes the Context, and later
 * calls return that same instance and ignore their argument.
 */
package in.veldelia.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Set;

public final class ApplicationPref {
    private static ApplicationPref instance;
    public static final String PREF_NAME = "user_data";
    private SharedPreferences.Editor edit;
    /**
     * This field is static but is assigned in the constructor, which getInstance runs only once.
     */
    private static SharedPreferences sharedPreferences;

    private ApplicationPref(Context context) {
        sharedPreferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        // One editor is kept and reused, and each setter puts a single value and commits it
        // straight away.
        edit = sharedPreferences.edit();
    }

    public synchronized static ApplicationPref getInstance(Context context) {
        if (instance == null) {
            instance = new ApplicationPref(context);
        }
        return instance;
    }

    public String getValue(String key, String defaultValue) {
        return sharedPreferences.getString(key, defaultValue);
    }

    public int getValue(String key, int defaultValue) {
        return sharedPreferences.getInt(key, defaultValue);
    }

    public long getValue(String key, long defaultValue) {
        return sharedPreferences.getLong(key, defaultValue);
    }

    public boolean getValue(String key, boolean defaultValue) {
        return sharedPreferences.getBoolean(key, defaultValue);
    }

    public float getValue(String key, float defaultValue) {
        return sharedPreferences.getFloat(key, defaultValue);
    }

    public Set<String> getStringSet(String key,Set<String> defaultValue) {
        return sharedPreferences.getStringSet(key, defaultValue);
    }

    public void setValue(String key, String value) {
        // commit writes to disk synchronously on the calling thread and returns whether it
        // succeeded; that result is not passed back to the caller.
        edit.putString(key, value).commit();
    }

    public void setValue(String key, int value) {
        edit.putInt(key, value).commit();
    }

    public void setValue(String key, long value) {
        edit.putLong(key, value).commit();
    }

    public void setValue(String key, boolean value) {
        edit.putBoolean(key, value).commit();
    }

    public void setValue(String key, float value) {
        edit.putFloat(key, value).commit();
    }

    public void setStringSet(String key, Set<String> value){
        edit.putStringSet(key,value).commit();
    }

    public void clear() {
        // Removes every key in the file, not only the keys this class has set.
        edit.clear().commit();
    }
}
