/*
 * Error screen that appears after an uncaught crash, filled from intent extras. While
 * initialising, it passes the reported text to DiposeExUtils to build and submit a report, then
 * shows a fixed failure message instead of the details. The back button and the cancel text follow
 * the same path: if the "enterActivity" extra equals "Base", MainActivity is started first, then
 * the screen closes. initData uses the TextView that initView looked up, so initView has to run
 * before it.
 */
package galradex;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.alrivio.BaseActivity;
import com.alrivio.MainActivity;
import com.alrivio.R;

import org.json.JSONException;

import util.ApiUrl;
import util.OkHttp3Util;
import util.ViewUtil;

/**
 * 捕捉異常activity 處理閃退問題
 */
public class CatchExceptionActivity extends BaseActivity  implements View.OnClickListener{

    /**日志内容*/
    public static final String REPORT_CONTENT       = "content";
    /**日志内容容器*/
    protected StringBuilder    reportContent;

    /**
     * Shows only a fixed failure notice; the report text is never displayed.
     */
    private TextView           textview_activity_catch_exception_show_catch_exception_info;//顯示異常信息
    private TextView           textview_activity_catch_exception_footView_cancel;

    /**
     * Overwritten by the intent extra and becomes null when that extra is missing. A null value
     * fails the "Base" check, so no MainActivity is started.
     */
    private String                   enterActivity = "";

    @Override
    protected int getContentView() {
        return R.layout.activity_catch_exception;
    }

    @Override
    protected void initView() {

        textview_activity_catch_exception_show_catch_exception_info       =          (TextView)findViewById(R.id.textview_activity_catch_exception_show_catch_exception_info);
        textview_activity_catch_exception_footView_cancel                 =          (TextView)findViewById(R.id.textview_activity_catch_exception_footView_cancel);
    }

    @Override
    protected void initData() {
          setTitle("提示信息");
        // The report text comes from the extra named by REPORT_CONTENT, which the crash handler
        // fills.
        String bugContent = getIntent().getStringExtra(CatchExceptionActivity.REPORT_CONTENT);
        enterActivity     = getIntent().getStringExtra("enterActivity");
        // The report is built and submitted before any text is set, so it goes out even if the
        // user never interacts with the screen.
        buildContent(bugContent, this);
        textview_activity_catch_exception_show_catch_exception_info.setText("操 作 失 败 ！");
    }

    @Override
    protected void initEvent() {
        leftBtn.setOnClickListener(this);
        textview_activity_catch_exception_footView_cancel.setOnClickListener(this);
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
        switch (v.getId()){
            case R.id.left_btn:
                // Both buttons run identical logic, and the screen always closes whether or not
                // MainActivity is started.
                if ("Base".equals(enterActivity)){
                    Intent intent = new Intent(this, MainActivity.class);
                    startActivity(intent);
                }
                ViewUtil.finish(this);
                break;
            case R.id.textview_activity_catch_exception_footView_cancel:

                if ("Base".equals(enterActivity)){
                    Intent intent = new Intent(this, MainActivity.class);
                    startActivity(intent);
                }
                ViewUtil.finish(this);
                break;
        }
    }

    /**
     * 生成日志内容并提交服务器
     */
    private void buildContent(String bugContent, Context context) {
        // The built report is kept in reportContent, and that same builder is what gets submitted.
        reportContent = DiposeExUtils.buildContent(bugContent);
        DiposeExUtils.commitErrorInfoRequest(reportContent);
    }


    /**
     * 提交服务器
     */
    private void commitErrorInfoRequest(Context context){
        String url = ApiUrl.HOST_PHP_URL+"/Home/ApiAppBug/setAppErr?lang=1&bug="+reportContent.toString();

        OkHttp3Util.getJson(url,new OkHttp3Util.OnPostDownListener() {
            @Override
            public void onDownSuccess(String json) throws JSONException {
            }

            @Override
            public void onDownFailure() {
            }
        });
    }

}
