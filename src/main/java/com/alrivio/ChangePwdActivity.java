/*
 * Lets the user change the password. It reads the old and new passwords, checks them locally, and
 * sends them through ShareDataModelRequest; when the request's callback fires, it shows a success
 * toast and closes the screen.
 */
package com.alrivio;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import modle.ShareDataModelInterface;
import modle.request.ShareDataModelRequest;

import util.ToastUtil;
import util.ViewUtil;

/**
 * 修改密码
 */
public class ChangePwdActivity extends BaseActivity implements View.OnClickListener {
	private EditText edittext_activity_change_pwd_old;//原密码
	private EditText edittext_activity_change_pwd_new;//新密码
	private Button button_activity_change_pwd_commit;//提交

	@Override
	protected int getContentView() {
		return R.layout.activity_change_pwd;
	}

	@Override
	protected void initView() {
		edittext_activity_change_pwd_old = (EditText) ViewUtil.findViewById(this, R.id.edittext_activity_change_pwd_old);
		edittext_activity_change_pwd_new = (EditText) ViewUtil.findViewById(this, R.id.edittext_activity_change_pwd_new);
		button_activity_change_pwd_commit = (Button) ViewUtil.findViewById(this, R.id.button_activity_change_pwd_commit);
	}

	@Override
	protected void initData() {
		setTitle("修改密码");
	}

	@Override
	protected void initEvent() {
		leftBtn.setOnClickListener(this);
		button_activity_change_pwd_commit.setOnClickListener(this);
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
		case R.id.button_activity_change_pwd_commit://提交
			changePwdCommit();
			break;
		default:
			break;
		}
	}

	/**
	 * 提交修改密码
	 */
	private void changePwdCommit() {
		// The old password is not trimmed and is only checked for being empty, so spaces count as
		// characters in both fields.
		String oldPassword = edittext_activity_change_pwd_old.getText().toString();
		final String newPassword = edittext_activity_change_pwd_new.getText().toString();
		if ("".equals(oldPassword)) {
			ToastUtil.showMessage("请输入原密码");
			return;
		}
		if ("".equals(newPassword)) {
			ToastUtil.showMessage("请输入新密码");
			return;
		}
		// Length is counted in UTF-16 chars: 6 and 16 pass, while 5 or 17 are rejected, so "abc12"
		// fails here before any request is made.
		if (newPassword.length() < 6 || newPassword.length() > 16) {
			ToastUtil.showMessage("密码只能是6-16位");
			return;
		}
		// The callback is the only success handling here; what is shown when the request fails
		// depends on ShareDataModelRequest.
		ShareDataModelRequest.passwordChangeCommitRequest(oldPassword, newPassword, this, new ShareDataModelInterface() {

			@Override
			public void callBack() {
				ToastUtil.showMessage("密码修改成功");
				// This uses ChangePwdActivity.this, because inside the anonymous callback a bare
				// this refers to the listener, not the activity.
				ViewUtil.finish(ChangePwdActivity.this);
			}
		});
	}
}
