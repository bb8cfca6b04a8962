/*
 * Lists the items fetched with the "ziChanZhuanQu" request in a PullToRefreshListView. initView
 * adds a header and a footer, then sets a ProPertyPrefectureAdapter built on the empty
 * allListBeans list. request sends "1", Consts.row_other and Consts.type_zichan_zhuanqu, and on
 * success hides the loading layout and hands the parsed items to the adapter's refreshData. The
 * request is sent once, from onCreate.
 */
package com.welnenia.zqzj.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welnenia.zqzj.R;
import com.welnenia.zqzj.adapter.ProPertyPrefectureAdapter;
import com.welnenia.zqzj.component.network.DRHttpManager;
import com.welnenia.zqzj.component.network.RequestParamerBuilder;
import com.welnenia.zqzj.interfaceImp.CallBack.DRRequestCallBack;
import com.welnenia.zqzj.model.DRResponseBean;
import com.welnenia.zqzj.model.ZiChanZhuanQuBean;
import com.welnenia.zqzj.ui.BaseActivity;
import com.welnenia.zqzj.utils.Consts;
import com.welnenia.zqzj.widget.recycleview.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class PropertyPrefectureActivity extends BaseActivity{
	//顶部的返回按钮
	private TextView backTxt;
	private View footView;
	//下拉刷新的listview
	private PullToRefreshListView mPullToRefreshListView;
	//loadingLayout
	private LinearLayout loadingLayout;
	//适配器
	private ProPertyPrefectureAdapter mProPertyPrefectureAdapter;
	/**
	 * The list the adapter is built on in initView; what refreshData does with new items is up to
	 * the adapter.
	 */
	private List<ZiChanZhuanQuBean.ItemBean> allListBeans =new ArrayList<ZiChanZhuanQuBean.ItemBean>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.property_prefecture_layout);
		// initView must run before request, because the success callback uses loadingLayout and
		// the adapter that initView creates.
		initView();
		initOnClick();
		request();
	}
	
	@Override
	public void initView() {
		backTxt =(TextView) this.findViewById(R.id.backTxt);
		mPullToRefreshListView =(PullToRefreshListView) this.findViewById(R.id.listView);
		loadingLayout =(LinearLayout)this.findViewById(R.id.loadingLayout);
		View headView =inflater.inflate(R.layout.gonggao_head_layout, null,false);
		View footView =inflater.inflate(R.layout.listview_foot_layout, null,false);
		mPullToRefreshListView.addHeaderView(headView);
		mPullToRefreshListView.addFooterView(footView);
		mProPertyPrefectureAdapter =new ProPertyPrefectureAdapter(PropertyPrefectureActivity.this,allListBeans);
		mPullToRefreshListView.setAdapter(mProPertyPrefectureAdapter);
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
		DRHttpManager drHttp =new DRHttpManager();
		String[][] params =RequestParamerBuilder.getZiChanZhuanQu("1", Consts.row_other,Consts.type_zichan_zhuanqu);
		drHttp.post("ziChanZhuanQu", params, new DRRequestCallBack() {
			@Override
    		public void onStart() {
				super.onStart();
			}
    		@Override
    		public void onError(DRResponseBean bean) {
				super.onError(bean);
			}

    		@Override
			public void onSuccess(DRResponseBean bean) {
				super.onSuccess(bean);
				// Hidden only on success; on error only the base callback runs and the loading
				// layout stays shown.
				loadingLayout.setVisibility(View.GONE);
				ZiChanZhuanQuBean ziChanBean =new ZiChanZhuanQuBean(bean.getJson());
				// The parsed bean's item list goes straight to the adapter; this code does not add
				// to allListBeans directly.
				mProPertyPrefectureAdapter.refreshData(ziChanBean.getListBeans());
			}

			@Override
			public void onLogin() {
				super.onLogin();
			}
		});
	}
}
