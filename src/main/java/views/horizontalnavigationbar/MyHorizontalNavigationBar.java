package views.horizontalnavigationbar;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 识别结果页的频道导航栏: one tab per Channel, showing its name.
 */
public class MyHorizontalNavigationBar extends HorizontalNavigationBar<Channel> {

	public MyHorizontalNavigationBar(Context context) {
		super(context);
	}

	public MyHorizontalNavigationBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyHorizontalNavigationBar(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	/**
	 * true: the tabs share the bar's width. Takes effect on the next setItems.
	 */
	public void setChannelSplit(boolean channelSplit) {
		this.split = channelSplit;
	}

	/**
	 * The tab highlighted when the next setItems builds the tabs (clamped to the tabs there are).
	 */
	public void setChannelIndex(int channelIndex) {
		this.initialIndex = channelIndex;
	}

	@Override
	protected String getItemText(Channel item) {
		return item == null || item.getChannelName() == null ? "" : item.getChannelName();
	}
}
