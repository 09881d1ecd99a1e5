/*
 * Sends the two requests that return a RegisterModel: changing the account's phone number and
 * registering a new account. Both post form fields through OkHttp3Util and map the reply onto
 * RegisterFristModel with Gson. On status "000000" they store the returned newToken under
 * "api_token" and pass the result to the callback. Any other status shows the ErrorCode text, and
 * a network failure shows a message.
 */
package modle.request;

import android.app.Activity;

import com.google.gson.Gson;

import modle.RegisterFristModel;
import modle.RegisterModel;
import modle.RegisterModelInterface;

import okhttp3.FormBody;

import org.json.JSONException;

import util.ApiUrl;
import util.ErrorCode;
import util.OkHttp3Util;
import util.PreferencesUtils;
import util.ToastUtil;

public class RegisterModelRequest {
    public static void changePhoneNumberCommitRequest(String phone, String code, Activity mActivity, final RegisterModelInterface registerModelInterface){
        // The phone change authenticates with the token and user id kept in preferences; if either
        // is absent, the empty default is sent.
        FormBody formBody = new FormBody.Builder()
                .add("token", String.valueOf(PreferencesUtils.getString(mActivity, "api_token", "")))
                .add("deviceType", "1")
                .add("userId", String.valueOf(PreferencesUtils.getString(mActivity, "user_id", "")))
                .add("mobile", phone)
                .add("message",code)
                .build();
        String url = ApiUrl.HOST_URL + "/api/user/changePhone";
        OkHttp3Util.postJson(formBody, url, new OkHttp3Util.OnPostDownListener() {
            @Override
            public void onDownSuccess(String json) {
                if (json != null) {
                    Gson gson = new Gson();
                    RegisterFristModel registerFristModel = gson.fromJson(json, RegisterFristModel.class);
                    String status = registerFristModel.getStatus();
                    if (!"000000".equals(status)) {
                        ToastUtil.showMessage(ErrorCode.getCodeName(status));
                    } else {
                        String token=registerFristModel.getNewToken();
                        // The stored token is replaced by the one in the reply, so a later phone
                        // change sends the new one.
                        PreferencesUtils.putString(mActivity, "api_token", token);
                        RegisterModel registerModel = registerFristModel.getResult();
                        registerModelInterface.passRegisterModel(registerModel);
                    }
                }
            }
            @Override
            public void onDownFailure() {
                ToastUtil.showMessage("网络错误，请稍候重试");
            }
        });
    }

    public static void registerCommitRequest(String phone,String password,String code, Activity mActivity, final RegisterModelInterface registerModelInterface){
        FormBody formBody = new FormBody.Builder()
                .add("mobile", phone)
                .add("password", password)
                .add("message", code)
                .build();
        String url = ApiUrl.HOST_URL + "/api/user/register";
        // Registration goes through postJsonLogin with the activity and sends no token, device
        // fields or user id.
        OkHttp3Util.postJsonLogin(formBody, url, mActivity, new OkHttp3Util.OnPostDownListener() {
            @Override
            public void onDownSuccess(String json) throws JSONException {
                Gson gson = new Gson();
                RegisterFristModel registerFristModel = gson.fromJson(json, RegisterFristModel.class);
                String status = registerFristModel.getStatus();
                // The token is read before the status check but saved only on success.
                String token=registerFristModel.getNewToken();
                if (!"000000".equals(status)) {
                    ToastUtil.showMessage(ErrorCode.getCodeName(status));
                } else {
                    RegisterModel registerModel = registerFristModel.getResult();
                    // Saved before the callback so code it runs can already read the new token.
                    PreferencesUtils.putString(mActivity, "api_token", token);
                    registerModelInterface.passRegisterModel(registerModel);
                }
            }

            @Override
            public void onDownFailure() {
                ToastUtil.showMessage("网络错误，请稍候重试");
            }
        });
    }
}
