package util;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import application.GApplication;

/**
 * 提示信息
 */
public class ToastUtil {

	private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

	/**
	 * Shows a short toast with the application context. Safe from any thread: off the main thread
	 * the toast is posted to the main looper. A null message shows nothing.
	 */
	public static void showMessage(final String message) {
		if (message == null) {
			return;
		}
		if (Looper.myLooper() == Looper.getMainLooper()) {
			show(message);
		} else {
			MAIN_HANDLER.post(new Runnable() {
				@Override
				public void run() {
					show(message);
				}
			});
		}
	}

	private static void show(String message) {
		GApplication application = GApplication.getInstance();
		if (application == null) {
			return;
		}
		Toast.makeText(application, message, Toast.LENGTH_SHORT).show();
	}
}
