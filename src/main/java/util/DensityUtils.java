package util;

import android.content.Context;

/**
 * 单位转换
 */
public class DensityUtils {

	/**
	 * dp to px, rounded: 50 dp at density 3 gives 150 px.
	 */
	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}
}
