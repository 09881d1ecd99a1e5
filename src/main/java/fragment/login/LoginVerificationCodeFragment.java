/*
 * Runs a login form where the user enters a phone number and a verification code. Asking for a
 * code goes through several steps in order: a permission check, a phone-format check, a Geetest
 * captcha server check on an AsyncTask, the GtDialog challenge, and finally sendCheckCode, whose
 * success starts a countdown that locks the code button. Submitting the form runs the login
 * request, saves the returned user id and the phone number in preferences, and notifies the host
 * through FinishLoginActivityOnClickListener. The loading dialog and the running task are fields
 * shared by getGeetestVerificationCode, the Geetest listener callbacks and the task, so those
 * callbacks expect getGeetestVerificationCode to have run first.
 */
package fragment.login;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import application.GApplication;

import com.alrivio.ForgetPwdActivity;
import com.alrivio.R;
import com.alrivio.RegisterActivity;
import com.google.gson.Gson;

import geetest.Geetest;
import geetest.GtDialog;

import java.util.Date;

import modle.GeetestClientSucceedModel;
import modle.LoginModel;
import modle.LoginModelInterface;
import modle.ShareDataJsonChildInterface;
import modle.request.LoginModelRequest;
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
 * Implements TimeCount.TimeUpdate for the countdown ticks, View.OnClickListener for every
 * clickable view through one switch, and Geetest.GeetestListener for captcha-server timeouts and
 * invalid parameters.
 */
public class LoginVerificationCodeFragment extends Fragment implements TimeCount.TimeUpdate, View.OnClickListener, Geetest.GeetestListener {
    /**
     * Set in onAttach. Several calls cast it to Activity, so the fragment must be hosted by an
     * Activity.
     */
    private Context mcontext;
    private Button button_activity_login_login;
    private EditText edittext_vc_code;
    private TextView textview_activity_login_create, textview_activity_login_forget_passWord;
    private EditText edittext_activity_login_phone;
    private ImageView imagview_activity_login_phone_delete, imageview_activity_login_wechat;
    /**
     * These hold the trimmed field values captured when the login button is tapped, and are passed
     * to loginRequest.
     */
    private String user, code;
    private GApplication gApplication;
    private TextView textview_vc_get_code_btn;

    /**
     * This listener is optional. When it is null, a successful login still saves preferences and
     * shows the toast, but nothing closes the host.
     */
    private FinishLoginActivityOnClickListener finishLoginActivityOnClickListener;

