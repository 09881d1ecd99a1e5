/*
 * Builds form-encoded POST requests for feedback, password change, the phone registration check
 * and SMS code sending, and sends each one through OkHttp3Util.postJson. Every form carries the
 * stored api_token and user_id preferences plus deviceType 1. Three public methods go through
 * shareDataModelRequest, which checks the response status, shows an error toast for any code but
 * 000000, and on success may save a refreshed token before calling back with no data. The SMS
 * method goes through shareDataJsonRequest instead, which hands the raw JSON to the caller
 * unchecked and also reports network failure to a child-interface callback.
 */
package modle.request;

import android.app.Activity;

import modle.ShareDataJsonChildInterface;
import modle.ShareDataJsonInterface;
import modle.ShareDataModelInterface;

import okhttp3.FormBody;

import org.json.JSONException;
import org.json.JSONObject;

import util.ApiUrl;
import util.ErrorCode;
import util.MLog;
import util.OkHttp3Util;
import util.PreferencesUtils;
import util.Sha1Util;
import util.ToastUtil;

import views.LoadingDialog;

/**
 * 请求
 */

public class ShareDataModelRequest {
    /**
     * 意见反馈请求
     */
    public static void feedBackCommitReuqest(String feedBackContent, String feedBackTitle, Activity mActivity, final ShareDataModelInterface shareDataModelInterface) {
        // The preference reads fall back to an empty string, so a user who is not logged in still
        // sends token and userId fields, only empty. The mobile field takes feedBackTitle as its
        // value.
        FormBody.Builder builder = new FormBody.Builder()
                .add("token", String.valueOf(PreferencesUtils.getString(mActivity, "api_token", "")))
                .add("deviceType", "1")//1安卓
                .add("userId", String.valueOf(PreferencesUtils.getString(mActivity, "user_id", "")))
                .add("mobile", feedBackTitle)
                .add("description", feedBackContent);
        FormBody formBody = builder.build();
        String url = ApiUrl.HOST_URL + "/api/comm/feedback";
        // Flag 1 makes the shared handler replace the stored api_token with the newToken from a
        // successful reply; no loading dialog is passed.
        shareDataModelRequest(1, mActivity, formBody,url, null, shareDataModelInterface);
    }

    /**
     * 修改密码后提交修改内容请求
     */
    public static void passwordChangeCommitRequest(String oldPassword, String newPassword,Activity mActivity, final ShareDataModelInterface shareDataModelInterface) {
        FormBody.Builder builder =
                new FormBody.Builder()
                        .add("token", String.valueOf(PreferencesUtils.getString(mActivity, "api_token", "")))
                        .add("deviceType", "1")//1安卓
                        .add("userId", String.valueOf(PreferencesUtils.getString(mActivity, "user_id", "")))
                        .add("oldPassword",oldPassword)
                        .add("newPassword",newPassword);
        FormBody formBody = builder.build();
        String url = ApiUrl.HOST_URL + "/api/user/modifyPassword";
        // Also flag 1, so a successful password change stores the server's newToken before the
        // callback runs.
        shareDataModelRequest(1, mActivity, formBody,url, null, shareDataModelInterface);
    }

    /**
     * 判断手机号是否注册
     */
    public static void isRegisterPhone(String phone, Activity mActivity, final ShareDataModelInterface shareDataModelInterface) {
        FormBody.Builder builder =
                new FormBody.Builder()
                        .add("token", String.valueOf(PreferencesUtils.getString(mActivity, "api_token", "")))
                        .add("deviceType", "1")//1安卓
                        .add("userId", String.valueOf(PreferencesUtils.getString(mActivity, "user_id", "")))
                        .add("mobile", phone);
        FormBody formBody = builder.build();
        String url = ApiUrl.HOST_URL + "/api/user/checkPhoneIsRegister";
        // Flag 0: the registration check leaves the stored token untouched on success.
        shareDataModelRequest(0, mActivity, formBody,url, null, shareDataModelInterface);
    }


