/*
 * Shows the app's name and current version name under a white title bar, and the back button
 * closes the screen. BaseActivity's onCreate drives it by calling getContentView, then initView,
 * initData and initEvent, in that order.
 */
package com.alrivio;

import android.view.View;
import android.widget.TextView;

import util.SystemUtil;
import util.ViewUtil;

/**
 * 关于我们
 */
public class AboutActivity extends BaseActivity implements View.OnClickListener {
	private TextView textview_activity_about_name;//应用名称
	private TextView textview_activity_about_version;//版本号

	@Override
	protected int getContentView() {
		return R.layout.activity_about;
	}

	@Override
	protected void initView() {
		textview_activity_about_name = (TextView) ViewUtil.findViewById(this, R.id.textview_activity_about_name);
		textview_activity_about_version = (TextView) ViewUtil.findViewById(this, R.id.textview_activity_about_version);
	}

	@Override
	protected void initData() {
		setTitle("关于我们");
		textview_activity_about_name.setText(getString(R.string.app_name));
		// The label is "版本 " followed by whatever SystemUtil reports for this package, so a
		// version name of 1.0.2 shows as "版本 1.0.2".
		textview_activity_about_version.setText("版本 " + SystemUtil.getCurrentVersionName(this));
	}

	@Override
	protected void initEvent() {
		// Only the back button is wired, so onClick ignores every other view id.
		leftBtn.setOnClickListener(this);
	}

	@Override
	protected boolean isDisplayTitle() {
		return true;
	}

	@Override
	protected int setTitleColourStyle() {
		// 2 selects BaseActivity's white-background, dark-text title style; any other value gives
		// the orange style.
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
