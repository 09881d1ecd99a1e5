package util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

/**
 * 拍照 / 相册选图
 * Starts the system capture and pick intents from the activity, so their results go to the
 * activity's onActivityResult under the codes below.
 */
public class SelectPicUtil {

	public static final int GET_BY_CAMERA = 3001;
	public static final int GET_BY_ALBUM = 3002;

	/**
	 * Opens the camera with its output set to path (a file: Uri). Where the system refuses to hand
	 * a file: Uri to another app, the capture starts without an output and the camera returns a
	 * thumbnail instead. Without any camera app only a toast shows.
	 */
	public static void getByCamera(Activity activity, String path) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(path)));
		try {
			activity.startActivityForResult(intent, GET_BY_CAMERA);
		} catch (ActivityNotFoundException e) {
			ToastUtil.showMessage("没有可用的相机");
		} catch (RuntimeException e) {
			// FileUriExposedException on Android 7+ (not visible when compiling for older APIs).
			Intent plain = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			try {
				activity.startActivityForResult(plain, GET_BY_CAMERA);
			} catch (ActivityNotFoundException e1) {
				ToastUtil.showMessage("没有可用的相机");
			}
		}
	}

	/**
	 * Opens the image picker (ACTION_PICK over the media store's images).
	 */
	public static void getByAlbum(Activity activity) {
		Intent intent = new Intent(Intent.ACTION_PICK);
		// setType alone would clear the data Uri: both are set together.
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		try {
			activity.startActivityForResult(intent, GET_BY_ALBUM);
		} catch (ActivityNotFoundException e) {
			ToastUtil.showMessage("没有可用的相册");
		}
	}
}
