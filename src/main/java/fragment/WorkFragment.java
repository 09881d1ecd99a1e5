/*
 * Work page with three buttons. Camera and album start SelectPicUtil after checking camera and
 * read-storage permission, and the Excel button opens a one-file picker after checking
 * write-storage permission. When the picker returns under FILE_CODE, the first chosen file is
 * uploaded to the BOM upload path; on status "000000" the returned id is stored under "fileid" and
 * RecognitionResultsActivity opens. pendingAction records whether camera or album was tapped, so
 * onRequestPermissionsResult can resume it once permission is granted. progress is the loading
 * dialog shown during upload and closed on response, failure or onStop.
 */
package fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.alrivio.R;
import com.alrivio.RecognitionResultsActivity;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.google.gson.Gson;
import com.study.fileselectlibrary.LocalFileActivity;
import com.study.fileselectlibrary.bean.FileItem;
import com.study.fileselectlibrary.utils.PickerConfig;

import java.io.File;
import java.util.ArrayList;

import modle.FileIDModle;

import org.json.JSONException;
import org.json.JSONObject;

import util.ApiUrl;
import util.DensityUtils;
import util.ErrorCode;
import util.ImageUtils;
import util.MLog;
import util.NoDoubleClickUtils;
import util.OkHttp3Util;
import util.PreferencesUtils;
import util.SelectPicUtil;
import util.ToastUtil;

import views.LoadingDialog;

public class WorkFragment extends Fragment implements View.OnClickListener{
    /**
     * Request code for the picker; onActivityResult acts only on results carrying this code.
     */
    private static final int FILE_CODE = 100;
    private Button camerabtn,albumbtn,excelbtn;
    private Activity mActivity;
    /**
     * 0 none, 1 camera, 2 album; it is set before the permission check so a later grant knows
     * which action to run.
     */
    private int pendingAction=0;//表示是第几个点击事件
    private LoadingDialog progress;
    private LinearLayout fragment_work_linear;
    /**
     * Passed to the picker as its starting list and rebuilt empty on every launch.
     */
    private ArrayList<FileItem> allFileItemList;
    private static final int REQUEST_CODE_PERMISSION = 272;//相机权限请求码
    private static final int REQUEST_CODE_PERMISSION_READ = 273;//读写权限
    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        //设置工作界面
        View view=inflater.inflate(R.layout.fragment_work,null);
        fragment_work_linear = (LinearLayout) view.findViewById(R.id.fragment_work_linear);
        Resources resources = getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        int width = dm.widthPixels; //屏幕宽度（px）
        int height = dm.heightPixels; //屏幕高度（px）
        // 50dp in pixels is subtracted from the screen height before the panel is sized.
        int heightpx= DensityUtils.dip2px(mActivity,50f);
        // The panel is 11/16 of the screen width and 3/5 of the remaining height, with integer
        // division done first. For example, 1080/16 = 67, times 11 = 737; with 150 px removed from
        // 1920, 1770/5 = 354, times 3 = 1062.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width/16*11, (height-heightpx)/5*3);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        fragment_work_linear.setLayoutParams(layoutParams);
        //获取相机按钮
        camerabtn = (Button) view.findViewById(R.id.fragment_work_camera);
        //获取相册按钮
        albumbtn = (Button) view.findViewById(R.id.fragment_work_album);
        //获取Excel按钮
        excelbtn = (Button) view.findViewById(R.id.fragment_work_excel);
        //设置事件监听器
        camerabtn.setOnClickListener(this);
        albumbtn.setOnClickListener(this);
        excelbtn.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fragment_work_camera:
                // Recorded even when the tap is then dropped as a fast double click.
                pendingAction=1;
                if(!NoDoubleClickUtils.isFastDoubleClick()){
                    // isGrantExternalCR both tests and, when needed, requests the permissions, so
                    // on first use nothing opens until onRequestPermissionsResult.
                    if (isGrantExternalCR()) {
                        //使用相机
                        String filePath = ImageUtils.createFile();
                        SelectPicUtil.getByCamera(mActivity, filePath);
                    }
                }

                break;
            case R.id.fragment_work_album:
                pendingAction=2;
                if(!NoDoubleClickUtils.isFastDoubleClick()){
                    if (isGrantExternalCR()) {
                        SelectPicUtil.getByAlbum(mActivity);
                    }
                }

                break;
            case R.id.fragment_work_excel:
                // The Excel path does not set pendingAction. If write permission is missing, the
                // request is made and a toast shows, and only the next tap opens the picker.
                if(!NoDoubleClickUtils.isFastDoubleClick()){
                    if(isGrantExternalRW(mActivity)){
                        jumpActivity(null, LocalFileActivity.class);
                    }else{
                        ToastUtil.showMessage("读写权限未打开！");
                    }
                }

