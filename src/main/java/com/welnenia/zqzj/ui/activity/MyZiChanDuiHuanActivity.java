/*
 * Lists asset exchanges (资产兑换) for the user whose token is stored, paged from the
 * "my_zichan_duihuan" endpoint. Each reply parses into a list of groups, each group being a list
 * of child beans, and those groups are merged into parentList, the list the adapter was built on.
 * onCreate loads page 1; footer taps fetch the next page, and pull-to-refresh goes back to page 1.
 * The page string moves forward only after a successful merge, and the footer text records whether
 * another page may be requested.
 */
package com.welnenia.zqzj.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welnenia.zqzj.R;
import com.welnenia.zqzj.adapter.MyZiChanDuiHuanAdapter;
import com.welnenia.zqzj.component.network.DRHttpManager;
import com.welnenia.zqzj.component.network.RequestParamerBuilder;
import com.welnenia.zqzj.component.sqlite.SharedDataManager;
import com.welnenia.zqzj.interfaceImp.CallBack.DRRequestCallBack;
import com.welnenia.zqzj.model.DRResponseBean;
import com.welnenia.zqzj.model.MyZiChanDuiHuanBean;
import com.welnenia.zqzj.ui.BaseActivity;
import com.welnenia.zqzj.utils.Consts;
import com.welnenia.zqzj.widget.recycleview.PullToRefreshListView;
import com.welnenia.zqzj.widget.recycleview.RefreshableListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 资产兑换页面
 */
public class MyZiChanDuiHuanActivity extends BaseActivity{

	private View footView;
	private TextView backTxt,loadMoreTxt;
	private LinearLayout loadingLayout;
	
	private PullToRefreshListView mPullToRefreshListView;
	private MyZiChanDuiHuanAdapter mMyZiChanDuiHuanAdapter;
	/**
	 * Outer list holds one entry per group received so far, and each entry is that group's child
	 * beans; the adapter reads this list directly.
	 */
	private List<List<MyZiChanDuiHuanBean.ZiChanChildBean>> parentList = new ArrayList<List<MyZiChanDuiHuanBean.ZiChanChildBean>>();

	/**
	 * Page sent with the next request; while it is "1", the reply replaces parentList instead of
	 * extending it.
	 */
	private String page = "1";
	private String lastPage = "1";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.my_zichan_duihuan);
		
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
		
		mMyZiChanDuiHuanAdapter = new MyZiChanDuiHuanAdapter(this, parentList);
		mPullToRefreshListView.setAdapter(mMyZiChanDuiHuanAdapter);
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
				// "加载更多" is the only text that starts a load. "正在加载..." blocks repeat taps until
				// the reply, or the failure, resets it.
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
				// The reply to this request clears parentList before adding to it, so a refresh
				// replaces every loaded group.
				page = "1";
				request();
			}
		});
	}

	private void refreshView() {
		// "1" becomes "2" after the first successful load, so the next footer tap asks for page 2.
		int pageInt = Integer.parseInt(page);
		pageInt += 1;
		page = String.valueOf(pageInt);
		lastPage = page;
	}

	@Override
	public void request() {
		DRHttpManager drHttp = new DRHttpManager();
		String[][] str = RequestParamerBuilder.getMyZiChanDuiHuan(page,Consts.row_other,SharedDataManager.getIntence().getValue("userToken", ""));
		drHttp.post("my_zichan_duihuan", str,new DRRequestCallBack(){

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
				MyZiChanDuiHuanBean beans = new MyZiChanDuiHuanBean(bean.getJson());
				final List<List<MyZiChanDuiHuanBean.ZiChanChildBean>> parentListBeans = beans.getListBeans();
				// The end test counts groups, not children: 10 groups of 3 children each keep
				// "加载更多", while 6 groups show "加载完毕".
				if(parentListBeans.size() < 10){
					loadMoreTxt.setText("加载完毕");
				}else{
					loadMoreTxt.setText("加载更多");
				}
				if(page.equals("1")){
					parentList.clear();
				}
				parentList.addAll(parentListBeans);
				mMyZiChanDuiHuanAdapter.refreshData(parentList);
				refreshView();
			}

			@Override
			public void onLogin() {
				super.onLogin();
			}
		});
	}
}
