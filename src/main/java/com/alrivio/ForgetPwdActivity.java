/*
 * Drives a password-reset screen: the user enters a phone number, passes a captcha to get an SMS
 * code, then submits the code with a new password. Tapping the get-code button checks the phone
 * number, runs GtAppDlgTask to ask the captcha server for its settings, and opens a GtDialog. A
 * solved captcha leads to getVerificationCode, whose reply starts the TimeCount countdown that
 * keeps the button disabled. The next button sends phone, password and code through checkCode. On
 * success the returned token is stored and the screen closes.
 */
package com.alrivio;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.AsyncTask;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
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
import modle.PassValueInterface;
import modle.ShareDataJsonChildInterface;
import modle.request.ForgetPwdCommitRequest;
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

/**
 * The activity is its own click, countdown, captcha-timeout and checkbox listener, so every
 * callback below reads and writes the same view fields.
 */
public class ForgetPwdActivity extends BaseActivity implements View.OnClickListener, TimeCount.TimeUpdate, Geetest.GeetestListener, CompoundButton.OnCheckedChangeListener{

	private EditText edittext_activity_forgetpwd_register_user_phone;
	private Button button_activity_forgetpwd_next_btn;
	private TextView textview_activity_forgetpwd_register_get_code_btn;
	private EditText edittext_activity_forgetpwd_register_user_newpassword;
	private ImageView imagview_activity_forgetpwd_register_phone_delete,imagview_activity_forgetpwd_register_passWorld_delete;
	private CheckBox checkbox_activity_forgetpwd_register_isVisible;
	private GApplication gApplication;
	private EditText edittext_activity_forgetpwd_register_user_code;
    /**
     * A fresh countdown built in initData; started only when the SMS request reports status
     * 000000, and cancelled in onDestroy.
     */
    private TimeCount time;
    private long exitTime = 0;
    private GTLoadingDialog progressDialog;
    private GtAppDlgTask mGtAppDlgTask;
    /**
     * Kept as a Context so the AsyncTask and dialog code can refer to the activity without
     * qualifying this.
     */
    private Context context = this;
    /**
     * The timestamp is taken once, when the activity is created, and sent as the t query parameter
     * on every captcha check from this screen.
     */
    private Geetest captcha= new Geetest(ApiUrl.HOST_URL+"/api/comm/initMobileCaptcha?t="+new Date().getTime());
	@Override
	protected int getContentView() {
		return R.layout.activity_forgetpwd;
	}

	@Override
	protected void initView() {
		gApplication = GApplication.getInstance();
		edittext_activity_forgetpwd_register_user_phone = (EditText) ViewUtil.findViewById(this, R.id.edittext_activity_forgetpwd_register_user_phone);
		edittext_activity_forgetpwd_register_user_code = (EditText) ViewUtil.findViewById(this, R.id.edittext_activity_forgetpwd_register_user_code);
		button_activity_forgetpwd_next_btn = (Button) ViewUtil.findViewById(this, R.id.button_activity_forgetpwd_next_btn);
		textview_activity_forgetpwd_register_get_code_btn = (TextView) ViewUtil.findViewById(this, R.id.textview_activity_forgetpwd_register_get_code_btn);
		edittext_activity_forgetpwd_register_user_newpassword=(EditText)findViewById(R.id.edittext_activity_forgetpwd_register_user_newpassword);
		imagview_activity_forgetpwd_register_phone_delete=(ImageView)findViewById(R.id.imagview_activity_forgetpwd_register_phone_delete);
		imagview_activity_forgetpwd_register_passWorld_delete=(ImageView)findViewById(R.id.imagview_activity_forgetpwd_register_passWorld_delete);
		checkbox_activity_forgetpwd_register_isVisible=(CheckBox)findViewById(R.id.checkbox_activity_forgetpwd_register_isVisible);
	}

	@Override
	protected void initData() {
        setTitle("找回密码");
        // 60000 ms total with 1000 ms steps, so onTick feeds the button label roughly once per
        // second for a minute.
        time = new TimeCount(60000, 1000, this);
        // The value is in milliseconds; when the captcha read runs too long the library calls
        // readContentTimeout.
        captcha.setTimeout(5000);
	}

