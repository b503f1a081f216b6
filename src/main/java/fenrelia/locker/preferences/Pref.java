/*
 * Wraps the app's default SharedPreferences in static helpers. Numeric reads go through getNumber,
 * which accepts a value stored as any Number or as a numeric String. So a key written by a list
 * preference reads the same way as one written by set or setLong. Writes use apply, which shows in
 * memory at once and reaches disk later.
 */
package fenrelia.locker.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Reads and writes of the default SharedPreferences. Numbers kept as Strings, as list
 * preferences keep them, read as numbers.
 */
public class Pref {
    public static final String KEY_AVERAGECOLOR = "averageColor";
    public static final String KEY_VIBRANT_LIGHT_COLOR = "vibrantLightColor";
    public static final int DEF_VIBRANT_LIGHT_COLOR = 0xff5c9ded;
    public static final String KEY_NEXT_ALARM = "showNextAlarm";
    public static final String KEY_SHOW_EVENTS = "showNextEvent";
    public static final String KEY_UNLOCKED_ONCE = "unlockedOnce";

    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * The stored number, whether kept as a number or as a String; def when missing or not a number.
     */
    private static long getNumber(Context context, String key, long def) {
        // Reading through getAll avoids the ClassCastException that getInt or getLong throw when
        // the stored type differs. For example, " 15 " reads as 15 and "abc" as def.
        Object value = prefs(context).getAll().get(key);
        if (value instanceof Number)
            return ((Number) value).longValue();
        if (value instanceof String) {
            try {
                return Long.parseLong(((String) value).trim());
            } catch (NumberFormatException e) {
                return def;
            }
        }
        return def;
    }

    public static boolean getBoolean(Context context, String key, boolean def) {
        return prefs(context).getBoolean(key, def);
    }

    public static int getInt(Context context, String key, int def) {
        // Narrowing keeps the low 32 bits, so a colour such as 0xff5c9ded stored by set comes back
        // as the same negative int.
        return (int) getNumber(context, key, def);
    }

    public static int get(Context context, String key, int def) {
        return getInt(context, key, def);
    }

    public static long getLong(Context context, String key, long def) {
        return getNumber(context, key, def);
    }

    public static void setLong(Context context, String key, long value) {
        prefs(context).edit().putLong(key, value).apply();
    }

    public static void set(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    public static void set(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }
}
