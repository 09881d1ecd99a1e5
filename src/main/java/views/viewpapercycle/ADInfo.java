package views.viewpapercycle;

/**
 * 轮播广告的一条数据: the image url and a description.
 */
public class ADInfo {

	private String url;
	private String content;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
