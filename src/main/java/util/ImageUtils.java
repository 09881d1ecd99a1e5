package util;

import android.content.Context;
import android.os.Environment;

import application.GApplication;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 图片文件
 */
public class ImageUtils {

	/**
	 * A new, not yet existing .jpg path in the app's picture folder (external files when mounted,
	 * internal files otherwise). The folder is created; the file is left to the camera.
	 */
	public static String createFile() {
		Context context = GApplication.getInstance();
		File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		if (dir == null) {
			dir = new File(context.getFilesDir(), Environment.DIRECTORY_PICTURES);
		}
		if (!dir.exists()) {
			dir.mkdirs();
		}
		String name = "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
		File file = new File(dir, name + ".jpg");
		int i = 1;
		while (file.exists()) {
			file = new File(dir, name + "_" + i + ".jpg");
			i++;
		}
		return file.getAbsolutePath();
	}
}
