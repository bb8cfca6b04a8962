/*
 * Shows a paged, pull-to-refresh list of items loaded from the "ziChanZhuanQu" request, with a
 * dropdown popup that filters the list by type. Paging state is held in the string fields page and
 * lastPage. request() sends the current page, and onSuccess either replaces the list (when page is
 * "1") or appends to it, then advances page; onError puts page back from lastPage.
 * Pull-to-refresh, the filter popup and the list footer all lead to request(), and the first two
 * reset page to "1" before calling it. The popup's item index picks the matching entry in
 * typeList, so the two lists must stay in the same order.
 */
package com.welnenia.zqzj.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welnenia.zqzj.MainGroupActivity;
import com.welnenia.zqzj.R;
import com.welnenia.zqzj.adapter.ProPertyPrefectureAdapter;
import com.welnenia.zqzj.component.network.DRHttpManager;
import com.welnenia.zqzj.component.network.RequestParamerBuilder;
import com.welnenia.zqzj.interfaceImp.CallBack.DRRequestCallBack;
import com.welnenia.zqzj.model.DRResponseBean;
import com.welnenia.zqzj.model.ZiChanZhuanQuBean;
import com.welnenia.zqzj.ui.activity.ProPertyPrefectureDetaiActivity;
import com.welnenia.zqzj.utils.Consts;
import com.welnenia.zqzj.widget.recycleview.PullToRefreshListView;
import com.welnenia.zqzj.widget.recycleview.RefreshableListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 资产专区
 * 
 */
public class OneFragment extends MainGroupFragment {

