/*
 * Gives every screen a shared frame: a title bar with a back button and title text, above a
 * content area into which the subclass's own layout is inflated. onCreate installs a crash
 * handler, builds the frame, and applies the title visibility and colour style the subclass asks
 * for. It then calls initView, initData and initEvent in that order, so subclasses can count on
 * their views and leftBtn existing by initData and initEvent.
 */
package com.alrivio;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import galradex.MyExceptionHanlder;

/**
 * 基类：标题栏 + 内容区
 */
public abstract class BaseActivity extends AppCompatActivity {
	protected View leftBtn;//返回按钮
	private View titleBar;//标题栏
	private TextView titleText;//标题
	private FrameLayout baseContent;//内容区

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This runs on every activity creation and replaces the process-wide default handler each
		// time.
		Thread.setDefaultUncaughtExceptionHandler(new MyExceptionHanlder(this, "Base"));
		setContentView(R.layout.activity_base);
		titleBar = findViewById(R.id.base_title_bar);
		leftBtn = findViewById(R.id.left_btn);
		titleText = (TextView) findViewById(R.id.title_text);
		baseContent = (FrameLayout) findViewById(R.id.base_content);
		// attachToRoot is true, so the subclass layout becomes a child of baseContent and the
		// subclass's findViewById calls work from here on.
		LayoutInflater.from(this).inflate(getContentView(), baseContent, true);
		if (!isDisplayTitle()) {
			titleBar.setVisibility(View.GONE);
		}
		// Style 2 is the white bar; any other value, such as 0 or 1, gives the orange bar. leftBtn
		// is cast to TextView in both branches, so the layout's left_btn must be a TextView.
		if (setTitleColourStyle() == 2) {//白底黑字
			titleBar.setBackgroundColor(Color.parseColor("#FFFFFF"));
			titleText.setTextColor(Color.parseColor("#333333"));
			((TextView) leftBtn).setTextColor(Color.parseColor("#333333"));
		} else {//橙底白字
			titleBar.setBackgroundColor(Color.parseColor("#F18D00"));
			titleText.setTextColor(Color.parseColor("#FFFFFF"));
			((TextView) leftBtn).setTextColor(Color.parseColor("#FFFFFF"));
		}
		initView();
		initData();
		initEvent();
	}

	@Override
	public void setTitle(CharSequence title) {
		super.setTitle(title);
		// titleText is null if setTitle runs before onCreate has found the views; the title is
		// then kept only by the superclass.
		if (titleText != null) {
			titleText.setText(title);
		}
	}

	protected abstract int getContentView();

	protected abstract void initView();

	protected abstract void initData();

	protected abstract void initEvent();

	protected abstract boolean isDisplayTitle();

	/**
	 * Despite its name, this returns a style code, and onCreate reads it once.
	 */
	protected abstract int setTitleColourStyle();
}
