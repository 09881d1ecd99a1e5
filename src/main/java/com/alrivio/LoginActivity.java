/*
 * Hosts two login forms, password and verification code, as fragments stacked in one container.
 * They are switched by show/hide rather than replace, so each form keeps its state. initData first
 * looks the fragments up by tag, so after the activity is recreated the restored ones are reused
 * rather than added twice; it then starts on the password form. Both fragments call
 * finishLoginActivity to close the screen, and permission results are passed on to whichever
 * fragment is showing.
 */
package com.alrivio;

import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import fragment.login.LoginPasswordFragment;
import fragment.login.LoginVerificationCodeFragment;

import util.ViewUtil;

/**
 * 登录：密码登录 / 验证码登录
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener,
		LoginPasswordFragment.FinishLoginActivityOnClickListener,
		LoginVerificationCodeFragment.FinishLoginActivityOnClickListener {
	private static final String TAG_PASSWORD = "login_password";
	private static final String TAG_CODE = "login_code";
	private TextView textview_activity_login_tab_password;//密码登录
	private TextView textview_activity_login_tab_code;//验证码登录
	private LoginPasswordFragment loginPasswordFragment;
	private LoginVerificationCodeFragment loginVerificationCodeFragment;
	/**
	 * This is the visible fragment, used to pass on permission results; it is null until the first
	 * showFragment call.
	 */
	private Fragment currentFragment;

	@Override
	protected int getContentView() {
		return R.layout.activity_login;
	}

	@Override
	protected void initView() {
		// The title is set in initView, before initData; it needs only titleText, which
		// BaseActivity has already found.
		setTitle("登录");
		textview_activity_login_tab_password = (TextView) ViewUtil.findViewById(this, R.id.textview_activity_login_tab_password);
		textview_activity_login_tab_code = (TextView) ViewUtil.findViewById(this, R.id.textview_activity_login_tab_code);
	}

	@Override
	protected void initData() {
		FragmentManager fm = getSupportFragmentManager();
		// The tag lookup finds fragments the FragmentManager restored after recreation; on a first
		// launch, both are null.
		loginPasswordFragment = (LoginPasswordFragment) fm.findFragmentByTag(TAG_PASSWORD);
		loginVerificationCodeFragment = (LoginVerificationCodeFragment) fm.findFragmentByTag(TAG_CODE);
		FragmentTransaction ft = fm.beginTransaction();
		if (loginPasswordFragment == null) {
			loginPasswordFragment = new LoginPasswordFragment();
			ft.add(R.id.framelayout_activity_login_container, loginPasswordFragment, TAG_PASSWORD);
		}
		if (loginVerificationCodeFragment == null) {
			loginVerificationCodeFragment = new LoginVerificationCodeFragment();
			ft.add(R.id.framelayout_activity_login_container, loginVerificationCodeFragment, TAG_CODE);
		}
		// commitNow, not commit, so both fragments are attached before showFragment runs its own
		// show/hide transaction on them.
		ft.commitNow();
		// The listeners are set on every creation, reused fragments included, so both call back
		// this activity instance.
		loginPasswordFragment.setFinishLoginActivityOnClickListener(this);
		loginVerificationCodeFragment.setFinishLoginActivityOnClickListener(this);
		showFragment(loginPasswordFragment);
	}

	@Override
	protected void initEvent() {
		leftBtn.setOnClickListener(this);
		textview_activity_login_tab_password.setOnClickListener(this);
		textview_activity_login_tab_code.setOnClickListener(this);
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
		case R.id.textview_activity_login_tab_password://密码登录
			showFragment(loginPasswordFragment);
			break;
		case R.id.textview_activity_login_tab_code://验证码登录
			showFragment(loginVerificationCodeFragment);
			break;
		default:
			break;
		}
	}

	/**
	 * 显示选中的登录方式，隐藏另一个
	 */
	private void showFragment(Fragment fragment) {
		// other is whichever fragment was not passed in; any argument other than the password
		// fragment is treated as the code fragment.
		Fragment other = fragment == loginPasswordFragment ? loginVerificationCodeFragment : loginPasswordFragment;
		// One transaction shows the chosen fragment and hides the other, so only one is visible;
		// tapping the code tab shows the code form and hides the password form.
		getSupportFragmentManager().beginTransaction().show(fragment).hide(other).commitNow();
		currentFragment = fragment;
		boolean isPassword = fragment == loginPasswordFragment;
		// The selected tab is drawn in #F18D00 and the other in #666666, following the same
		// isPassword test.
		textview_activity_login_tab_password.setTextColor(Color.parseColor(isPassword ? "#F18D00" : "#666666"));
		textview_activity_login_tab_code.setTextColor(Color.parseColor(isPassword ? "#666666" : "#F18D00"));
	}

	@Override
	public void finishLoginActivity() {
		ViewUtil.finish(this);
	}

	/**
	 * 碎片通过ActivityCompat在本界面申请权限，结果转给当前显示的碎片
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// super runs first so the framework's own dispatch still happens; the explicit call covers
		// fragments that requested permissions through ActivityCompat with this activity, since
		// their results arrive here.
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (currentFragment != null) {
			currentFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}
}
