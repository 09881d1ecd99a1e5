package views;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.TextView;

import com.alrivio.R;

import java.util.Timer;
import java.util.TimerTask;

public class GTLoadingDialog extends Dialog{
	
	public GTLoadingDialog(Context context) {
		super(context, R.style.loadDialog);
	}
	
	public GTLoadingDialog(Context context, int theme) {
		super(context, R.style.loadDialog);
	}

	protected GTLoadingDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gtdialog_progress_dialog);
		textview_gtdialog_progress_dialog = (TextView) findViewById(R.id.textview_gtdialog_progress_dialog);
		setCanceledOnTouchOutside(true);//点击外部时dialog自动消失
	}
	
	private TextView textview_gtdialog_progress_dialog;


	/**
	 * The view is looked up in onCreate, so call this only after the dialog has been shown. Before
	 * that the field is null.
	 */
	public void setProgress(String text) {
		textview_gtdialog_progress_dialog.setText(text);
	}

	public void dismiss() {
		super.dismiss();
	}

	
	/**
	 * Dismisses the dialog passed in, not necessarily this one, after delayTime ms on the Timer's
	 * own background thread. Each call starts a new Timer, which ends once it has run.
	 */
	public void dismiss(final GTLoadingDialog loadingDialog, long delayTime) {
		final Timer timer = new Timer();
		TimerTask task = new TimerTask() {
			public void run() {
				loadingDialog.dismiss();
				timer.cancel();
			}
		};
		timer.schedule(task, delayTime);
	}

}
