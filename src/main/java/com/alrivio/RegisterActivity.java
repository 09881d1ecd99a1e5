/*
 * Handles sign-up with a phone number: an SMS code is requested only after a chain of checks, and
 * the account is then created from the phone, password and that code. Tapping the get-code button
 * checks the phone-state permission and asks the server whether the number is registered. The
 * handler then starts a background captcha server check, opens the captcha dialog if that check
 * succeeds, and sends the code request with the captcha results. A successful send starts a
 * 60-second TimeCount that locks the get-code button. Text watchers only restyle the form, and
 * registerCommit runs its own checks before submitting.
 */
package com.alrivio;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.text.Editable;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import application.GApplication;

import com.google.gson.Gson;

import geetest.Geetest;
import geetest.GtDialog;

import java.util.Date;

import modle.GeetestClientSucceedModel;
import modle.RegisterModel;
import modle.RegisterModelInterface;
import modle.ShareDataJsonChildInterface;
import modle.ShareDataModelInterface;
import modle.request.RegisterModelRequest;
import modle.request.ShareDataModelRequest;

import org.json.JSONException;
import org.json.JSONObject;

import util.ApiUrl;
import util.ErrorCode;
import util.MLog;
import util.NoDoubleClickUtils;
import util.PreferencesUtils;
import util.TimeCount;
import util.ToastUtil;
import util.ValidationUtil;
import util.ViewUtil;

import views.GTLoadingDialog;

public class RegisterActivity extends BaseActivity implements View.OnClickListener, TimeCount.TimeUpdate, Geetest.GeetestListener, CompoundButton.OnCheckedChangeListener {
	private EditText edittext_activity_register_user_pwd;//密码
	private EditText edittext_activity_register_user_phone;//手机号
	private EditText edittext_activity_register_user_code;//验证码
	private Button button_activity_register_btn;//注册按钮
	private TextView textview_activity_register_get_code_btn;//获取验证码按钮
	/**
	 * Countdown started only after the server confirms a code was sent; its onTick and onFinish
	 * callbacks below drive the get-code button's text, color and clickability.
	 */
	private TimeCount time;
	private TextView textview_activity_agree_note;//同意注册协议按钮
	private ImageView imagview_activity_register_phone_delete;//删除输入手机内容
	private ImageView imagview_activity_register_passWorld_delete;//删除输入密码内容
	private CheckBox checkbox_activity_register_isVisible;//是否是明文密码
	/**
	 * Loading dialog for the captcha server check; created in getGeetestVerificationCode and
	 * dismissed by the task result, the captcha dialog callbacks or the timeout callbacks.
	 */
	private GTLoadingDialog progressDialog;
	private GApplication gApplication;
	private boolean agreeFlag = true;
	private long exitTime = 0;
	/**
	 * Captcha server check for the current get-code round; a new task is created each round and
	 * cancelled on read timeout or when the user cancels the loading dialog.
	 */
	private GtAppDlgTask mGtAppDlgTask;
	private Context context = this;
	/**
	 * Becomes true only when the register callback receives a non-null model.
	 */
	private boolean isRegisterSuccessful = false;
	/**
	 * Written by registerCommit just before the request so the register callback can save the same
	 * phone as user_name.
	 */
	private String phone;//注册的手机号
	private String password;//注册的密码
	/**
	 * Matched in onRequestPermissionsResult to recognize the phone-state permission request made
	 * from onClick.
	 */
	private static final int REQUEST_CODE_PERMISSION = 0x111;

	/**
	 * The current time in milliseconds is appended as the t parameter when the field is
	 * initialized, so each activity instance requests a different init URL.
	 */
	private Geetest captcha = new Geetest(ApiUrl.HOST_URL + "/api/comm/initMobileCaptcha?t=" + (new Date()).getTime());
	@Override
	protected int getContentView() {
		return R.layout.activity_register;
	}

	@Override
	protected void initView() {
		gApplication = GApplication.getInstance();
		edittext_activity_register_user_pwd = (EditText) ViewUtil.findViewById(this, R.id.edittext_activity_register_user_pwd);
		edittext_activity_register_user_phone = (EditText) ViewUtil.findViewById(this, R.id.edittext_activity_register_user_phone);
		edittext_activity_register_user_code = (EditText) ViewUtil.findViewById(this, R.id.edittext_activity_register_user_code);
		button_activity_register_btn = (Button) ViewUtil.findViewById(this, R.id.button_activity_register_btn);
		textview_activity_register_get_code_btn = (TextView) ViewUtil.findViewById(this, R.id.textview_activity_register_get_code_btn);
		textview_activity_agree_note = (TextView) findViewById(R.id.textview_activity_agree_note);
		imagview_activity_register_phone_delete = (ImageView) findViewById(R.id.imagview_activity_register_phone_delete);
		imagview_activity_register_passWorld_delete = (ImageView) findViewById(R.id.imagview_activity_register_passWorld_delete);
		checkbox_activity_register_isVisible = (CheckBox) findViewById(R.id.checkbox_activity_register_isVisible);
	}

