package util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

/**
 * 界面相关的公用方法
 */
public class ViewUtil {

	/**
	 * The caller casts the result to the view's type.
	 */
	public static View findViewById(Activity activity, int id) {
		return activity.findViewById(id);
	}

	public static void finish(Activity activity) {
		activity.finish();
	}

	/**
	 * A context that is not an Activity (e.g. the application) needs FLAG_ACTIVITY_NEW_TASK, so it
	 * is added there.
	 */
	public static void startActivity(Context context, Intent intent) {
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}
}
