/*
 * Fetches the home banner list with a POST and hands it to the callback. The reply is first
 * checked by hand with org.json, then Gson maps the whole body onto HomeCycleViewModel. Banners
 * are delivered only when the status is "000000" and the result's data field is non-empty. A
 * failed status shows the ErrorCode text, while a success with empty data does nothing.
 */
package modle.request;

import android.content.Context;

import com.google.gson.Gson;

import java.util.List;

import modle.HomeCycleViewModel;
import modle.HomeCycleViewModelInterface;

import okhttp3.FormBody;

import org.json.JSONException;
import org.json.JSONObject;

import util.ApiUrl;
import util.ErrorCode;
import util.OkHttp3Util;
import util.ToastUtil;

public class HomeCycleViewModelRequest {

    public static void getHomeCycleViewModelRequest(Context context,final HomeCycleViewModelInterface homeCycleViewModelInterface){
        String url = ApiUrl.HOST_URL +"/pmc/banners";
        FormBody formBody = new FormBody.Builder()
                .add("", "")
                .build();
        OkHttp3Util.postJson(formBody, url, new OkHttp3Util.OnPostDownListener() {
            @Override
            public void onDownSuccess(String json) throws JSONException {
                JSONObject jsonObject=new JSONObject(json);
                // getString throws JSONException when status, result or data is missing, which
                // ends this handler before anything is delivered.
                String status=jsonObject.getString("status");
                String result=jsonObject.getString("result");
                // The result value is read back as text and parsed again to reach its data field.
                JSONObject resultObject=new JSONObject(result);
                String data=resultObject.getString("data");
                if ("000000".equals(status)&&data!=null&&!data.equals("")){
                    Gson gson = new Gson();
                    HomeCycleViewModel homeCycleViewFristModel = gson.fromJson(json, HomeCycleViewModel.class);
                    List<HomeCycleViewModel.ResultBean.DataBean> banners = homeCycleViewFristModel.getResult().getData();
                    homeCycleViewModelInterface.passHomeCycleViewModels(banners);
                } else if (!"000000".equals(status)){
                    ToastUtil.showMessage(ErrorCode.getCodeName(status));
                }
            }
            @Override
            public void onDownFailure() {
                ToastUtil.showMessage("网络错误，请稍候重试");
            }
        });
    }
}
