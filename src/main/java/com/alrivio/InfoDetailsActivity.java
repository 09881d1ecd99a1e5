/*
 * Shows a web page in a WebView under the shared title bar. The caller supplies the page in the
 * "url" extra and the bar text in the "title" extra, as HomeSearchActivity does.
 */
package com.alrivio;

import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import util.ViewUtil;

/**
 * 详情网页
 */
public class InfoDetailsActivity extends BaseActivity implements View.OnClickListener {
	private WebView webview_activity_info_details_web;//详情网页

	@Override
	protected int getContentView() {
		return R.layout.activity_info_details;
	}

	@Override
	protected void initView() {
		webview_activity_info_details_web = (WebView) ViewUtil.findViewById(this, R.id.webview_activity_info_details_web);
	}

	@Override
	protected void initData() {
		String title = getIntent().getStringExtra("title");
		String url = getIntent().getStringExtra("url");
		// A missing title extra shows an empty bar instead of passing null to setTitle.
		setTitle(title == null ? "" : title);
		WebSettings webViewSettings = webview_activity_info_details_web.getSettings();
		webViewSettings.setJavaScriptEnabled(true);// 设置支持javascript
		// DOM storage lets the loaded pages use localStorage alongside JavaScript.
		webViewSettings.setDomStorageEnabled(true);
		webview_activity_info_details_web.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);//链接在本页面打开
				// Returning true after loading the link here keeps every followed link inside this
				// WebView instead of handing it to another app.
				return true;
			}
		});
		// Without a url extra, the WebView stays blank.
		if (url != null) {
			webview_activity_info_details_web.loadUrl(url);
		}
	}

	@Override
	protected void initEvent() {
		leftBtn.setOnClickListener(this);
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
		switch (v.getId()) {
		case R.id.left_btn:
			ViewUtil.finish(this);
			break;

		default:
			break;
		}
	}
}