    public void setFinishLoginActivityOnClickListener(FinishLoginActivityOnClickListener finishLoginActivityOnClickListener) {
        this.finishLoginActivityOnClickListener = finishLoginActivityOnClickListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login_verificationcode, null);
        // The order matters: initEvent registers listeners on the views that initView looks up,
        // and initData creates the TimeCount that later callbacks start and cancel.
        initView(view);
        initData();
        initEvent();
        return view;
    }

    /**
     * Built once per fragment instance at construction. The t query value is therefore the
     * construction time in epoch milliseconds and stays the same for every captcha check this
     * instance makes.
     */
    private Geetest captcha = new Geetest(ApiUrl.HOST_URL + "/api/comm/initMobileCaptcha?t=" + (new Date()).getTime());

    /**
     * This countdown is created in initData and started only after a successful code request. It
     * is cancelled by a rejected request and in onDestroyView.
     */
    private TimeCount time;

    private void initEvent() {
        button_activity_login_login.setOnClickListener(this);
        textview_activity_login_create.setOnClickListener(this);
        textview_activity_login_forget_passWord.setOnClickListener(this);
        imagview_activity_login_phone_delete.setOnClickListener(this);
        imageview_activity_login_wechat.setOnClickListener(this);
        textview_vc_get_code_btn.setOnClickListener(this);

        // Routes readContentTimeout, submitPostDataTimeout and receiveInvalidParameters from the
        // captcha client back to this fragment.
        captcha.setGeetestListener(this);

        // Both text watchers recompute the login button style and the delete icon after every
        // edit, so the UI follows typing, clearing and pasting alike.
        edittext_activity_login_phone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                judgeButtonClick();
            }
        });
        edittext_vc_code.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            judgeButtonClick();
            }
        });
    }

    private void initData() {
        gApplication = GApplication.getInstance();
        // Created with 60000 and 1000, with this fragment as the receiver of onTick and onFinish.
        time = new TimeCount(60000, 1000, this);
        captcha.setTimeout(5000);
    }

    private void initView(View view) {
        button_activity_login_login = (Button) view.findViewById(R.id.button_activity_login_login);
        textview_activity_login_create = (TextView) view.findViewById(R.id.textview_activity_login_create);
        textview_activity_login_forget_passWord = (TextView) view.findViewById(R.id.textview_activity_login_forget_passWord);
        edittext_activity_login_phone = ((EditText) view.findViewById(R.id.edittext_activity_login_phone));
        edittext_vc_code = (EditText) view.findViewById(R.id.edittext_vc_code);
        imagview_activity_login_phone_delete = (ImageView) view.findViewById(R.id.imagview_activity_login_phone_delete);
        imageview_activity_login_wechat = (ImageView) view.findViewById(R.id.imageview_activity_login_wechat);
        textview_vc_get_code_btn = (TextView) view.findViewById(R.id.textview_vc_get_code_btn);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mcontext = context;
    }

    @Override
    public void onClick(View v) {
        // Drops a tap that NoDoubleClickUtils reports as too close to the previous one. This
        // applies to every view handled by this switch.
        if (NoDoubleClickUtils.isFastDoubleClick())
            return;

        switch (v.getId()) {
            case R.id.imagview_activity_login_phone_delete:
                edittext_activity_login_phone.setText("");
                break;
            case R.id.textview_activity_login_forget_passWord:
                Intent forgetIntent = new Intent(mcontext, ForgetPwdActivity.class);
                ViewUtil.startActivity(mcontext, forgetIntent);
                break;
            case R.id.textview_activity_login_create:
                Intent createrIntent = new Intent(mcontext, RegisterActivity.class);
                ViewUtil.startActivity(mcontext, createrIntent);
                break;
            case R.id.button_activity_login_login:
                // Inputs are trimmed, so " 13812345678 " is submitted as 13812345678.
                user = edittext_activity_login_phone.getText().toString().trim();
                code = edittext_vc_code.getText().toString().trim();
                loginRequest(user, code);
                break;
            case R.id.textview_vc_get_code_btn:
                // The code request goes ahead only once READ_PHONE_STATE is granted. Otherwise the
                // system prompt is shown, and the user must tap again after answering it.
                int flagPhone = ActivityCompat.checkSelfPermission(mcontext, Manifest.permission.READ_PHONE_STATE);
                MLog.e("flagPhone===" + flagPhone);
                if (flagPhone != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions((Activity) mcontext, new String[]{Manifest.permission.READ_PHONE_STATE}, REQUEST_CODE_PERMISSION);
                } else {
                    String phone = edittext_activity_login_phone.getText().toString().trim();
                    if ("".equals(phone)) {
                        ToastUtil.showMessage("请输入手机号码");
                    } else {
                        try {
                            // Accepts exactly 11 digits that start with 1 and have 3, 4, 5, 7, 8
                            // or 9 as the second digit. For example, 13812345678 passes, while
                            // 12812345678 and 1381234567 fail. ValidationUtil reports a mismatch
                            // by throwing.
                            ValidationUtil.matches(phone, "^1[345789][0-9]{9}$", "手机号不正确");
                        } catch (ValidationUtil.ValidationException e) {
                            ToastUtil.showMessage("手机号不正确");
                            return;
                        }
                        // getGeetestVerificationCode repeats the empty and format checks itself.
                        getGeetestVerificationCode();
                    }
                }

                break;
        }
    }

    private GTLoadingDialog progressDialog;
    private GtAppDlgTask mGtAppDlgTask;

    @Override
    public void readContentTimeout() {
        // Cancelling the task keeps its onPostExecute from opening the captcha dialog after the
        // timeout. Both mGtAppDlgTask and progressDialog must already exist, which holds only
        // after getGeetestVerificationCode has run.
        mGtAppDlgTask.cancel(true);
        // Comes on the task's own thread; Dialog.dismiss passes itself on to the UI thread.
        progressDialog.dismiss();
        MLog.e("read content time out");

    }

    /**
     * Only logs. The loading dialog is left as it is.
     */
    @Override
    public void submitPostDataTimeout() {
        MLog.e("submit error");
    }

    @Override
    public void receiveInvalidParameters() {
        // Dismisses only a visible dialog, so a dialog the user has already cancelled is left
        // alone.
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        MLog.e("Did recieve invalid parameters.");
    }


    /**
     * Runs the captcha server check off the main thread. The dialog opens only for a non-null
     * result with getSuccess true; other outcomes are logged and close the loading dialog.
     */
    class GtAppDlgTask extends AsyncTask<Void, Void, JSONObject> {

        @Override
        protected JSONObject doInBackground(Void... params) {
            // This is a blocking network call, kept on the background thread. Its result becomes
            // the parameters for GtDialog.
            return captcha.checkServer();

        }

        @Override
        protected void onPostExecute(JSONObject params) {
            // Runs on the UI thread. Every failure branch here closes progressDialog, while the
            // success branch leaves it for gtCallReady or gtError to close.
            if (params != null) {
                if (captcha.getSuccess()) {
                    MLog.e("parmas:" + params.toString());
                    openGtTest(mcontext, params);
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
     * Tags the READ_PHONE_STATE request so that onRequestPermissionsResult can match its result.
     */
    private static final int REQUEST_CODE_PERMISSION = 0x111;

    private void loginRequest(String user, String code) {

        // If either field is empty, nothing happens; the grey button style set by judgeButtonClick
        // is the only hint.
        if (user.isEmpty() || code.isEmpty()) {
        } else {
            try {
                ValidationUtil.matches(user, "^1[345789][0-9]{9}$", "请填写正确的手机号码");
            } catch (ValidationUtil.ValidationException e) {
                ToastUtil.showMessage("请填写正确的手机号码");
                return;
            }
            // The callback receives a LoginModel. A null model produces no toast and leaves the
            // form unchanged.
            LoginModelRequest.getLoginCodeModel(user, code, gApplication, new LoginModelInterface() {

                @Override
                public void passLoginModel(LoginModel loginModel) {
                    if (loginModel != null) {
                        String userid = loginModel.getUserId();
                        loginModel.getCompanyId();
                        //保存到SharedPreferences
                        PreferencesUtils.putString(gApplication, "user_id", userid);
                        PreferencesUtils.putString(gApplication, "user_name", edittext_activity_login_phone.getText().toString().trim());
                        ToastUtil.showMessage("登录成功");
                        MLog.e("-----------loginModel.isRegistered()-----------" + loginModel.isRegistered());
                        if (finishLoginActivityOnClickListener != null) {
                            finishLoginActivityOnClickListener.finishLoginActivity();
                        }
                    }
                }
            });
        }

    }

    /**
     * Styles the login button rather than disabling it. The button shows grey text on the default
     * background while either field is empty, and white text on the selector background once both
     * have content; the method returns true only in that filled case. The delete icon follows the
     * phone field alone: phone "138" with an empty code shows the icon but keeps the button grey.
     */
    private boolean judgeButtonClick() {
        boolean flag = false;
        String user = edittext_activity_login_phone.getText().toString().trim();
        String code = edittext_vc_code.getText().toString().trim();
        if (!"".equals(user)) {
            imagview_activity_login_phone_delete.setVisibility(View.VISIBLE);
        } else {
            imagview_activity_login_phone_delete.setVisibility(View.GONE);
        }
        if ("".equals(user) || "".equals(code)) {
            button_activity_login_login.setTextColor(Color.parseColor("#666666"));
            button_activity_login_login.setBackgroundResource(R.drawable.coner_activity_create_order_button_defult_pic);
        } else {
            button_activity_login_login.setBackgroundResource(R.drawable.selector_include_drawerlayout_activity_order_management_layout_sure_default_pic);
            button_activity_login_login.setTextColor(Color.parseColor("#FFFFFF"));
            flag = true;
        }
        return flag;

    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        switch (requestCode) {
            case REQUEST_CODE_PERMISSION:

                MLog.e("grantResults.length ====" + grantResults.length);
                if (grantResults.length > 0) {
                    MLog.e("grantResults[0]====" + grantResults[0]);
                }
                // An empty grantResults array is treated the same as a denial.
                if (!(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    // shouldShowRequestPermissionRationale returns true after an ordinary denial
                    // and false once the user has chosen not to be asked again. So the first
                    // branch asks again, and the second only tells the user to enable the
                    // permission by hand.
                    boolean isRefuse = shouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE);
                    MLog.e("isRefuse === " + isRefuse);
                    if (isRefuse) {
                        ActivityCompat.requestPermissions((Activity) mcontext, new String[]{Manifest.permission.READ_PHONE_STATE}, REQUEST_CODE_PERMISSION);
                        ToastUtil.showMessage("请打开应用权限！");
                    } else {
                        ToastUtil.showMessage("您已禁止应用权限，请手动打开应用权限！");
                    }
                }

                break;
        }


    }

    private void getGeetestVerificationCode() {
        String phone = edittext_activity_login_phone.getText().toString().trim();
        if (("").equals(phone)) {
            ToastUtil.showMessage("请输入手机号码");
        } else {
            try {
                ValidationUtil.matches(phone, "^1[345789][0-9]{9}$", "手机号不正确");
            } catch (ValidationUtil.ValidationException e) {
                ToastUtil.showMessage("手机号不正确");
                return;
            }
            // The task starts before the loading dialog exists. The dialog is created only while
            // the activity is not finishing, so callbacks that dismiss it depend on this branch
            // having run.
            mGtAppDlgTask = new GtAppDlgTask();
            mGtAppDlgTask.execute();
            if (!((Activity) mcontext).isFinishing()) {
                progressDialog = new GTLoadingDialog(mcontext, R.style.updata_dialog);
                progressDialog.setCancelable(true);
                progressDialog.show();
                // Cancelling the loading dialog stops both the captcha read connection and the
                // task, so a cancelled check never reaches onPostExecute and no captcha dialog
                // opens. If the task has already finished, nothing is undone.
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        MLog.e("user cancel progress dialog");
                        if (mGtAppDlgTask.getStatus() == AsyncTask.Status.RUNNING) {
                            Log.i("async task", "status running");
                            captcha.cancelReadConnection();//如用户关闭进度动画，取消异步任务
                            mGtAppDlgTask.cancel(true);
                        } else {
                            Log.i("async task", "No thing happen");
                        }
                    }
                });
            }
        }

    }

    @Override
    public void onDestroyView() {
        // Stops the countdown before the views are torn down, since onTick and onFinish write to
        // textview_vc_get_code_btn.
        time.cancel();
        super.onDestroyView();
    }

    @Override
    public void onTick(long millisUntilFinished) {
        textview_vc_get_code_btn.setTextColor(Color.parseColor("#999999"));
        textview_vc_get_code_btn.setText(millisUntilFinished / 1000 + "秒");
        textview_vc_get_code_btn.setClickable(false);
    }

    @Override
    public void onFinish() {
        textview_vc_get_code_btn.setTextColor(Color.parseColor("#ffffff"));
        textview_vc_get_code_btn.setText("重新获取");
        textview_vc_get_code_btn.setClickable(true);
    }

    public void openGtTest(Context ctx, JSONObject params) {
        // optInt and optString fall back to defaults when these keys are missing, so a response
        // without them still opens the dialog.
        final int gt_server_status = params.optInt("gt_server_status");
        final String userid = params.optString("userid");
        GtDialog dialog = new GtDialog(ctx, params, R.style.geetest_dialog);
        // Touches outside the challenge do not close it. The cancel listener only logs and leaves
        // the code button and the countdown untouched.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                MLog.e("user close the geetest.");
            }
        });
        dialog.setGtListener(new GtDialog.GtListener() {

            @Override
            public void gtResult(boolean success, String client_result) {
                // client_result is parsed with Gson into challenge, validate and seccode. These
                // three values, plus the server status and userid from the initial check, are
                // passed to sendCheckCode. A failed result is only logged.
                if (success) {
                    MLog.e("client captcha succeed:" + client_result);
                    Gson gson = new Gson();
                    GeetestClientSucceedModel geetestClientSucceedModel = gson.fromJson(client_result, GeetestClientSucceedModel.class);
                    String geetest_challenge = geetestClientSucceedModel.getGeetest_challenge();
                    String geetest_validate = geetestClientSucceedModel.getGeetest_validate();
                    String geetest_seccode = geetestClientSucceedModel.getGeetest_seccode();
                    sendCheckCode(geetest_challenge, geetest_validate, geetest_seccode, gt_server_status, userid);
                } else {
                    // 返回的数据有错误,输出错误信息
                    MLog.e("client captcha failed:" + client_result);
                }
            }

            @Override
            public void gtCallClose() {
                MLog.e("close geetest windows");
            }

            @Override
            public void gtCallReady(Boolean status) {
                // The loading dialog stays up until the captcha view reports ready or fails. Both
                // paths close it, whatever status says.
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
     * The phone field is checked again because it may have been edited while the captcha was open.
     */
    private void sendCheckCode(String geetest_challenge, String geetest_validate, String geetest_seccode, int gt_server_status, String userid) {
        String phone = edittext_activity_login_phone.getText().toString().trim();
        try {
            ValidationUtil.matches(phone, "^1[345789][0-9]{9}$", "手机号不正确");
        } catch (ValidationUtil.ValidationException e) {
            ToastUtil.showMessage("手机号不正确");
            return;
        }
        // Locks the code button while the request runs. callBack unlocks it on unparseable JSON or
        // a non-success status, and onDownFailure unlocks it on a download failure. On success it
        // stays locked until the countdown's onFinish.
        textview_vc_get_code_btn.setClickable(false);
        ShareDataModelRequest.sendCheckCodeRequest(phone, "1", geetest_challenge, geetest_validate, geetest_seccode, gt_server_status, userid, (Activity) mcontext, new ShareDataJsonChildInterface() {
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
                        textview_vc_get_code_btn.setClickable(true);
                        return;
                    }
                    String status = jsonObject.optString("status");
                    // Only the exact status 000000 counts as success. Any other value, including a
                    // missing status, is turned into a message by ErrorCode.getCodeName.
                    if (status.equals("000000")) {
                        time.start();
                        textview_vc_get_code_btn.setTextColor(Color.parseColor("#999999"));
                    } else {
                        // Stops any countdown still running from an earlier request, then resets
                        // the label, colour and clickability directly.
                        time.cancel();
                        textview_vc_get_code_btn.setTextColor(Color.parseColor("#3590f9"));
                        textview_vc_get_code_btn.setText("重新获取");
                        textview_vc_get_code_btn.setClickable(true);

                        ToastUtil.showMessage(ErrorCode.getCodeName(status));
                    }
                }
            }

            @Override
            public void onDownFailure() {
                textview_vc_get_code_btn.setClickable(true);
            }
        });


    }


    /**
     * Implemented by the host to close the login screen. It is called after each successful,
     * non-null login response.
     */
    public interface FinishLoginActivityOnClickListener {
        void finishLoginActivity();

    }
}
