package views.viewpapercycle;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * 轮播图的ImageView工厂
 */
public class ViewFactory {

	/**
	 * A new ImageView filling its page, with the image at url loaded into it by Glide.
	 */
	public static ImageView getImageView(Context context, String url) {
		ImageView imageView = new ImageView(context);
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		Glide.with(context).load(url).into(imageView);
		return imageView;
	}
}
