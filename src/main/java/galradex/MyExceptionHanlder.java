/*
 * Uncaught exception handler that turns a crash into a report screen. It formats the throwable
 * with DiposeExUtils, logs its message and starts CatchExceptionActivity with the report and the
 * stored enterActivity tag. It then finishes the context if that context is an Activity and kills
 * the process. A null throwable does nothing.
 */
package galradex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * 捕捉异常处理
 */
public class MyExceptionHanlder implements Thread.UncaughtExceptionHandler {


	private Context mContext  =  null;
	private String  enterActivity = "";

	public MyExceptionHanlder(Context context,String enterActivity){
		this.mContext        = context;
		this.enterActivity   = enterActivity;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		if (ex != null){
			StringBuilder exceptionInfo = DiposeExUtils.uncaughtException(thread, ex);
			Log.i("UncaughtException", String.valueOf(ex.getMessage()));
			Intent intent = new Intent(mContext, CatchExceptionActivity.class);
            intent.putExtra(CatchExceptionActivity.REPORT_CONTENT, exceptionInfo.toString());
			intent.putExtra("enterActivity", enterActivity);
			mContext.startActivity(intent);
			crash(mContext);
		}

	}

	/**
	 * Lets caught exceptions go down the same crash path, tagged with the calling thread.
	 */
	public void uncaughtException(Exception e) {
		uncaughtException(Thread.currentThread(), e);
	}
	/**
	 * 结束当前界面并杀死进程
	 * @param context
	 */
	@SuppressWarnings({ "rawtypes", "unused" })
	private boolean crash(Context context){
        boolean killed = false;
        // Returns false without killing anything when the context is null; otherwise the process
        // is always killed and true is returned.
        if (context == null) {
            killed = false;
        } else{
            if (context instanceof Activity) {
                ((Activity) context).finish();
            }
            android.os.Process.killProcess(android.os.Process.myPid());
            killed = true;
        }
        return killed;
	}
}
