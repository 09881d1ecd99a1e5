/*
 * Shows the registration agreement: initData reads an HTML file from the app assets into a string
 * and loads it into a WebView. The title bar's left button closes the screen.
 */
package com.alrivio;

import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import util.NoDoubleClickUtils;
import util.ViewUtil;

public class RegisterNoteActivity extends BaseActivity implements View.OnClickListener {
	private WebView webview_activity_registernote_web;//注册协议
	
	@Override
	protected int getContentView() {
		return R.layout.activity_registernote;
	}

	@Override
	protected void initView() {
		setTitle("注册协议");
		webview_activity_registernote_web = (WebView) ViewUtil.findViewById(this, R.id.webview_activity_registernote_web);
		
	}

	@Override
	protected void initData() {
		WebSettings webViewSettings = webview_activity_registernote_web.getSettings();
		webViewSettings.setJavaScriptEnabled(true);// 设置支持javascript
		webViewSettings.setAllowFileAccess(true);// 设置允许访问文件数据
		webViewSettings.setBuiltInZoomControls(true); // 设置显示缩放按钮
		webViewSettings.setBlockNetworkImage(false);
		webViewSettings.setBlockNetworkLoads(false);
		webViewSettings.setDomStorageEnabled(true);
		String fromAssets = getFromAssets("registerProtocol.html");
		// A null base URL is passed, and the content comes from the asset string rather than a
		// network address.
		webview_activity_registernote_web.loadDataWithBaseURL(null, fromAssets,"text/html", "utf-8", null);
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
		if (NoDoubleClickUtils.isFastDoubleClick()) {
			return;
		}
		switch (v.getId()) {
		case R.id.left_btn:
			ViewUtil.finish(this);	
			break;

		default:
			break;
		}
	}
	public String getFromAssets(String fileName){

		String result="";
		try (InputStreamReader inputReader = new InputStreamReader( getResources().getAssets().open(fileName));
		  BufferedReader bufReader=new BufferedReader(inputReader)) {
		  String line="";
		  // Lines are joined with no separator, e.g. "<p>a" and "b</p>" become "<p>ab</p>"; any
		  // read error yields an empty page.
		  while((line = bufReader.readLine()) != null){
		     result += line;
		  }
		} catch (Exception e) {
			e.printStackTrace();
			result = "";
		}
		return result;
	}
}