	private Context mContext;
	private PopupWindow morePop;
	private TextView backTxt;
	private ImageView moreImg;
	private RelativeLayout moreLayout;
	private PullToRefreshListView mPullToRefreshListView;
	/**
	 * Backing list shared with the adapter; onSuccess clears it when page is "1" and appends to it
	 * otherwise, and item clicks index into it.
	 */
	private List<ZiChanZhuanQuBean.ItemBean> allListBeans = new ArrayList<>();
	private ProPertyPrefectureAdapter mProPertyPrefectureAdapter;
	private View footView;
	private TextView loadMoreTxt;
	/**
	 * Next page number to request, kept as a decimal string; refreshView parses and increments it.
	 */
	private String page = "1";
	private LinearLayout loadingLayout;
	/**
	 * Copy of page taken after each successful load; onError restores page from it.
	 */
	private String lastPage = "1";
	/**
	 * TextViews of the popup items in display order, filled once when the popup is first built and
	 * used to recolor the current selection.
	 */
	private List<View> popItemList = new ArrayList<>();
	/**
	 * Type values sent with the request, indexed by popup position; entry 0 is the empty string
	 * that goes with the "不限" item.
	 */
	private List<String> typeList = new ArrayList<>();
	/**
	 * Current type filter passed to the request; empty until a popup item is chosen.
	 */
	private String type = "";
	private Animation mAnimation;
	private LayoutInflater mInflater;
	private View mainView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = (MainGroupActivity) getActivity();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mInflater = inflater;
		mainView = inflater.inflate(R.layout.property_prefecture_layout, container,false);
		// Order matters: typeList must exist before the popup reads it, views before listeners
		// reference them, and request() last because its callback touches moreImg, loadingLayout
		// and the adapter.
		initType();
		initAnimation();
		initView();
		initOnClick();
		request();
		return mainView;
	}
	
	/**
	 * Loads the spin animation that moreImg plays while a filtered request runs; fill-after holds
	 * the last frame until onSuccess or onError clears it.
	 */
	private void initAnimation(){
		mAnimation = AnimationUtils.loadAnimation(mContext, R.anim.roat_img);
        LinearInterpolator lin = new LinearInterpolator();
        mAnimation.setInterpolator(lin);
        mAnimation.setFillAfter(true);
	}

	/**
	 * Binds the adapter to allListBeans itself, so later refreshData calls and in-place clears act
	 * on the same list the adapter holds.
	 */
	public void initView(){
		backTxt = (TextView) mainView.findViewById(R.id.backTxt);
		moreImg = (ImageView) mainView.findViewById(R.id.moreImg);
		moreLayout = (RelativeLayout) mainView.findViewById(R.id.moreLayout);
		mPullToRefreshListView = (PullToRefreshListView) mainView.findViewById(R.id.listView);
		loadingLayout = (LinearLayout) mainView.findViewById(R.id.loadingLayout);
		View headView = mInflater.inflate(R.layout.gonggao_head_layout, null ,false);
		footView = mInflater.inflate(R.layout.listview_foot_layout, null ,false);
		loadMoreTxt = (TextView) footView.findViewById(R.id.loadMoreTxt);
		// The header is added as not selectable; the footer stays clickable and serves as the
		// load-more button.
		mPullToRefreshListView.addHeaderView(headView, null, false);
		mPullToRefreshListView.addFooterView(footView);
		mProPertyPrefectureAdapter = new ProPertyPrefectureAdapter(mContext,allListBeans);
		mPullToRefreshListView.setAdapter(mProPertyPrefectureAdapter);
	}
	
	public void initOnClick(){
		footView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only the "加载更多" state requests; switching the text right away stops repeat taps
				// from sending duplicate requests until onSuccess or onError sets it again.
				if(loadMoreTxt.getText().toString().equals("加载更多")){
					request();
					loadMoreTxt.setText("正在加载...");
				}
			}
		});
		
		mPullToRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The id passed by the list is used directly as the index into allListBeans, and
				// that item's id goes to the detail screen as the "ID" extra.
				ZiChanZhuanQuBean.ItemBean itemBean = allListBeans.get((int)id);
				Intent i = new Intent(OneFragment.this.mContext,ProPertyPrefectureDetaiActivity.class);
				i.putExtra("ID", itemBean.id);
				mContext.startActivity(i);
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
				// Resetting to "1" makes onSuccess replace the whole list instead of appending to
				// it.
				page = "1";
				request();
			}
		});
		
		moreLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				initPopWindow(moreImg);
			}
		});
	}
	
	/**
	 * Order must match the labels in initPopWindow: popup item i selects typeList.get(i).
	 */
	private void initType(){
		typeList.add("");
		typeList.add(Consts.GUQUANJIJIN);
		typeList.add(Consts.FANGCHAN);
		typeList.add(Consts.CHELIANG);
		typeList.add(Consts.JIEDAIZHAIQUAN);
		typeList.add(Consts.DUIWAITOUZHI);
		typeList.add(Consts.WEILAISHOUYI);
	}
	
	/**
	 * Called only after a successful load, e.g. page "2" becomes "3" and lastPage is set to "3"
	 * too.
	 */
	private void refreshView(){
		int pageInt = Integer.parseInt(page);
		page = pageInt+1+"";
		lastPage = page;
	}
	
	public void request(){
		DRHttpManager drHttp = new DRHttpManager();
		// Each call builds a new DRHttpManager and sends the current page, Consts.row_other and
		// type, so callers set page and type before calling.
		String[][] params = RequestParamerBuilder.getZiChanZhuanQu(page,Consts.row_other,type);
		drHttp.post("ziChanZhuanQu", params, new DRRequestCallBack(){
			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onError(DRResponseBean bean) {
				super.onError(bean);
				page  = lastPage;
				moreImg.clearAnimation();
				loadingLayout.setVisibility(View.GONE);
				loadMoreTxt.setText("加载更多");
			}

			@Override
			public void onSuccess(DRResponseBean bean) {
				super.onSuccess(bean);
				moreImg.clearAnimation();
				loadingLayout.setVisibility(View.GONE);
				ZiChanZhuanQuBean ziChanBean = new ZiChanZhuanQuBean(bean.getJson());
				// Fewer than 10 items is taken as the last page. The footer then shows "加载完毕",
				// which the footer listener ignores, so no more pages load until a refresh or a
				// filter change. For example, 7 items gives "加载完毕" and 10 gives "加载更多".
				if(ziChanBean.getListBeans().size()<10){
					loadMoreTxt.setText("加载完毕");
				}else{
					loadMoreTxt.setText("加载更多");
				}
				// This check runs before refreshView increments page, so "1" here means the
				// response is for the first page.
				if(page.equals("1")){
					allListBeans.clear();
				}
				allListBeans.addAll(ziChanBean.getListBeans());
				mProPertyPrefectureAdapter.refreshData(allListBeans);
				// Increment last so the page check above sees the page that was requested.
				refreshView();
			}

			@Override
			public void onLogin() {
				super.onLogin();
			}
			
		});
	}

	/**
	 * Builds the popup on first use and keeps it in morePop; later calls only show it again below
	 * view.
	 */
	private void initPopWindow(View view) {
		if(morePop==null){
			List<String> strList = new ArrayList<>();
			strList.add("不限");;
			strList.add("股权基金");
			strList.add("房产");;
			strList.add("车辆");
			strList.add("借贷债权");
			strList.add("对外投资");
			strList.add("未来收益权");
			View contentView = LayoutInflater.from(mContext).inflate(R.layout.zichan_pop_layout, null);
			LinearLayout layoutContainer = (LinearLayout)contentView.findViewById(R.id.layoutContainer);
			for(int i = 0 ;i < strList.size();i++){
				LinearLayout itemView = (LinearLayout)LayoutInflater.from(mContext).inflate(R.layout.zichan_pop_item, null);
				TextView textView  = (TextView)itemView.findViewById(R.id.textOne);
				textView.setText(strList.get(i));
				popItemList.add(textView);
				// The tag stores the index so the shared click handler knows which item was
				// picked.
				itemView.setTag(i);
				// The first item starts highlighted, which matches the initial empty type.
				if(i ==0 ){
					textView.setTextColor(Color.parseColor("#FF65D1A6"));
				}
				itemView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Highlights only the chosen item, sets type from typeList at the same
						// index, starts the spinner, and reloads from page "1".
						morePop.dismiss();
						int position = (Integer)v.getTag();
						for(int j = 0 ;j< popItemList.size(); j++){
							TextView txt = (TextView) popItemList.get(j);
							if(j == position){
								txt.setTextColor(Color.parseColor("#FF65D1A6"));
							}else{
								txt.setTextColor(Color.parseColor("#666666"));
							}
							type = typeList.get(position);
						}
						moreImg.startAnimation(mAnimation);
						page = "1";
						request();
					}
				});
				layoutContainer.addView(itemView);
			}
			morePop = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT, true);
			// A background is set together with outside-touchable so that a tap outside the popup
			// closes it.
			morePop.setBackgroundDrawable(new BitmapDrawable());
			morePop.setOutsideTouchable(true);
			morePop.showAsDropDown(view);
		}else{
			morePop.showAsDropDown(view);
		}
	}
	
	
	
	
}
