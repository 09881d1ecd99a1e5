package util;

import android.os.CountDownTimer;

/**
 * 倒计时 (e.g. the "get code" button)
 * Wraps CountDownTimer and forwards its ticks and its end to a TimeUpdate. Must be created on a
 * thread with a Looper (the main thread); the callbacks run there.
 */
public class TimeCount {

	private final CountDownTimer timer;

	public TimeCount(long millisInFuture, long countDownInterval, final TimeUpdate timeUpdate) {
		timer = new CountDownTimer(millisInFuture, countDownInterval) {
			@Override
			public void onTick(long millisUntilFinished) {
				timeUpdate.onTick(millisUntilFinished);
			}

			@Override
			public void onFinish() {
				timeUpdate.onFinish();
			}
		};
	}

	/**
	 * Starting again restarts the countdown from the full time.
	 */
	public void start() {
		timer.start();
	}

	/**
	 * Stops the countdown; onFinish is not called.
	 */
	public void cancel() {
		timer.cancel();
	}

	public interface TimeUpdate {
		void onTick(long millisUntilFinished);

		void onFinish();
	}
}
