/*
 * Searches parts by keyword. The button posts the trimmed keyword as a form field to the search
 * endpoint, and the reply is parsed with Gson into HomeSearchModle. On a success status, a fresh
 * HomeSearchListAdpter over the results goes into the list. Tapping a result opens
 * InfoDetailsActivity on the price-detail page for that part's code.
 */
package com.alrivio;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.Gson;

import java.util.List;

import adpter.HomeSearchListAdpter;

import modle.HomeSearchModle;

import okhttp3.FormBody;

import org.json.JSONException;

import util.ApiUrl;
import util.ErrorCode;
import util.OkHttp3Util;
import util.ToastUtil;
import util.ViewUtil;

/**
 * 首页搜索
 */
public class HomeSearchActivity extends BaseActivity implements View.OnClickListener {
	private EditText edittext_activity_home_search_keyword;//搜索关键字
	private Button button_activity_home_search_btn;//搜索按钮
	private ListView listview_activity_home_search_list;//搜索结果
	private HomeSearchListAdpter homeSearchListAdpter;

	@Override
	protected int getContentView() {
		return R.layout.activity_home_search;
	}

	@Override
	protected void initView() {
		edittext_activity_home_search_keyword = (EditText) ViewUtil.findViewById(this, R.id.edittext_activity_home_search_keyword);
		button_activity_home_search_btn = (Button) ViewUtil.findViewById(this, R.id.button_activity_home_search_btn);
		listview_activity_home_search_list = (ListView) ViewUtil.findViewById(this, R.id.listview_activity_home_search_list);
	}

	@Override
	protected void initData() {
		setTitle("搜索");
	}

	@Override
	protected void initEvent() {
		leftBtn.setOnClickListener(this);
		button_activity_home_search_btn.setOnClickListener(this);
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
		case R.id.button_activity_home_search_btn://搜索
			String keyword = edittext_activity_home_search_keyword.getText().toString().trim();
			// The keyword is trimmed, so a keyword made only of spaces is turned away without a
			// request.
			if ("".equals(keyword)) {
				ToastUtil.showMessage("请输入搜索关键字");
			} else {
				searchRequest(keyword);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 搜索请求
	 */
	private void searchRequest(String keyword) {
		FormBody formBody = new FormBody.Builder().add("keyword", keyword).build();
		// Reply handling lives in the two listener methods; onDownFailure shows only a generic
		// network toast.
		OkHttp3Util.postJson(formBody, ApiUrl.HOST_URL + ApiUrl.HOME_SearchData, new OkHttp3Util.OnPostDownListener() {
			@Override
			public void onDownSuccess(String json) throws JSONException {
				HomeSearchModle homeSearchModle = new Gson().fromJson(json, HomeSearchModle.class);
				String status = homeSearchModle.getStatus();
				// Only status "000000" counts as success. Any other code is shown through
				// ErrorCode.getCodeName, and the list keeps whatever it showed before.
				if (!"000000".equals(status)) {
					ToastUtil.showMessage(ErrorCode.getCodeName(status));
				} else {
					List<HomeSearchModle.ResultBean.DataBean> data = homeSearchModle.getResult().getData();
					// Each search builds a new adapter, so the click listener set on an earlier
					// one does not carry over and is attached again below.
					homeSearchListAdpter = new HomeSearchListAdpter(HomeSearchActivity.this, data);
					listview_activity_home_search_list.setAdapter(homeSearchListAdpter);
					homeSearchListAdpter.setOnHomeListClickListener(new HomeSearchListAdpter.OnHomeListClickListener() {
						@Override
						public void getPosition(String nmdCode) {
							Intent intent = new Intent(HomeSearchActivity.this, InfoDetailsActivity.class);
							// The URL is the price-detail path with the tapped part's nmdCode
							// appended, so code X1 gives HOME_PriceDetail + "X1"; the empty title
							// leaves the detail screen's bar blank.
							intent.putExtra("url", ApiUrl.HOME_PriceDetail + nmdCode);
							intent.putExtra("title", "");
							startActivity(intent);
						}
					});
				}
			}

			@Override
			public void onDownFailure() {
				ToastUtil.showMessage("网络错误，请稍候重试");
			}
		});
	}
}
