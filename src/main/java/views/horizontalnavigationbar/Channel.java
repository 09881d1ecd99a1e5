/*
 * Plain holder of one navigation tab's name, read and written through its accessors.
 */
package views.horizontalnavigationbar;

/**
 * 导航栏的一个频道: the tab's text.
 */
public class Channel {

	private String channelName;

	public String getChannelName() {
		return channelName;
	}

	public void setChannelName(String channelName) {
		this.channelName = channelName;
	}
}
