/*
 * Shows a screen with a back control and a pull-to-refresh list; the back control finishes the
 * activity.
 */
package com.welnenia.zqzj.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.welnenia.zqzj.R;
import com.welnenia.zqzj.adapter.ZhuanRangAdapter;
import com.welnenia.zqzj.ui.BaseActivity;
import com.welnenia.zqzj.widget.recycleview.PullToRefreshListView;

public class ZhuanRangActivity extends BaseActivity {

	private TextView backTxt;
	private PullToRefreshListView mPullToRefreshListView;
	private ZhuanRangAdapter mZhuanRangAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features have to be requested before setContentView adds content.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.zhuanrang_layout);
		initView();
		// initView runs first because the listener is attached to the backTxt it finds.
		initOnClick();
	}

	@Override
	public void initView() {
		backTxt = (TextView) findViewById(R.id.backTxt);
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.listView);
	}

	@Override
	public void initOnClick() {
		backTxt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void request() {

	}
}
