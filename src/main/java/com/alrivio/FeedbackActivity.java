/*
 * Collects feedback text and an optional contact, both trimmed, and sends them through
 * ShareDataModelRequest. When the request's callback fires, it shows a toast and closes the
 * screen.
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
 * 意见反馈
 */
public class FeedbackActivity extends BaseActivity implements View.OnClickListener {
	private EditText edittext_activity_feedback_content;//反馈内容
	private EditText edittext_activity_feedback_contact;//联系方式
	private Button button_activity_feedback_commit;//提交

	@Override
	protected int getContentView() {
		return R.layout.activity_feedback;
	}

	@Override
	protected void initView() {
		edittext_activity_feedback_content = (EditText) ViewUtil.findViewById(this, R.id.edittext_activity_feedback_content);
		edittext_activity_feedback_contact = (EditText) ViewUtil.findViewById(this, R.id.edittext_activity_feedback_contact);
		button_activity_feedback_commit = (Button) ViewUtil.findViewById(this, R.id.button_activity_feedback_commit);
	}

	@Override
	protected void initData() {
		setTitle("意见反馈");
	}

	@Override
	protected void initEvent() {
		leftBtn.setOnClickListener(this);
		button_activity_feedback_commit.setOnClickListener(this);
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
		case R.id.button_activity_feedback_commit://提交
			feedbackCommit();
			break;
		default:
			break;
		}
	}

	/**
	 * 提交反馈
	 */
	private void feedbackCommit() {
		// Trimming makes input of only spaces count as empty, so "   " is rejected below and
		// nothing is sent.
		String content = edittext_activity_feedback_content.getText().toString().trim();
		// The contact may stay empty; it is sent as "" without any check.
		String contact = edittext_activity_feedback_contact.getText().toString().trim();
		if ("".equals(content)) {
			ToastUtil.showMessage("请输入反馈内容");
			return;
		}
		// this gives the request its Context; the callback finishes FeedbackActivity.this because
		// inside the anonymous class a bare this is the listener.
		ShareDataModelRequest.feedBackCommitReuqest(content, contact, this, new ShareDataModelInterface() {

			@Override
			public void callBack() {
				ToastUtil.showMessage("提交成功");
				ViewUtil.finish(FeedbackActivity.this);
			}
		});
	}
}
