/*
 * Sends a password reset to the server with the mobile number, new password and verification code
 * as form fields, showing a loading dialog while the call runs. The dialog is dismissed on both
 * success and network failure. A status of "000000" passes the reply's newToken to the caller; any
 * other status shows the text from ErrorCode, and the caller is not notified.
 */
package modle.request;

import android.app.Activity;

import modle.PassValueInterface;

import okhttp3.FormBody;

import org.json.JSONException;
import org.json.JSONObject;

import util.ApiUrl;
import util.ErrorCode;
import util.OkHttp3Util;
import util.ToastUtil;

import views.LoadingDialog;

public class ForgetPwdCommitRequest {
      public static void getForgetPwdCommitRequest(String userphone, String newpassword,String code, final Activity mActivity, PassValueInterface<String> passValueInterface){
          LoadingDialog progress=null;
          if(null==progress){
              progress=new LoadingDialog(mActivity);
          }
          progress.show();
          // A final copy is needed because the listener's anonymous class can only capture
          // effectively final locals.
          final LoadingDialog finalProgress = progress;
          FormBody formBody = new FormBody.Builder()
                  .add("mobile", userphone)
                  .add("password",newpassword)
                  .add("message",code)
                  .build();
          String url = ApiUrl.HOST_URL + "/api/user/findPassword";
          OkHttp3Util.postJson(formBody, url, new OkHttp3Util.OnPostDownListener() {
              @Override
              public void onDownSuccess(String json) throws JSONException {
                  finalProgress.dismiss();
                  if (json != null) {
                      JSONObject jsonObject = new JSONObject(json);
                      // optString yields an empty string when the key is missing, so that case
                      // falls into the error branch instead of throwing.
                      String status = jsonObject.optString("status");
                      if (!"000000".equals(status)) {
                          ToastUtil.showMessage(ErrorCode.getCodeName(status));
                      } else {
                          String token=jsonObject.optString("newToken");
                          passValueInterface.passValue(token);
                      }
                  }
              }

              @Override
              public void onDownFailure() {
                  finalProgress.dismiss();
                  ToastUtil.showMessage("网络错误，请稍候重试");
              }
          });
      }
}