    /**
     * 公用基本请求
     */
    private static void shareDataModelRequest(final int storeTokenFlag, final Activity mActivity, FormBody formBody, String url, final LoadingDialog progress, final ShareDataModelInterface shareDataModelInterface) {
        // Only the outcome reaches the caller: success runs callBack() with no arguments, while a
        // bad status, a network failure or an unparsable body ends in a toast or a stack trace.
        OkHttp3Util.postJson(formBody, url, new OkHttp3Util.OnPostDownListener() {
            @Override
            public void onDownSuccess(String json) {
                if (progress != null) {
                    progress.dismiss(progress, 500L);
                }
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    String code = jsonObject.optString("status");
                    // Any status other than the literal 000000, including a missing one (optString
                    // then gives an empty string), is treated as an error and turned into a
                    // message via ErrorCode.
                    if (!"000000".equals(code)) {
                        ToastUtil.showMessage(ErrorCode.getCodeName(code));
                    } else {
                        // The token is written before callBack(), so code run in the callback
                        // already sees the refreshed value.
                        if (storeTokenFlag == 1){
                            String token = jsonObject.optString("newToken");
                            MLog.e("token++++++++++++++++++++++++++++++++++++++ refreshed");
                            PreferencesUtils.putString(mActivity, "api_token", token);
                        }
                        shareDataModelInterface.callBack();
                    }
                } catch (JSONException e) {
                    // A body that is not a JSON object only prints the exception; no toast and no
                    // callback follow.
                    e.printStackTrace();
                }
            }

            @Override
            public void onDownFailure() {
                if (progress != null) {
                    progress.dismiss(progress, 500L);
                }
                ToastUtil.showMessage("网络错误，请稍候重试");
            }
        });
    }


    /**
     * 发送短信验证码请求
     */
    public static void sendCheckCodeRequest(String phone, String authType, String geetest_challenge, String geetest_validate, String geetest_seccode, int gt_server_status, String userid, Activity mActivity, final ShareDataJsonChildInterface shareDataJsonChildInterface) {
        // The signature covers both phone and authType; for example, phone 13800000000 with
        // authType 1 hashes the string 138000000001 followed by the salt's hash.
        String sha1String = getSha1String(phone, authType);
        FormBody.Builder builder =
                new FormBody.Builder()
                        .add("token", String.valueOf(PreferencesUtils.getString(mActivity, "api_token", "")))
                        .add("deviceType", "1")//1安卓
                        .add("userId", String.valueOf(PreferencesUtils.getString(mActivity, "user_id", "")))
                        .add("mobile", phone)
                        .add("authType", authType)
                        .add("t", sha1String)//签名：Sha1(mobile + authType + Sha1(salt))
                        .add("geetest_challenge", geetest_challenge)
                        .add("geetest_validate", geetest_validate)
                        .add("geetest_seccode", geetest_seccode)
                        .add("gt_server_status", "" + gt_server_status)
                        .add("userid", userid);
        FormBody formBody = builder.build();
        String url = ApiUrl.HOST_URL + "/api/comm/appSms";
        shareDataJsonRequest(mActivity, formBody, url,  null, shareDataJsonChildInterface);
    }

    /**
     * sha1加密
     */
    private static String getSha1String(String mobile, String authType) {
        // Hashing the fixed salt on its own first means only its digest, not the salt itself, goes
        // into the signed string.
        String saltSha1 = Sha1Util.stringToSha1("<SMS_SIGN_SALT>");
        String sign = Sha1Util.stringToSha1(mobile + authType + saltSha1);
        return sign;
    }

    /**
     * 基本公用json请求
     */
    private static void shareDataJsonRequest(Activity mActivity, FormBody formBody, String url, final LoadingDialog progress, final ShareDataJsonInterface shareDataJsonInterface) {
        // Unlike shareDataModelRequest, this handler does not inspect the status field; the caller
        // must parse the JSON and judge success itself.
        OkHttp3Util.postJson(formBody, url, new OkHttp3Util.OnPostDownListener() {
            @Override
            public void onDownSuccess(String json) {
                if (progress != null) {
                    progress.dismiss(progress, 500L);
                }
                // A null body is dropped silently, because the callback runs only for non-null
                // text.
                if (json != null) {
                    MLog.e("token+++++++++++++++++jsonjsonjsonjsonjsonjsonjson++++++++++++++++++++" + json);
                    shareDataJsonInterface.callBack(json);

                }
            }

            @Override
            public void onDownFailure() {
                if (progress != null) {
                    progress.dismiss(progress, 500L);
                }
                ToastUtil.showMessage("网络错误，请稍候重试");
                // Only callers that pass a ShareDataJsonChildInterface learn about a network
                // failure; a plain ShareDataJsonInterface only gets the toast.
                if (shareDataJsonInterface instanceof ShareDataJsonChildInterface) {
                    ((ShareDataJsonChildInterface) shareDataJsonInterface).onDownFailure();
                }
            }
        });
    }
}
