/*
 * Throttles taps with three independent static timestamps, one per check; each check returns true
 * inside its window (1000, 1000 or 2000 ms), and otherwise records the current time and returns
 * false.
 */
package util;

/**
 * 防止快速点击
 */
public class NoDoubleClickUtils {
	private static long lastClickTime;
	private static long lastMidClickTime;

	public static boolean isFastDoubleClick() {
		long time = System.currentTimeMillis();
		long timeD = time - lastClickTime;
		// A rejected tap keeps the old timestamp, so taps 600 ms apart alternate between false and
		// true.
		if (timeD < 1000) {
			return true;
		}
		lastClickTime = time;
		return false;
	}

	public static boolean isMidDoubleClick() {
		long time = System.currentTimeMillis();
		long timeD = time - lastMidClickTime;
		if (timeD < 1000) {
			return true;
		}
		lastMidClickTime = time;
		return false;
	}

	public static boolean isFastLongDoubleClick() {
		long time = System.currentTimeMillis();
		long timeD = time - lastClickLongTime;
		if (timeD < 2000) {
			return true;
		}
		lastClickLongTime = time;
		return false;
	}
	private static long lastClickLongTime;
}
