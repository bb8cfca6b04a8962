/*
 * Lists the user's own transfers (转让), paged from the "my_zhuanrang" endpoint using the stored
 * user id and token, and opens a detail screen for a tapped row. onCreate builds the views,
 * attaches listeners and loads page 1. Footer taps fetch further pages, and pull-to-refresh starts
 * again from page 1. The page string is the cursor shared by request and refreshView, and it moves
 * forward only after a reply has been merged into allListBeans, the list the adapter holds. A row
 * tap passes the item's id under the "ID" extra, which MyZhuanRangDetailActivity reads to load
 * that transfer.
 */
package com.welnenia.zqzj.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welnenia.zqzj.R;
import com.welnenia.zqzj.adapter.MyZhuanRangAdapter;
import com.welnenia.zqzj.component.network.DRHttpManager;
import com.welnenia.zqzj.component.network.RequestParamerBuilder;
import com.welnenia.zqzj.component.sqlite.SharedDataManager;
import com.welnenia.zqzj.interfaceImp.CallBack.DRRequestCallBack;
import com.welnenia.zqzj.model.DRResponseBean;
import com.welnenia.zqzj.model.MyZhuanRangListBean;
import com.welnenia.zqzj.ui.BaseActivity;
import com.welnenia.zqzj.utils.Consts;
import com.welnenia.zqzj.widget.recycleview.PullToRefreshListView;
import com.welnenia.zqzj.widget.recycleview.RefreshableListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 我转让页面
 */
public class MyZhuanRangActivity extends BaseActivity{

	private View footView;
	private TextView backTxt,loadMoreTxt;
	private LinearLayout loadingLayout;
	
	private PullToRefreshListView mPullToRefreshListView;
	private MyZhuanRangAdapter mMyZhuanRangAdapter;
	/**
	 * Same list object given to the adapter; onSuccess changes it in place and hands it back
	 * through refreshData, and the row click handler reads items from it.
	 */
	private List<MyZhuanRangListBean.MyZhuanRangItemBean> allListBeans = new ArrayList<MyZhuanRangListBean.MyZhuanRangItemBean>();

	/**
	 * Page to request next, kept as a string for the parameter builder; while it is "1", a reply
	 * replaces the list rather than appending to it.
	 */
	private String page = "1";
	private String lastPage = "1";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.my_zhuanrang_layout);
		
		initView();
		initOnClick();
		request();
	}
	
	@Override
	public void initView() {
		backTxt = (TextView)findViewById(R.id.backTxt);
		loadingLayout = (LinearLayout)findViewById(R.id.loadingLayout);
		mPullToRefreshListView = (PullToRefreshListView)findViewById(R.id.listView);
		
		footView = inflater.inflate(R.layout.listview_foot_layout, null,false);
		loadMoreTxt = (TextView)footView.findViewById(R.id.loadMoreTxt);
		mPullToRefreshListView.addFooterView(footView);
		
		mMyZhuanRangAdapter = new MyZhuanRangAdapter(this, allListBeans);
		mPullToRefreshListView.setAdapter(mMyZhuanRangAdapter);
	}

	@Override
	public void initOnClick() {
		
		backTxt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		mPullToRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int arg2, long id) {
				
				// id is the row id and is used directly as an index into allListBeans, so the
				// adapter's ids must equal positions in that list.
				MyZhuanRangListBean.MyZhuanRangItemBean bean = allListBeans.get((int)id);
				Intent i = new Intent(MyZhuanRangActivity.this, MyZhuanRangDetailActivity.class);
				// The detail screen reads this value with getStringExtra("ID") and sends it as the
				// transfer to fetch.
				i.putExtra("ID", bean.id);
				startActivity(i);
			}
			
		});
		
		
		footView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Only the idle text "加载更多" triggers a load. Switching to "正在加载..." stops repeated
				// taps until the reply, or the failure, replaces the text.
				if(loadMoreTxt.getText().toString().equals("加载更多")){
					request();
					loadMoreTxt.setText("正在加载...");
				}
			}
		});
		
		mPullToRefreshListView.setOnUpdateTask(new RefreshableListView.OnUpdateTask() {

			@Override
			public void updateUI() {
				
			}

			@Override
			public void updateBackground() {
				
			}

			@Override
			public void onUpdateStart() {
				// With page back at "1", the reply clears the list first, so a refresh shows only
				// the first page again.
				page = "1";
				request();
			}
		});
	}

	/**
	 * Runs only after a successful merge: "2" becomes "3", so the following request asks for the
	 * third page.
	 */
	private void refreshView() {
		int pageInt = Integer.parseInt(page);
		pageInt += 1;
		page = String.valueOf(pageInt);
		lastPage = page;
	}

	@Override
	public void request() {
		DRHttpManager drHttp = new DRHttpManager();
		String userId = SharedDataManager.getIntence().getValue("userId", "");
		String token = SharedDataManager.getIntence().getValue("userToken", "");
		String[][] str = RequestParamerBuilder.getMyZhuanRangList(userId,page,Consts.row_other,token);
		drHttp.post("my_zhuanrang", str,new DRRequestCallBack(){

			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onError(DRResponseBean bean) {
				super.onError(bean);
				loadingLayout.setVisibility(View.GONE);
				// The page is not advanced, so the next tap asks for the same page again.
				loadMoreTxt.setText("加载更多");
			}

			@Override
			public void onSuccess(DRResponseBean bean) {
				super.onSuccess(bean);
				loadingLayout.setVisibility(View.GONE);
				MyZhuanRangListBean myZhuanRangListBean = new MyZhuanRangListBean(bean.getJson());
				final List<MyZhuanRangListBean.MyZhuanRangItemBean> listBeans = myZhuanRangListBean.getListBeans();
				// Fewer than 10 items marks the end. A reply of 10 items keeps "加载更多" so another
				// tap asks for the next page, while 4 items show "加载完毕".
				if(listBeans.size() < 10){
					loadMoreTxt.setText("加载完毕");
				}else{
					loadMoreTxt.setText("加载更多");
				}
				if(page.equals("1")){
					allListBeans.clear();
				}
				allListBeans.addAll(listBeans);
				mMyZhuanRangAdapter.refreshData(allListBeans);
				refreshView();
			}

			@Override
			public void onLogin() {
				super.onLogin();
			}
		});
	}
}
