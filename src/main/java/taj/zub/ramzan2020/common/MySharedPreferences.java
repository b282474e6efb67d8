/*
 * Wraps one private SharedPreferences file with typed static getters and setters. Each call looks
 * the file up again from the given Context, and each setter writes a single key.
 */
package taj.zub.ramzan2020.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads and writes the app's values in one preferences file. Key names are listed in
 * SharedPrefNames.
 */
public class MySharedPreferences {

    /**
     * Every key shares this one file. A key stored as one type must be read back with that type's
     * getter, because the Android preferences API throws ClassCastException otherwise.
     */
    private static final String PREFERENCES_NAME = "ramzan_preferences";

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public static String getStringValue(Context context, String key, String defaultValue) {
        return getPreferences(context).getString(key, defaultValue);
    }

    public static void setStringValue(Context context, String key, String value) {
        // apply() changes the in-memory copy at once and writes to disk in the background, so a
        // read right after the set already sees the new value.
        getPreferences(context).edit().putString(key, value).apply();
    }

    public static int getIntegerValue(Context context, String key, int defaultValue) {
        return getPreferences(context).getInt(key, defaultValue);
    }

    public static void setIntegerValue(Context context, String key, int value) {
        getPreferences(context).edit().putInt(key, value).apply();
    }

    public static boolean getBooleanValue(Context context, String key, boolean defaultValue) {
        return getPreferences(context).getBoolean(key, defaultValue);
    }

    public static void setBooleanValue(Context context, String key, boolean value) {
        getPreferences(context).edit().putBoolean(key, value).apply();
    }
}
