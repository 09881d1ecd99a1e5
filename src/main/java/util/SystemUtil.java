package util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * 系统信息
 */
public class SystemUtil {

	/**
	 * The app's versionName, or "" when it is not set or the package lookup fails.
	 */
	public static String getCurrentVersionName(Context context) {
		try {
			String versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			return versionName == null ? "" : versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * The Android release, e.g. "15".
	 */
	public static String getVersion() {
		return Build.VERSION.RELEASE;
	}

	/**
	 * The system's HTTP user agent (property http.agent), or "" when none is set.
	 */
	public static String getUser_Agent() {
		String agent = System.getProperty("http.agent");
		return agent == null ? "" : agent;
	}
}
