package util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 本地存储
 * All values live in one private SharedPreferences file. Writes use commit, so a value is stored
 * when the put call returns.
 */
public class PreferencesUtils {

	private static final String PREFERENCE_NAME = "alrivio_preferences";

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
	}

	public static boolean putString(Context context, String key, String value) {
		return getPreferences(context).edit().putString(key, value).commit();
	}

	/**
	 * Returns null when the key is absent.
	 */
	public static String getString(Context context, String key) {
		return getString(context, key, null);
	}

	public static String getString(Context context, String key, String defaultValue) {
		return getPreferences(context).getString(key, defaultValue);
	}

	public static boolean putInt(Context context, String key, int value) {
		return getPreferences(context).edit().putInt(key, value).commit();
	}

	public static int getInt(Context context, String key, int defaultValue) {
		return getPreferences(context).getInt(key, defaultValue);
	}

	public static boolean putLong(Context context, String key, long value) {
		return getPreferences(context).edit().putLong(key, value).commit();
	}

	public static long getLong(Context context, String key, long defaultValue) {
		return getPreferences(context).getLong(key, defaultValue);
	}
}
