package util;

import android.util.Log;

/**
 * 日志输出
 */
public class MLog {

	private static final String TAG = "alrivio";

	/**
	 * A null message is logged as "null".
	 */
	public static void e(String message) {
		Log.e(TAG, String.valueOf(message));
	}
}
