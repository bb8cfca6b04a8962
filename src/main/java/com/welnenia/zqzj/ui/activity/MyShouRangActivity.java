/*
 * Shows a paged list of received transfers (受让) for the user whose token is stored under
 * "userToken", loaded from the "my_shourang" endpoint. onCreate builds the views, wires the
 * listeners and fetches page 1. Footer taps fetch later pages, and pull-to-refresh starts again
 * from page 1. The page field is the cursor that request sends, and only a successful reply
 * advances it through refreshView, after the rows are merged into allListBeans, the list the
 * adapter was built on. The footer text records whether another tap may load a page.
 */
package com.welnenia.zqzj.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welnenia.zqzj.R;
import com.welnenia.zqzj.adapter.MyShouRangAdapter;
import com.welnenia.zqzj.component.network.DRHttpManager;
import com.welnenia.zqzj.component.network.RequestParamerBuilder;
import com.welnenia.zqzj.component.sqlite.SharedDataManager;
import com.welnenia.zqzj.interfaceImp.CallBack.DRRequestCallBack;
import com.welnenia.zqzj.model.DRResponseBean;
import com.welnenia.zqzj.model.MyShouRangBean;
import com.welnenia.zqzj.ui.BaseActivity;
import com.welnenia.zqzj.utils.Consts;
import com.welnenia.zqzj.widget.recycleview.PullToRefreshListView;
import com.welnenia.zqzj.widget.recycleview.RefreshableListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 我受让页面
 */
public class MyShouRangActivity extends BaseActivity{

	private View footView;
	private TextView backTxt,loadMoreTxt;
	private LinearLayout loadingLayout;
	
	private PullToRefreshListView mPullToRefreshListView;
	private MyShouRangAdapter mMyShouRangAdapter;
	/**
	 * Backing list given to the adapter in initView; onSuccess clears it or appends to it, then
	 * passes it to refreshData.
	 */
	private List<MyShouRangBean.MyShouRangItemBean> allListBeans = new ArrayList<MyShouRangBean.MyShouRangItemBean>();

	/**
	 * Page number kept as a string because it goes straight into the request parameters; while it
	 * is "1", a reply replaces the list instead of extending it.
	 */
	private String page = "1";
	private String lastPage = "1";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.my_shourang_layout);
		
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
		
		mMyShouRangAdapter = new MyShouRangAdapter(this, allListBeans);
		mPullToRefreshListView.setAdapter(mMyShouRangAdapter);
	}

	@Override
	public void initOnClick() {
		
		backTxt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		footView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The footer text doubles as the load state. Only "加载更多" starts a request, and
				// "正在加载..." ignores taps until the reply, or the failure, sets the text again.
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
				// Setting page back to "1" makes the reply clear allListBeans, so pulling after
				// loading page 3 replaces all rows with the first page.
				page = "1";
				request();
			}
		});
	}

	private void refreshView() {
		// Advances the cursor after each successful merge: "1" becomes "2", so the next footer tap
		// asks for the second page.
		int pageInt = Integer.parseInt(page);
		pageInt += 1;
		page = String.valueOf(pageInt);
		lastPage = page;
	}

	@Override
	public void request() {
		DRHttpManager drHttp = new DRHttpManager();
		String token = SharedDataManager.getIntence().getValue("userToken", "");
		String[][] str = RequestParamerBuilder.getMyShouRang(page,Consts.row_other,token);
		
		drHttp.post("my_shourang", str,new DRRequestCallBack(){

			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onError(DRResponseBean bean) {
				super.onError(bean);
				// The page is not advanced, so the next tap asks for the same page again.
				loadMoreTxt.setText("加载更多");
			}

			@Override
			public void onSuccess(DRResponseBean bean) {
				super.onSuccess(bean);
				loadingLayout.setVisibility(View.GONE);
				MyShouRangBean myShouRangBean = new MyShouRangBean(bean.getJson());
				final List<MyShouRangBean.MyShouRangItemBean> listBeans = myShouRangBean.getListBeans();
				// A reply with fewer than 10 rows is treated as the last page; for example, 7 rows
				// set "加载完毕", which the footer listener then ignores.
				if(listBeans.size() < 10){
					loadMoreTxt.setText("加载完毕");
				}else{
					loadMoreTxt.setText("加载更多");
				}
				if(page.equals("1")){
					allListBeans.clear();
				}
				allListBeans.addAll(listBeans);
				mMyShouRangAdapter.refreshData(allListBeans);
				refreshView();
			}

			@Override
			public void onLogin() {
				super.onLogin();
			}
		});
	}
}
