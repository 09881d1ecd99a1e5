/*
 * Shows the account page. onCreateView binds the views and shows the app version, and onResume
 * reads the stored "user_id" preference to choose between the logged-in panel with its logout
 * button and the login/register panel. onClick sends each row to its activity or to the version
 * dialog. Logout blanks "user_id", switches the panels back and wipes the "cookieStore"
 * preferences. Every instance method relies on mActivity, which onAttach sets, and the static
 * showLatestVersionDialog and dialogSettingMethod build a centered, fixed-width dialog for any
 * activity passed in.
 */
package fragment;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import application.GApplication;

import com.alrivio.AboutActivity;
import com.alrivio.ChangePwdActivity;
import com.alrivio.FeedbackActivity;
import com.alrivio.LoginActivity;
import com.alrivio.R;
import com.alrivio.RegisterActivity;

import util.MLog;
import util.PreferencesUtils;
import util.ToastUtil;

public class MeFragment extends Fragment implements View.OnClickListener{
    /**
     * Host activity saved in onAttach and used for intents, preferences and the package manager,
     * so it is null before attach.
     */
    private Activity mActivity;
    private long exitTime = 0;//退出时间
    private TextView fragment_me_login,fragment_me_register,fragment_me_tx_versionnum;
    private LinearLayout linearLayout,islonginlinearLayout,fragment_me_about,
            fragment_me_update,fragment_me_changepsw,fragment_me_feedback;
    private Button logoutbutton;
    /**
     * Value read from preferences in onResume; null or empty means logged out.
     */
    private String userid;
    private static final int REQUEST_CODE_PERMISSION = 272;//权限请求码
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //设置Fragment界面
        View view=inflater.inflate(R.layout.fragment_me,null);
        // getVersionName needs mActivity, which onAttach sets before onCreateView runs in the
        // fragment lifecycle.
        String version = getVersionName();
        fragment_me_tx_versionnum = (TextView) view.findViewById(R.id.fragment_me_tx_versionnum);
        fragment_me_tx_versionnum.setText(version);
        fragment_me_login = (TextView) view.findViewById(R.id.fragment_me_login);
        fragment_me_register = (TextView) view.findViewById(R.id.fragment_me_register);
        linearLayout = (LinearLayout) view.findViewById(R.id.fragment_me_linear);
        islonginlinearLayout = (LinearLayout) view.findViewById(R.id.fragment_me_islogin_linear);
        logoutbutton = (Button) view.findViewById(R.id.fragment_me_logout);
        fragment_me_about = (LinearLayout) view.findViewById(R.id.fragment_me_about);
        fragment_me_update = (LinearLayout) view.findViewById(R.id.fragment_me_update);
        fragment_me_changepsw = (LinearLayout) view.findViewById(R.id.fragment_me_changepsw);
        fragment_me_feedback = (LinearLayout) view.findViewById(R.id.fragment_me_feedback);
        // Listeners are attached only after every view above is found, because initEvent
        // dereferences each field.
        initEvent();
        return view;
    }
    /**
     * Sends all seven clickable views to this fragment's onClick, which tells them apart by view
     * id.
     */
    private void initEvent() {
        fragment_me_login.setOnClickListener(this);
        fragment_me_register.setOnClickListener(this);
        fragment_me_about.setOnClickListener(this);
        fragment_me_update.setOnClickListener(this);
        logoutbutton.setOnClickListener(this);
        fragment_me_changepsw.setOnClickListener(this);
        fragment_me_feedback.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        // Each case matches the clicked view's id; ids not listed fall to default and do nothing.
        switch (v.getId()) {
            case R.id.fragment_me_login:
                Intent intentlogin = new Intent(mActivity, LoginActivity.class);
                mActivity.startActivity(intentlogin);
                break;
            case R.id.fragment_me_register:
                Intent intentregister = new Intent(mActivity, RegisterActivity.class);
                mActivity.startActivity(intentregister);
                break;
            case R.id.fragment_me_changepsw:
                Intent changePwdIntent = new Intent(mActivity, ChangePwdActivity.class);
                mActivity.startActivity(changePwdIntent);
                break;
            case R.id.fragment_me_feedback:
                Intent feedbackIntent = new Intent(mActivity, FeedbackActivity.class);
                mActivity.startActivity(feedbackIntent);
                break;
            // The update row opens the version dialog directly; nothing is fetched first.
            case R.id.fragment_me_update:
                getUpdateAppDialog();
                break;
            case R.id.fragment_me_about:
                Intent intentabout = new Intent(mActivity, AboutActivity.class);
                mActivity.startActivity(intentabout);
                break;
            case R.id.fragment_me_logout:
                // Storing an empty string makes the next onResume treat the user as logged out,
                // because it tests for empty.
                PreferencesUtils.putString(GApplication.getInstance(), "user_id", "");
                // These three calls mirror the logged-out branch of onResume, so the screen
                // switches at once without waiting for a resume.
                linearLayout.setVisibility(View.GONE);
                islonginlinearLayout.setVisibility(View.VISIBLE);
                logoutbutton.setVisibility(View.GONE);
                clearUserInfo();
                break;
            default:
                break;
        }
    }
    /**
     * Removes every key in the "cookieStore" preferences file; commit writes synchronously, so the
     * data is gone before the method returns.
     */
    private void clearUserInfo() {
        SharedPreferences userInfo = mActivity.getSharedPreferences("cookieStore", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = userInfo.edit();
        editor.clear();
        editor.commit();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Read again on every resume so a login finished in LoginActivity shows up when the user
        // comes back.
        userid =  PreferencesUtils.getString(mActivity, "user_id", "");
        // A null or empty id shows the login/register panel and hides logout; any other value
        // shows the account panel and the logout button.
        if(userid==null||userid.equals("")){
            linearLayout.setVisibility(View.GONE);
            islonginlinearLayout .setVisibility(View.VISIBLE);
            logoutbutton.setVisibility(View.GONE);    }else{
            linearLayout.setVisibility(View.VISIBLE);
            islonginlinearLayout .setVisibility(View.GONE);
            logoutbutton.setVisibility(View.VISIBLE);
        }
    }
    /**
     * 权限申请结果
     * @param requestCode    请求码
     * @param permissions       权限
     * @param grantResults      结果
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only REQUEST_CODE_PERMISSION is handled; any other request code is ignored.
        switch (requestCode){
            case REQUEST_CODE_PERMISSION:
                MLog.e("grantResults.length ===="+grantResults.length);
                // Only the first entry of grantResults is tested; in the request made below, that
                // entry is READ_EXTERNAL_STORAGE.
                if(grantResults.length>0&&grantResults[0]==PackageManager.PERMISSION_GRANTED){
                    //权限被打开了
                    getUpdateAppDialog();
                }else{
                    //判断用户是否选中了不提示
                    boolean isRefuse = shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE);
                    // shouldShowRequestPermissionRationale returns false when the user chose not
                    // to be asked again, so that case only shows the manual-settings toast.
                    if(isRefuse){
                        // Asks again for storage, camera and phone-state permissions and tells the
                        // user to allow them.
                        ActivityCompat.requestPermissions(mActivity , new String[]{
                                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE}, REQUEST_CODE_PERMISSION);
                        ToastUtil.showMessage("请打开应用权限！");
                    }else{
                        ToastUtil.showMessage("您已禁止应用权限，请手动打开应用权限！");
                    }
                }
                break;
        }
    }
    //getUpdateAppDialog
    private void getUpdateAppDialog() {
        showLatestVersionDialog(mActivity);
    }

    /**
     * Returns the package's versionName, or "" if the lookup throws; versionCode is only logged.
     */
    private String getVersionName() {
        String pkName = mActivity.getPackageName();
        String versionName ="";
        try {
            // Flags 0 ask for the basic package info with no extra data.
            versionName = mActivity.getPackageManager().getPackageInfo(pkName,0).versionName;
            int versionCode = mActivity.getPackageManager().getPackageInfo(pkName,0).versionCode;

            MLog.e("versionName:" + versionName + "  versionCode:" + versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }
    //保存宿主Activity
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.mActivity = activity;

    }
    //显示最新版本对话框
    public static void showLatestVersionDialog(final Activity activity) {
        final Dialog latestVersionDialog = new Dialog(activity, R.style.white_dialog);
        View view_dialog = LayoutInflater.from(activity).inflate(R.layout.popupwindow_latest_version_dialog, null);
        TextView textview_include_popupwindow_new_dialog_style_alone_sure_button_layout_sure = (TextView)view_dialog.findViewById(R.id.textview_include_popupwindow_new_dialog_style_alone_sure_button_layout_sure);
        textview_include_popupwindow_new_dialog_style_alone_sure_button_layout_sure.setText("确定");
        textview_include_popupwindow_new_dialog_style_alone_sure_button_layout_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                latestVersionDialog.dismiss();
            }
        });
        dialogSettingMethod(activity, view_dialog, latestVersionDialog);
    }
    /**
     * Takes an already inflated view. It sets it as content, blocks cancel on outside touch and
     * removes the decor padding so the chosen width applies to the content. It then sizes and
     * centers the window and shows it.
     */
    private static void dialogSettingMethod(Activity activity, View view_dialog, Dialog dialog) {
        dialog.setContentView(view_dialog);
        //设置是否可以按外部退出
        dialog.setCanceledOnTouchOutside(false);
        Window window = dialog.getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        WindowManager wm = (WindowManager)activity.getSystemService(Context.WINDOW_SERVICE);
        //获取屏幕宽度
        int screenWidth = wm.getDefaultDisplay().getWidth();
        // Five sixths of the screen width, e.g. a 1080 px screen gives 1080*5/6 = 900 px;
        // multiplying first keeps integer division from losing more.
        layoutParams.width = (screenWidth *5) / 6;
        layoutParams.height =WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);
        window.setGravity(Gravity.CENTER);
        //修改Dialog的边角
        window.setBackgroundDrawableResource(R.drawable.corner_dialog_fragment_me_applysign);
        // show comes last so all window attributes are in place before the dialog appears.
        dialog.show();
    }

}
