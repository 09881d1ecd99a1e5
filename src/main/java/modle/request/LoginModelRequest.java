/*
 * Provides two login calls, by password and by SMS captcha, which differ only in the credential
 * field and the endpoint. Each builds a device identifier, posts the form through
 * OkHttp3Util.postJsonLogin and maps the reply onto LoginFristModel with Gson. On status "000000"
 * the newToken is saved under the "api_token" preference before the LoginModel goes to the
 * callback, so code run from the callback can already read the new token. Other statuses show the
 * ErrorCode text, and a network failure shows a short message.
 */
package modle.request;

import application.GApplication;

import com.google.gson.Gson;

import java.util.UUID;

import modle.LoginFristModel;
import modle.LoginModel;
import modle.LoginModelInterface;

import okhttp3.FormBody;

import org.json.JSONException;

import util.ApiUrl;
import util.ErrorCode;
import util.OkHttp3Util;
import util.PreferencesUtils;
import util.SystemUtil;
import util.ToastUtil;

public class LoginModelRequest {
    public static void getLoginModel(String user, String password,final GApplication gApplication, final LoginModelInterface loginModelInterface){
        // A fresh random UUID makes the identifier differ on every login, even on the same device;
        // the parts are joined as uuid_imei_useragent.
        String uuid = UUID.randomUUID().toString();
        String imei = gApplication.getIMEI();
        String user_agent = SystemUtil.getUser_Agent();
        String deviceIdent = uuid + "_" + imei + "_" +user_agent;
        FormBody formBody = new FormBody.Builder()
                .add("mobile", user)
                .add("password",password)
                .add("deviceIdent",deviceIdent)
                .add("deviceType", "ANDROID")
                .build();
        String url = ApiUrl.HOST_URL + "/api/user/logon";
        // postJsonLogin receives the application object, unlike the postJson calls used by other
        // requests here.
        OkHttp3Util.postJsonLogin(formBody, url, gApplication,new OkHttp3Util.OnPostDownListener() {
            @Override
            public void onDownSuccess(String json) throws JSONException {
                // A null body is ignored without notifying the caller.
                if (json != null) {
                    Gson gson = new Gson();
                    LoginFristModel loginFristModel = gson.fromJson(json, LoginFristModel.class);
                    String status=loginFristModel.getStatus();
                    // Comparing from the constant side means a missing status, which Gson leaves
                    // null, is treated as an error instead of throwing.
                    if (!"000000".equals(status)) {
                        ToastUtil.showMessage(ErrorCode.getCodeName(status));
                    } else {
                        String token=loginFristModel.getNewToken();
                        PreferencesUtils.putString(gApplication, "api_token", token);
                        LoginModel userModel = loginFristModel.getResult();
                        loginModelInterface.passLoginModel(userModel);
                    }
                }
            }
            @Override
            public void onDownFailure() {
                ToastUtil.showMessage("网络异常");
            }
        });
    }

    /**
     * Same flow as getLoginModel, but sends the captcha field and posts to the captchaLogon
     * endpoint.
     */
    public static void getLoginCodeModel(String user, String code,final GApplication gApplication, final LoginModelInterface loginModelInterface){
        String uuid = UUID.randomUUID().toString();
        String imei = gApplication.getIMEI();
        String user_agent = SystemUtil.getUser_Agent();
        String deviceIdent = uuid + "_" + imei + "_" +user_agent;
        FormBody formBody = new FormBody.Builder()
                .add("mobile", user)
                .add("captcha",code)
                .add("deviceIdent",deviceIdent)
                .add("deviceType", "ANDROID")
                .build();
        String url = ApiUrl.HOST_URL + "/api/user/captchaLogon";
        OkHttp3Util.postJsonLogin(formBody, url, gApplication,new OkHttp3Util.OnPostDownListener() {
            @Override
            public void onDownSuccess(String json) throws JSONException {
                if (json != null) {
                    Gson gson = new Gson();
                    LoginFristModel loginFristModel = gson.fromJson(json, LoginFristModel.class);
                    String status=loginFristModel.getStatus();
                    if (!"000000".equals(status)) {
                        ToastUtil.showMessage(ErrorCode.getCodeName(status));
                    } else {
                        String token=loginFristModel.getNewToken();
                        PreferencesUtils.putString(gApplication, "api_token", token);
                        LoginModel userModel = loginFristModel.getResult();
                        loginModelInterface.passLoginModel(userModel);
                    }
                }
            }
            @Override
            public void onDownFailure() {
                ToastUtil.showMessage("网络异常");
            }
        });
    }
}