	@Override
	protected void initData() {
		setTitle("注册");
		//富文本字体变颜色
		SpannableStringBuilder builder = new SpannableStringBuilder(textview_activity_agree_note.getText().toString());
		//ForegroundColorSpan 为文字前景色，BackgroundColorSpan为文字背景色  
		ForegroundColorSpan span = new ForegroundColorSpan(Color.parseColor("#F18D00"));
		// Colors characters at indexes 5 through 11 of the agreement text; the end index 12 is
		// exclusive.
		builder.setSpan(span, 5, 12, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		textview_activity_agree_note.setText(builder);
		// Counts down 60000 ms in 1000 ms steps, so onTick fires about once per second.
		time  = new TimeCount(60000, 1000, this);
		captcha.setTimeout(5000);
	}

	@Override
	protected void initEvent() {
		leftBtn.setOnClickListener(this);
		edittext_activity_register_user_phone.setOnClickListener(this);
		edittext_activity_register_user_pwd.setOnClickListener(this);
		edittext_activity_register_user_code.setOnClickListener(this);
		textview_activity_register_get_code_btn.setOnClickListener(this);
		button_activity_register_btn.setOnClickListener(this);
		textview_activity_agree_note.setOnClickListener(this);
		imagview_activity_register_phone_delete.setOnClickListener(this);
		imagview_activity_register_passWorld_delete.setOnClickListener(this);
		checkbox_activity_register_isVisible.setOnCheckedChangeListener(this);
		captcha.setGeetestListener(this);
		// The three watchers are identical: after any edit they re-run judgeButtonClick, so the
		// clear icons and register button style always follow the current field contents.
		edittext_activity_register_user_phone.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}
			@Override
			public void afterTextChanged(Editable s) {
				judgeButtonClick();
			}
		});
		edittext_activity_register_user_pwd.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}
			@Override
			public void afterTextChanged(Editable s) {
				judgeButtonClick();
			}
		});
		edittext_activity_register_user_code.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}
			@Override
			public void afterTextChanged(Editable s) {
				judgeButtonClick();
			}
		});
	}

	@Override
	protected boolean isDisplayTitle() {
		return true;
	}

	@Override
	protected int setTitleColourStyle() {
		return 2;
	}

	@Override
	public void onClick(View v) {
		// Clicks flagged as fast repeats are dropped before dispatch, which keeps one tap from
		// starting two permission, captcha or register requests.
		if (NoDoubleClickUtils.isFastDoubleClick()) {
			return;
		}
		switch (v.getId()) {
		case R.id.left_btn:
			ViewUtil.finish(this);	
			break;
		case R.id.imagview_activity_register_phone_delete://删除输入号码
			edittext_activity_register_user_phone.setText("");
			break;
		case R.id.imagview_activity_register_passWorld_delete://删除密码
			edittext_activity_register_user_pwd.setText("");
			break;
		case R.id.textview_activity_register_get_code_btn://获取验证码
			// The get-code flow needs READ_PHONE_STATE first; when it is missing, the flow resumes
			// from onRequestPermissionsResult instead of here.
			int flagPhone = ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE);
			MLog.e("flagPhone===" + flagPhone);
			if (flagPhone != PackageManager.PERMISSION_GRANTED) {
				ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE}, REQUEST_CODE_PERMISSION);
			} else {
				isRegisterPhone();
			}
			break;
		case R.id.textview_activity_agree_note://注册协议
			Intent intent = new Intent(this, RegisterNoteActivity.class);
			ViewUtil.startActivity(this, intent);
			break;
		case R.id.button_activity_register_btn://注册按钮
			registerCommit();
			break;
		default:
			break;
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
		case R.id.checkbox_activity_register_isVisible:
			if (isChecked) {
				//切换密码明文/密文显示
				edittext_activity_register_user_pwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
			} else {
				edittext_activity_register_user_pwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			}
			break;

		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// Cancelling the countdown stops later onTick calls from updating the get-code button
		// after the activity is gone.
		time.cancel();
		super.onDestroy();
	}

	@Override
	public void onTick(long millisUntilFinished) {
		textview_activity_register_get_code_btn.setTextColor(Color.parseColor("#999999"));
		// Integer division floors the remaining time, e.g. 59999 ms shows as "59秒".
		textview_activity_register_get_code_btn.setText((millisUntilFinished/1000) + "秒");
		// Clickability is reset to false on every tick, so the button stays locked until onFinish
		// re-enables it.
		textview_activity_register_get_code_btn.setClickable(false);
	}

	@Override
	public void onFinish() {
		textview_activity_register_get_code_btn.setTextColor(Color.parseColor("#F18D00"));
		textview_activity_register_get_code_btn.setText("重新获取");
		textview_activity_register_get_code_btn.setClickable(true);
	}

	@Override
	public void readContentTimeout() {
		// Stops the running captcha task and removes the loading dialog, so the user can start a
		// new get-code round.
		mGtAppDlgTask.cancel(true);
		progressDialog.dismiss();
		MLog.e("read content time out");
	}
	@Override
	public void submitPostDataTimeout() {
		MLog.e("submit error");
	}

	@Override
	public void receiveInvalidParameters() {
		// Dismisses only a showing dialog.
		if (progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		MLog.e("Did recieve invalid parameters.");
	}

	/**
	 * 判断手机号是否已注册
	 */
	private void isRegisterPhone() {
		String phone = edittext_activity_register_user_phone.getText().toString().trim();
		// The phone is trimmed first, so input of only spaces counts as empty and shows the
		// enter-number message.
		if ("".equals(phone)) {
			ToastUtil.showMessage("请输入手机号码");
		} else {
			try {
				// The pattern needs 11 digits: a 1, then one of 3, 4, 5, 7, 8 or 9, then nine more
				// digits, e.g. 13812345678 passes and 12812345678 fails.
				ValidationUtil.matches(phone, "^1[345789][0-9]{9}$", "手机号不正确");
			} catch (ValidationUtil.ValidationException e1) {
				ToastUtil.showMessage("手机号不正确");
				return;
			}
			// The registration check result is not handled here; its callback only posts message 1
			// to the handler, which continues with getGeetestVerificationCode on the handler's
			// thread.
			ShareDataModelRequest.isRegisterPhone(phone, this, new ShareDataModelInterface() {

				@Override
				public void callBack() {
					Message msg = handler.obtainMessage();
					msg.what = 1;
					handler.sendMessage(msg);//发送该消息
				}
			});
		}
	}

	/**
	 * 获取极验证的验证码
	 */
	private void getGeetestVerificationCode() {
		String phone = edittext_activity_register_user_phone.getText().toString().trim();
		if ("".equals(phone)) {
			ToastUtil.showMessage("请输入手机号码");
		} else {
			try {
				ValidationUtil.matches(phone, "^1[345789][0-9]{9}$", "手机号不正确");
			} catch (ValidationUtil.ValidationException e1) {
				ToastUtil.showMessage("手机号不正确");
				return;
			}
			// The task starts before the dialog is built, so its result can arrive while the
			// dialog is still being set up.
			mGtAppDlgTask = new GtAppDlgTask();
			mGtAppDlgTask.execute();
			// The dialog is shown only while the activity is not finishing.
			if (!((Activity)context).isFinishing()) {
				progressDialog = new GTLoadingDialog(context, R.style.updata_dialog);
				progressDialog.setCancelable(true);
				progressDialog.show();
				progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						MLog.e("user cancel progress dialog");
						// Cancelling the dialog cancels the captcha read and the task only while
						// the task is running; a task that has already finished is left alone.
						if (mGtAppDlgTask.getStatus() == AsyncTask.Status.RUNNING) {
							Log.i("async task", "status running");
							captcha.cancelReadConnection();
							mGtAppDlgTask.cancel(true);
						} else {
							Log.i("async task", "No thing happen");
						}
					}
				});
			}
		}
	}

	/*
	 * 发送验证码
	 * 
	 */
	private void sendCheckCode(String geetest_challenge, String geetest_validate, String geetest_seccode, int gt_server_status, String userid) {
		String phone = edittext_activity_register_user_phone.getText().toString().trim();
		try {
			ValidationUtil.matches(phone, "^1[345789][0-9]{9}$", "手机号不正确");
		} catch (ValidationUtil.ValidationException e1) {
			ToastUtil.showMessage("手机号不正确");
			return;
		}
		// The button is locked before the request; it is unlocked again on network failure, on a
		// reply that is not valid JSON, or on a non-success status.
		textview_activity_register_get_code_btn.setClickable(false);
		ShareDataModelRequest.sendCheckCodeRequest(phone, "1", geetest_challenge, geetest_validate, geetest_seccode, gt_server_status, userid, this, new ShareDataJsonChildInterface() {

			@Override
			public void onDownFailure() {
				textview_activity_register_get_code_btn.setClickable(true);
			}

			@Override
			public void callBack(String json) {
				if (json != null) {
					JSONObject jsonObject = null;
					try {
						jsonObject = new JSONObject(json);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					if (jsonObject == null) {
						textview_activity_register_get_code_btn.setClickable(true);
						return;
					}
					String code = jsonObject.optString("status");
					// "000000" is the only status treated as success; it starts the countdown,
					// which keeps the button locked and grey.
					if (code.equals("000000")) {
						time.start();//开始计时
						textview_activity_register_get_code_btn.setTextColor(Color.parseColor("#999999"));
					} else {
						time.cancel();
						textview_activity_register_get_code_btn.setTextColor(Color.parseColor("#F18D00"));
						textview_activity_register_get_code_btn.setText("重新获取");
						textview_activity_register_get_code_btn.setClickable(true);
						// Any other status is shown to the user as the message ErrorCode gives for
						// that code.
						ToastUtil.showMessage(ErrorCode.getCodeName(code));
					}
				}
			}
		});
	}
	/**
	 * 注册提交
	 */
	private void registerCommit() {
		phone = edittext_activity_register_user_phone.getText().toString().trim();
		// Unlike phone and code, the password is not trimmed, so spaces count toward the 6–16
		// length, e.g. "  abcd" is 6 characters and passes.
		password = edittext_activity_register_user_pwd.getText().toString();
		String code = edittext_activity_register_user_code.getText().toString().trim();
		// If any field is empty, nothing is sent and no message is shown.
		if (!"".equals(phone) && !"".equals(password) && !"".equals(code)) {//不能为空
			try {
				ValidationUtil.matches(phone, "^1[345789][0-9]{9}$", "手机号不正确");
			} catch (ValidationUtil.ValidationException e1) {
				ToastUtil.showMessage("手机号不正确");
				return;
			}
			if (password.length() >= 6 && password.length() <= 16) {
				RegisterModelRequest.registerCommitRequest(phone, password, code, this, new RegisterModelInterface() {

					@Override
					public void passRegisterModel(RegisterModel registerModel) {
						// A null model leaves the stored user data and isRegisterSuccessful
						// unchanged.
						if (registerModel != null) {
							String userid = registerModel.getUserId();
							PreferencesUtils.putString(gApplication, "user_id", userid);
							ToastUtil.showMessage("注册成功");
							isRegisterSuccessful = true;
							PreferencesUtils.putString(RegisterActivity.this, "user_name", phone);
						}
					}
				});
			} else {
				ToastUtil.showMessage("密码只能是6-16位");
			}
		}
	}
	public void openGtTest(Context ctx, JSONObject params) {
		// JSONObject's opt methods give 0 and "" when a key is missing, so these values never
		// throw and are passed on to sendCheckCode.
		final int gt_server_status = params.optInt("gt_server_status");
		final String userid = params.optString("userid");
		GtDialog dialog = new GtDialog(ctx, params, R.style.geetest_dialog);
		// Touching outside does not close the captcha dialog, so it closes only through its own
		// cancel or close paths.
		dialog.setCanceledOnTouchOutside(false);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				MLog.e("user close the geetest.");
			}
		});
		dialog.setGtListener(new GtDialog.GtListener() {

			@Override
			public void gtResult(boolean success, String result) {
				if (success) {
					MLog.e("client captcha succeed:" + result);
					Gson gson = new Gson();
					GeetestClientSucceedModel geetestClientSucceedModel = 
							gson.fromJson(result, GeetestClientSucceedModel.class);
					String geetest_challenge = geetestClientSucceedModel.getGeetest_challenge();
					String geetest_validate = geetestClientSucceedModel.getGeetest_validate();
					String geetest_seccode = geetestClientSucceedModel.getGeetest_seccode();
					//客户端验证成功后，调用封装的发送短信验证接口
					sendCheckCode(geetest_challenge, geetest_validate, geetest_seccode, gt_server_status, userid);
				} else {
					MLog.e("client captcha failed:" + result);
				}
			}
			@Override
			public void gtCallClose() {
				MLog.e("close geetest windows");
			}
			@Override
			public void gtCallReady(Boolean status) {
				// The loading dialog is dismissed whether the captcha finished loading or hit a
				// network jam.
				progressDialog.dismiss();
				if (status) {
					MLog.e("geetest finish load");
				} else {
					MLog.e("there's a network jam");
				}
			}
			@Override
			public void gtError() {
				progressDialog.dismiss();
				MLog.e("Fatal Error Did Occur.");
			}
		});
		dialog.show();
	}
	/**
	 * 监听按钮是否禁用
	 */
	private boolean judgeButtonClick() {
		boolean result = false;
		String user = edittext_activity_register_user_phone.getText().toString().trim();
		// Unlike registerCommit, the password is trimmed here, so a password of only spaces keeps
		// the inactive style and hides the clear icon.
		String password = edittext_activity_register_user_pwd.getText().toString().trim();
		String code = edittext_activity_register_user_code.getText().toString().trim();
		if (!"".equals(user)) {
			imagview_activity_register_phone_delete.setVisibility(View.VISIBLE);
		} else {
			imagview_activity_register_phone_delete.setVisibility(View.GONE);
		}
		if (!"".equals(password)) {
			imagview_activity_register_passWorld_delete.setVisibility(View.VISIBLE);
		} else {
			imagview_activity_register_passWorld_delete.setVisibility(View.GONE);
		}
		// Only the background and text color change; the register button's click listener stays
		// attached, so registerCommit still runs when fields are empty.
		if (!"".equals(user) && !"".equals(password) && !"".equals(code) ) {
			button_activity_register_btn.setBackgroundResource(R.drawable.selector_include_drawerlayout_activity_order_management_layout_sure_default_pic);
			button_activity_register_btn.setTextColor(Color.parseColor("#FFFFFF"));
			result = true;
		} else {
			button_activity_register_btn.setTextColor(Color.parseColor("#666666"));
			button_activity_register_btn.setBackgroundResource(R.drawable.coner_activity_create_order_button_defult_pic);
		}
		return result;
	}
	
	/**
	 * shouldShowRequestPermissionRationale on Activity needs API 23, hence the M requirement.
	 */
	@RequiresApi(api = Build.VERSION_CODES.M)
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
		case REQUEST_CODE_PERMISSION:
			MLog.e("grantResults.length ====" + grantResults.length);
			if (grantResults.length > 0) {
				MLog.e("grantResults[0]====" + grantResults[0]);
			}
			// An empty result array counts as a denial.
			if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){//同意了
				isRegisterPhone();
			}else{
				// True means the user denied without choosing never to be asked again, so the
				// permission is requested again; false leads to the manual-settings message.
				boolean isRefuse = RegisterActivity.this.shouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE);
				MLog.e("isRefuse === " + isRefuse);
				if (isRefuse) {
					ActivityCompat.requestPermissions(RegisterActivity.this, new String[]{Manifest.permission.READ_PHONE_STATE}, REQUEST_CODE_PERMISSION);
					ToastUtil.showMessage("请打开应用权限！");
				} else {
					ToastUtil.showMessage("您已禁止应用权限，请手动打开应用权限！");
				}
			}
			break;
		default:
			break;
		}
	}
	/**
	 * Runs the captcha server check off the main thread and opens the captcha dialog with the
	 * returned parameters on success.
	 */
	class GtAppDlgTask extends AsyncTask<Void, Void, JSONObject> {
		@Override
		protected JSONObject doInBackground(Void... params) {
			return captcha.checkServer();
		}
		@Override
		protected void onPostExecute(JSONObject params) {
			if (params != null) {
				// The dialog opens only when the response is non-null and the captcha object
				// reports success; both failure branches just dismiss the loading dialog.
				if (captcha.getSuccess()) {
					MLog.e("parmas:" + params.toString());
					openGtTest(context, params);
				} else {
					progressDialog.dismiss();
					MLog.e("Geetest Server is Down.");
				}
			} else {
				progressDialog.dismiss();
				MLog.e("Can't Get Data from API_1");
			}
		}
	}
	/**
	 * Created on the thread that constructs the activity, so message 1 from the registration check
	 * is handled on that thread's queue.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				getGeetestVerificationCode();
			}
		}
	};
}