                break;
            default:
                break;
        }
    }

    /**
     * Sets up the picker libraries first: checkImageLoaderConfig and Fresco with downsampling. It
     * then starts activityClass for a result under FILE_CODE, with an optional "path", "max" 1 to
     * allow one file, and the empty "file" list.
     */
    private void jumpActivity(String filepath,Class activityClass) {
        allFileItemList=new ArrayList<>();
        PickerConfig.checkImageLoaderConfig(mActivity);
        ImagePipelineConfig config = ImagePipelineConfig.newBuilder(mActivity)
                .setDownsampleEnabled(true)
                .build();
        Fresco.initialize(mActivity, config);
        /*打开文件选择界面*/
        Intent intent = new Intent(mActivity, activityClass);
        if(filepath!=null){
            intent.putExtra("path",filepath);
        }
        intent.putExtra("max",1);
        intent.putParcelableArrayListExtra("file", allFileItemList);
        // Started from the fragment, so the result comes back to this fragment's onActivityResult.
        startActivityForResult(intent, FILE_CODE);
        mActivity.overridePendingTransition(R.anim.enter, R.anim.exit);
    }
    /**
     * 检查相机和读取存储权限，没有则申请
     */
    private boolean isGrantExternalCR() {
        int flagCamera = ActivityCompat.checkSelfPermission(mActivity, Manifest.permission.CAMERA);
        int flagStorsge = ActivityCompat.checkSelfPermission(mActivity,Manifest.permission.READ_EXTERNAL_STORAGE);
        if (flagCamera == PackageManager.PERMISSION_GRANTED
                &&flagStorsge == PackageManager.PERMISSION_GRANTED) {//有权限
            return true;
        } else {//没有权限，申请权限。
            requestPermissions(new String[]{
                    Manifest.permission.CAMERA,Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_CODE_PERMISSION);
        }
        return false;
    }
    /**     *
     * 选择文件后回调
     * @param        requestCode     请求码
     * @param        resultCode      返回码
     * @param       data            数据
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result with no data, or with any other request code, does nothing.
        if(data!=null){
            if (requestCode == FILE_CODE) {
                // A new LoadingDialog is made for each picker result.
                progress = null;
                if(progress==null){
                    progress=new LoadingDialog(mActivity);
                }
                ArrayList<FileItem> resultFileList = data.getParcelableArrayListExtra("file");
                // With a missing or empty list nothing uploads and the dialog stays hidden;
                // otherwise only the first file is used.
                if(resultFileList!=null&&resultFileList.size()!=0){
                    progress.show();
                    MLog.e("=========resultFileList==========="+resultFileList.get(0).getPath());
                    String path =resultFileList.get(0).getPath();
                    File file=new File(path);
                    //post form 提交
                    OkHttp3Util.uploadFile(mActivity, file,ApiUrl.HOST_URL+"/pmc/bom/upload", new OkHttp3Util.OnPostDownListener() {
                        @Override
                        public void onDownSuccess(String json) throws JSONException {
                            JSONObject jsonObject = new JSONObject(json);
                            String status = jsonObject.getString("status");
                            progress.dismiss();
                            // Only status "000000" leads to the result screen; any other status is
                            // turned into a message through ErrorCode.
                            if ("000000".equals(status)) {
                                Gson gson=new Gson();
                                FileIDModle fileIDModle = gson.fromJson(json, FileIDModle.class);
                                long id = fileIDModle.getResult().getId();
                                // The next screen gets the id through the "fileid" preference, not
                                // through the intent.
                                PreferencesUtils.putLong(mActivity,"fileid",id);
                                Intent intent =new Intent(mActivity,RecognitionResultsActivity.class);
                                mActivity.startActivity(intent);
                            } else {
                                ToastUtil.showMessage(ErrorCode.getCodeName(status));
                            }
                        }

                        @Override
                        public void onDownFailure() {
                            // Guarded because onStop may already have closed the dialog.
                            if (progress != null && progress.isShowing()) {
                                progress.dismiss();
                            }
                            ToastUtil.showMessage("网络错误，请稍候重试");
                        }
                    });
                }

            }
        }


    }
    /**
     *  动态获取内存存储权限
     */
    private boolean isGrantExternalRW(Activity activity) {
        // Below Android 6 there are no runtime permissions and it returns true. From 6 on it
        // checks only write permission; if that is missing, it requests read and write under
        // REQUEST_CODE_PERMISSION_READ and returns false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && activity.checkSelfPermission(
                Manifest.permission.WRITE_EXTERNAL_STORAGE)!= PackageManager.PERMISSION_GRANTED) {
            activity.requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CODE_PERMISSION_READ);
            return false;
        }
        return true;
    }
    /**
     * 相机权限申请结果
     * @param requestCode    请求码
     * @param permissions       权限
     * @param grantResults      结果
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the camera/read request code is handled here; REQUEST_CODE_PERMISSION_READ results
        // are not acted on.
        switch (requestCode){
            case REQUEST_CODE_PERMISSION:
                MLog.e("grantResults.length ===="+grantResults.length);
                // Only the first result, CAMERA in both requests made here, is tested before the
                // pending action resumes.
                if(grantResults.length>0&&grantResults[0]==PackageManager.PERMISSION_GRANTED){
                    //相机权限被打开了
                    if(pendingAction==1){
                        String filePath = ImageUtils.createFile();
                        SelectPicUtil.getByCamera(mActivity, filePath);
                    }else if(pendingAction==2){
                        SelectPicUtil.getByAlbum(mActivity);
                    }
                }else{
                    //判断用户是否选中了不提示
                    boolean isRefuse = shouldShowRequestPermissionRationale(Manifest.permission.CAMERA);
                    if(isRefuse){
                        // Asks again at once and warns that camera permission is off.
                        requestPermissions(new String[]{
                                Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_CODE_PERMISSION);
                        ToastUtil.showMessage("相机权限未打开！");
                    }else{
                        ToastUtil.showMessage("您已禁止应用权限，请手动打开应用权限！");
                    }
                }
                break;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Closes the loading dialog when the fragment stops so it is not left showing.
        if(progress !=null&&progress.isShowing()){
            progress.dismiss();
        }
    }

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        // onAttach runs before onCreateView, so mActivity is ready for dip2px and the click
        // handlers.
        this.mActivity=context;
    }


}
