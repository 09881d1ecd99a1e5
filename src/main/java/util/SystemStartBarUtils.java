package util;

import android.content.Context;

/**
 * 状态栏
 */
public class SystemStartBarUtils {

	/**
	 * The size in px of a system dimension such as "status_bar_height", or 0 when the system has
	 * none by that name.
	 */
	public static int getSystemComponentDimen(Context context, String dimenName) {
		int resourceId = context.getResources().getIdentifier(dimenName, "dimen", "android");
		if (resourceId > 0) {
			return context.getResources().getDimensionPixelSize(resourceId);
		}
		return 0;
	}
}