	@Override
	protected void initEvent() {
		leftBtn.setOnClickListener(this);
		edittext_activity_forgetpwd_register_user_code.setOnClickListener(this);
		button_activity_forgetpwd_next_btn.setOnClickListener(this);
		textview_activity_forgetpwd_register_get_code_btn.setOnClickListener(this);
		captcha.setGeetestListener(this);
		imagview_activity_forgetpwd_register_phone_delete.setOnClickListener(this);
		imagview_activity_forgetpwd_register_passWorld_delete.setOnClickListener(this);
		checkbox_activity_forgetpwd_register_isVisible.setOnCheckedChangeListener(this);
		// All three watchers call judgeButtonClick after each edit, so the delete icons and the
		// next-button style always match the current field contents.
		edittext_activity_forgetpwd_register_user_phone.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {		
			}
			@Override
			public void afterTextChanged(Editable s) {
				judgeButtonClick();
			}
		});
		
		edittext_activity_forgetpwd_register_user_newpassword.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {		
			}
			@Override
			public void afterTextChanged(Editable s) {
				judgeButtonClick();
			}
		});
		
		edittext_activity_forgetpwd_register_user_code.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {		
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
		// Clicks that NoDoubleClickUtils counts as a fast repeat are dropped before dispatch. The
		// code field also routes here but reaches the default branch, so tapping it does nothing.
		if (!NoDoubleClickUtils.isFastDoubleClick()) {
			switch (v.getId()) {
			case R.id.left_btn:
				finish();
				break;
			case R.id.imagview_activity_forgetpwd_register_phone_delete:
				edittext_activity_forgetpwd_register_user_phone.setText("");
				break;
			case R.id.textview_activity_forgetpwd_register_get_code_btn:
				getGeetestVerificationCode();
				break;
			case R.id.imagview_activity_forgetpwd_register_passWorld_delete:
				edittext_activity_forgetpwd_register_user_newpassword.setText("");
				break;
			case R.id.button_activity_forgetpwd_next_btn:
				checkCode();
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
		case R.id.checkbox_activity_forgetpwd_register_isVisible:
			if (isChecked) {
				// Changing only the variation flag switches between masked and plain text while
				// the field keeps its content.
				edittext_activity_forgetpwd_register_user_newpassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
			}else{
				edittext_activity_forgetpwd_register_user_newpassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			}
			break;
		default:
			break;
		}
	}
    
	@Override
	protected void onDestroy() {
		// Cancelled before super.onDestroy so a running countdown stops when the screen is torn
		// down.
		time.cancel();
		super.onDestroy();
	}

	@Override
	public void onTick(long millisUntilFinished) {
		textview_activity_forgetpwd_register_get_code_btn.setTextColor(Color.parseColor("#999999"));
		// Integer division drops the fraction: 45300 ms remaining shows as "45秒". Setting
		// clickable false on every tick keeps the button disabled until onFinish enables it again.
		textview_activity_forgetpwd_register_get_code_btn.setText(millisUntilFinished / 1000 + "秒");
		textview_activity_forgetpwd_register_get_code_btn.setClickable(false);
	}

	@Override
	public void onFinish() {
		textview_activity_forgetpwd_register_get_code_btn.setTextColor(Color.parseColor("#F18D00"));
		textview_activity_forgetpwd_register_get_code_btn.setText("重新获取");
		textview_activity_forgetpwd_register_get_code_btn.setClickable(true);
	}
	
	/**
	 * Runs captcha.checkServer off the UI thread because it reads from the network. onPostExecute
	 * runs back on the UI thread and either opens the captcha dialog or closes the loading dialog.
	 */
	class GtAppDlgTask extends AsyncTask<Void, Void, JSONObject> {

        protected JSONObject doInBackground(Void... params) {
            // May return null, for instance when the read is cancelled or fails; onPostExecute
            // handles null as a separate branch.
            return captcha.checkServer();
        }
 
        protected void onPostExecute(JSONObject params) {
            if (null != params) {
                // The captcha dialog opens only when the server reported success; otherwise the
                // failure is logged and the loading dialog closed.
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
	
	 @Override
    public void readContentTimeout() {
        // Comes on the task's own thread; Dialog.dismiss passes itself on to the UI thread.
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
        // Checked first because the dialog may already be closed by the user or by another
        // callback.
        if (progressDialog.isShowing())
            progressDialog.dismiss();
        MLog.e("Did recieve invalid parameters.");
    }
    
    
    private void getGeetestVerificationCode() {
		String phone = edittext_activity_forgetpwd_register_user_phone.getText().toString().trim();
		// Blank input only gets a toast. The captcha flow starts only for a number that passes the
		// pattern.
		if ("".equals(phone)) {
			ToastUtil.showMessage("请输入手机号码");
		}else {
			try {
				// The pattern accepts exactly 11 digits that start with 1 followed by 3, 4, 5, 7,
				// 8 or 9: "13812345678" passes, "12812345678" and "1381234567" throw and show the
				// toast.
				ValidationUtil.matches(phone, "^1[345789][0-9]{9}$", "手机号不正确");
			} catch (ValidationUtil.ValidationException e) {
				ToastUtil.showMessage("手机号不正确");
				return;
			}
			// The task starts before the loading dialog exists. That works because onPostExecute
			// is posted to the UI thread, which only gets to it after this click handler has
			// returned and the dialog has been assigned.
			mGtAppDlgTask = new GtAppDlgTask();
            mGtAppDlgTask.execute();
            // No dialog is shown if the activity is already finishing, since showing one then
            // cannot succeed.
            if (!((Activity) context).isFinishing()) {
	            	progressDialog = new GTLoadingDialog(context, R.style.updata_dialog);
	                progressDialog.setCancelable(true);
	                progressDialog.show();
	                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
	                    @Override
	                    public void onCancel(DialogInterface dialog) {
	                    	MLog.e("user cancel progress dialog");
	                        // Cancelling the dialog only stops work while the task is still
	                        // running. The connection is closed first so a blocked read in
	                        // doInBackground returns instead of waiting for the timeout.
	                        if (mGtAppDlgTask.getStatus() == AsyncTask.Status.RUNNING) {
	                            Log.i("async task", "status running");
	                            captcha.cancelReadConnection();
	                            mGtAppDlgTask.cancel(true);
                        } else
                            Log.i("async task", "No thing happen");
                    }
                });
            }
		}
    }
    
    /**
     * Called from the captcha dialog once the user has solved it. The phone number is read and
     * checked again here because the field may have changed while the dialog was open.
     */
    private void getVerificationCode(String geetest_challenge,String geetest_validate,String geetest_seccode,int gt_server_status,String userid){
    	String phone = edittext_activity_forgetpwd_register_user_phone.getText().toString().trim();
		try {
			ValidationUtil.matches(phone, "^1[345789][0-9]{9}$", "手机号不正确");
		} catch (ValidationUtil.ValidationException e) {
			ToastUtil.showMessage("手机号不正确");
			return;
		}
		textview_activity_forgetpwd_register_get_code_btn.setClickable(false);//防止连续点击
		// The "2" request type and the three captcha strings are passed on as they are. The server
		// checks them together with gt_server_status and userid from the initial captcha reply.
		ShareDataModelRequest.sendCheckCodeRequest(phone, "2",geetest_challenge,geetest_validate,geetest_seccode, gt_server_status, userid, this, new ShareDataJsonChildInterface() {
			@Override
			public void callBack(String json) {
				if (json != null) {
					JSONObject jsonObject=null;
					try {
						jsonObject = new JSONObject(json);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					if (jsonObject == null) {
						textview_activity_forgetpwd_register_get_code_btn.setClickable(true);
						return;
					}
					// optString returns "" when the key is absent, so a reply with no status goes
					// to the error branch instead of throwing.
					String code = jsonObject.optString("status");
					// Any other status stops any countdown, resets the label, re-enables the
					// button and shows the text ErrorCode maps to that status.
					if (code.equals("000000")) {
						time.start();
						textview_activity_forgetpwd_register_get_code_btn.setTextColor(Color.parseColor("#999999"));
					}else {
						time.cancel();
						textview_activity_forgetpwd_register_get_code_btn.setTextColor(Color.parseColor("#F18D00"));
						textview_activity_forgetpwd_register_get_code_btn.setText("重新获取");
						textview_activity_forgetpwd_register_get_code_btn.setClickable(true);
						ToastUtil.showMessage(ErrorCode.getCodeName(code));
					}
				}
			}
			
			@Override
			public void onDownFailure() {
				// A network failure only re-enables the button, so the user can try again without
				// passing through the captcha state of a success.
				textview_activity_forgetpwd_register_get_code_btn.setClickable(true);
			}
		});
    }
    
    private void checkCode() {
		final String userphone = edittext_activity_forgetpwd_register_user_phone.getText().toString().trim();
		String newpassword = edittext_activity_forgetpwd_register_user_newpassword.getText().toString().trim();
		String code = edittext_activity_forgetpwd_register_user_code.getText().toString().trim();
		// If any field is blank the method returns with no message; judgeButtonClick has already
		// styled the button as inactive in that case.
		if (!"".equals(userphone)&&!"".equals(newpassword)&&!"".equals(code)) {
			try {
				ValidationUtil.matches(userphone, "^1[345789][0-9]{9}$", "手机号不正确");
			} catch (ValidationUtil.ValidationException e) {
				ToastUtil.showMessage("手机号不正确");
				return;
			}
			// The bounds are inclusive and apply after trimming: "abc12" (5 chars) is refused,
			// "abc123" (6) and a 16-char password are sent.
			if (newpassword.length() >= 6&&newpassword.length()<=16) {
				ForgetPwdCommitRequest.getForgetPwdCommitRequest(userphone, newpassword, code, this, new PassValueInterface<String>() {
					@Override
					public void passValue(String token) {
						ToastUtil.showMessage("密码设置成功");
						// The token passed back by the commit request is saved under "api_token"
						// before finish.
						PreferencesUtils.putString(gApplication, "api_token", token);
						finish();
					}
				});
			}else {
				ToastUtil.showMessage("密码只能是6-16位");
			}
		}
	}
    
    public void openGtTest(Context ctx, JSONObject params) {
    	// optInt and optString fall back to 0 and "" if the keys are missing. Both are captured as
    	// finals because gtResult uses them later, after the user solves the captcha.
    	final int gt_server_status = params.optInt("gt_server_status");
    	final String userid = params.optString("userid");
		 GtDialog dialog = new GtDialog(ctx, params, R.style.geetest_dialog);
		 // Touching outside the dialog does not close it; only the dialog's own cancel path or a
		 // result ends it.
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
            	// Only a successful result is turned into an SMS request; a failed one is logged
            	// and the dialog is left to the user.
            	if (success) {
                    MLog.e("client captcha succeed:" + result);
                    Gson gson = new Gson();
                    // Gson copies the challenge, validate and seccode fields from the result JSON
                    // into the model; these three strings are all that getVerificationCode
                    // forwards from the result.
                    GeetestClientSucceedModel geetestClientSucceedModel = gson.fromJson(result, GeetestClientSucceedModel.class);
                    String geetest_challenge = geetestClientSucceedModel.getGeetest_challenge();
                    String geetest_validate = geetestClientSucceedModel.getGeetest_validate();
                    String geetest_seccode = geetestClientSucceedModel.getGeetest_seccode();
                    getVerificationCode(geetest_challenge,geetest_validate,geetest_seccode,gt_server_status,userid);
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
            	// The loading dialog opened in getGeetestVerificationCode stays up until the
            	// captcha page reports ready, whether or not loading went well.
            	progressDialog.dismiss();
            	if (status) {
            		MLog.e("geetest finish load");
            	}else {
            		MLog.e("there's a network jam");
            	}
            }

            @Override
            public void gtError() {
            	// A fatal captcha error also closes the loading dialog, so the screen is not left
            	// blocked.
            	progressDialog.dismiss();
            	MLog.e("Fatal Error Did Occur.");
            }
        });
        dialog.show();
	}

	 /**
	  * Sets the look of the screen from the trimmed contents of all three fields. Each delete icon
	  * shows only while its field has text. The next button looks active only when none of the
	  * fields is blank.
	  */
	 private boolean judgeButtonClick() {
    	boolean canClick = false;
    	String user = edittext_activity_forgetpwd_register_user_phone.getText().toString().trim();
    	String password = edittext_activity_forgetpwd_register_user_newpassword.getText().toString().trim();
    	String code = edittext_activity_forgetpwd_register_user_code.getText().toString().trim();
    	if(!"".equals(user)){
    		imagview_activity_forgetpwd_register_phone_delete.setVisibility(View.VISIBLE);
    	}else{
    		imagview_activity_forgetpwd_register_phone_delete.setVisibility(View.GONE);
    	}

    	if(!"".equals(password)){
    		imagview_activity_forgetpwd_register_passWorld_delete.setVisibility(View.VISIBLE);
    	}else{
    		imagview_activity_forgetpwd_register_passWorld_delete.setVisibility(View.GONE);
    	}
    	
    	// Only the button's colours and background change; its click listener stays in place, and
    	// checkCode checks again for blank fields.
    	if("".equals(user)||"".equals(password)||"".equals(code)){
    		button_activity_forgetpwd_next_btn.setTextColor(Color.parseColor("#666666"));
    		button_activity_forgetpwd_next_btn.setBackgroundResource(R.drawable.coner_activity_create_order_button_defult_pic);
		}else{
			button_activity_forgetpwd_next_btn.setBackgroundResource(R.drawable.selector_include_drawerlayout_activity_order_management_layout_sure_default_pic);
			button_activity_forgetpwd_next_btn.setTextColor(Color.parseColor("#FFFFFF"));
			canClick = true;
		}
	return canClick;
    }
}
