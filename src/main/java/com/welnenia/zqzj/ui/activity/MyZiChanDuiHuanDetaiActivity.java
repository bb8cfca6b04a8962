/*
 * Shows one DuiHuan record and lets the user ask for its transfer. onCreate takes a
 * MyZiChanDuiHuanBean.ZiChanChildBean from the intent extra "data" and keeps its exchang_id in id.
 * It then binds the views and listeners and posts the detail request. When that request succeeds,
 * the reply becomes myZiChanDuiHuanDetailBean, and showData fills the fields, shows or hides the
 * reason and the zhuanRang button, and adds one row per image URL. The zhuanRang button checks the
 * stored "verify" value and, for "1" only, posts a second request with the same id and the stored
 * user token.
 */
package com.welnenia.zqzj.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welnenia.zqzj.R;
import com.welnenia.zqzj.component.network.DRHttpManager;
import com.welnenia.zqzj.component.network.RequestParamerBuilder;
import com.welnenia.zqzj.component.sqlite.SharedDataManager;
import com.welnenia.zqzj.interfaceImp.CallBack.DRRequestCallBack;
import com.welnenia.zqzj.model.DRResponseBean;
import com.welnenia.zqzj.model.MyZiChanDuiHuanBean;
import com.welnenia.zqzj.model.MyZiChanDuiHuanDetailBean;
import com.welnenia.zqzj.ui.BaseActivity;
import com.welnenia.zqzj.ui.view.dialog.ZQZJDialog;
import com.welnenia.zqzj.widget.DRImageView;

import org.json.JSONObject;

public class MyZiChanDuiHuanDetaiActivity extends BaseActivity{

	//顶部返回按钮
	private TextView backTxt;
	//转让按钮
	private TextView zhuanRangBtn;
	//兑换单编号
	private TextView projectName;
	//状态
	private TextView projectStatusName;
	//兑换数量
	private TextView shuxingValueTxt;
	//兑换原始本金
	private TextView yuanshiValueTxt;
	//目前价格
	private TextView muqianValueTxt;
	//每月回款
	private TextView weilaiValueTxt;
	//折扣名称
	private TextView ziChanNameTxt;
	/**
	 * Receives the detail's remark text in showData.
	 */
	private TextView propertyShuoMingContentTxt;
	//多图的布局容器
	private LinearLayout filesLayoutContainer;
	//底部的原因
	private TextView resonTxt;
	//底部的布局
	private LinearLayout layoutBottom;
	//获取数据
	private MyZiChanDuiHuanBean.ZiChanChildBean mZiChanChildBean;
	/**
	 * Null until the detail request succeeds; showData reads it and is only called after it has
	 * been set.
	 */
	private MyZiChanDuiHuanDetailBean myZiChanDuiHuanDetailBean;
	/**
	 * The exchang_id of the record passed in; both the detail request and the transfer request
	 * send it.
	 */
	private String id;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.my_zichan_duihuan_detail_layout);
		// The extra must be present and of this type, because its exchang_id is read on the next
		// line with no null check.
		mZiChanChildBean = (MyZiChanDuiHuanBean.ZiChanChildBean) getIntent().getSerializableExtra("data");
		id = mZiChanChildBean.exchang_id;
		// Views are bound before listeners are attached and before the request is sent, because
		// both the listeners and the request's callback use these fields.
		initView();
		initOnClick();
		request();
	}
	@Override
	public void initView() {
		backTxt = (TextView) this.findViewById(R.id.backTxt);
		zhuanRangBtn = (TextView) this.findViewById(R.id.zhuanRangBtn);
		projectName = (TextView) this.findViewById(R.id.projectName);
		projectStatusName = (TextView) this.findViewById(R.id.projectStatusName);
		shuxingValueTxt = (TextView) this.findViewById(R.id.shuxingValueTxt);
		yuanshiValueTxt = (TextView) this.findViewById(R.id.yuanshiValueTxt);
		muqianValueTxt = (TextView) this.findViewById(R.id.muqianValueTxt);
		weilaiValueTxt = (TextView) this.findViewById(R.id.weilaiValueTxt);
		ziChanNameTxt = (TextView) this.findViewById(R.id.zhekouValueTxt);
		propertyShuoMingContentTxt = (TextView) this.findViewById(R.id.propertyShuoMingContentTxt);
		filesLayoutContainer = (LinearLayout) this.findViewById(R.id.filesLayoutContainer);
		resonTxt = (TextView) this.findViewById(R.id.resonTxt);
		layoutBottom = (LinearLayout) this.findViewById(R.id.layoutBottom);
	}
	
	
	private void showData(){
		// The ZiChan name comes from the bean passed in the intent, not from the server reply.
		ziChanNameTxt.setText(mZiChanChildBean.ziChanName);
		projectName.setText(myZiChanDuiHuanDetailBean.name);
		projectStatusName.setText(myZiChanDuiHuanDetailBean.statusName);
		shuxingValueTxt.setText(myZiChanDuiHuanDetailBean.amount);
		yuanshiValueTxt.setText(myZiChanDuiHuanDetailBean.transfer_amount);
		muqianValueTxt.setText(myZiChanDuiHuanDetailBean.rate);
		weilaiValueTxt.setText(myZiChanDuiHuanDetailBean.huanKuanName);
		propertyShuoMingContentTxt.setText(myZiChanDuiHuanDetailBean.remark);

		// An empty reason hides its text; any other reason is shown as it is.
		if (myZiChanDuiHuanDetailBean.reason.equals("")) {
			resonTxt.setVisibility(View.GONE);
		} else {
			resonTxt.setVisibility(View.VISIBLE);
			resonTxt.setText(myZiChanDuiHuanDetailBean.reason);
		}

		if (myZiChanDuiHuanDetailBean.isCanZhuanRang) {
			zhuanRangBtn.setVisibility(View.VISIBLE);
		} else {
			zhuanRangBtn.setVisibility(View.GONE);
		}

		// The bottom layout is hidden only when there is neither a reason nor the button. For
		// example, an empty reason with isCanZhuanRang true keeps the layout, showing just the
		// button.
		if (myZiChanDuiHuanDetailBean.reason.equals("") && !myZiChanDuiHuanDetailBean.isCanZhuanRang) {
			layoutBottom.setVisibility(View.GONE);
		}
		
		initFileItemLayout();
	}
	
	private void initFileItemLayout() {
		// Adds one inflated file_item_layout row to filesLayoutContainer per URL, in list order.
		for (int i = 0; i < myZiChanDuiHuanDetailBean.imgUrls.size(); i++) {
			View v = inflater.inflate(R.layout.file_item_layout, null, false);
			DRImageView coveImg = (DRImageView) v.findViewById(R.id.coveImg);
			String url = myZiChanDuiHuanDetailBean.imgUrls.get(i);
			// This is a substring match anywhere in the URL, so ".../a.png" loads the image while
			// ".../doc.pdf" shows the fj drawable instead.
			if (url.contains("jpg") || url.contains("gif") || url.contains("png")) {
				coveImg.setImageUrl(url, i);
			} else {
				coveImg.setImageResource(R.drawable.fj);
			}
			filesLayoutContainer.addView(v);
		}
	}

	@Override
	public void initOnClick() {
		backTxt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		zhuanRangBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Only "0", "2" and "3" show a dialog, each with its own title and message, and
				// only "1" sends the transfer request; any other value does nothing.
				String verify = SharedDataManager.getIntence().getValue("verify", "");
            	if(verify.equals("0")){
            		ZQZJDialog dialog =new ZQZJDialog(MyZiChanDuiHuanDetaiActivity.this, "未认证", "去个人中心完成认证");
                	dialog.show();
            	}else if(verify.equals("2")){
            		ZQZJDialog dialog =new ZQZJDialog(MyZiChanDuiHuanDetaiActivity.this, "认证失败", "去个人中心完成认证");
                	dialog.show();
            	}else if(verify.equals("3")){
            		ZQZJDialog dialog =new ZQZJDialog(MyZiChanDuiHuanDetaiActivity.this, "认证申请已提交", "认证审核通过后，方可进行债权转让");
                	dialog.show();
            	}else if(verify.equals("1")){
            		requestZhuanRang();
            	}
			}
		});
	}
	private void requestZhuanRang(){
		DRHttpManager drHttp =new DRHttpManager();
		String token = SharedDataManager.getIntence().getValue("userToken", "");
		String[][] params =RequestParamerBuilder.getMyZiChanDuiHuanToZhuanRang(id, token);
		// The server's reply decides the outcome; the detail shown on this screen is not reloaded
		// afterwards.
		drHttp.post("duihuanToZhuanRang", params, new DRRequestCallBack() {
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
				try{
					JSONObject json =bean.getJson();
					// A null JSON shows nothing, and any exception while reading the reply is
					// caught and likewise shows nothing.
					if(json!=null){
						//判断要的数据格式
						String code =json.optString("code");
						String msg =json.optString("msg");
						// Code "0" shows the server's msg alone; any other code shows it under the
						// "转让失败" title.
						if(code.equals("0")){
							ZQZJDialog dialog =new ZQZJDialog(MyZiChanDuiHuanDetaiActivity.this, msg);
							dialog.show();
						}else{
							ZQZJDialog dialog =new ZQZJDialog(MyZiChanDuiHuanDetaiActivity.this, "转让失败", msg);
							dialog.show();
						}
					}
				}catch(Exception e){
					
				}
			}

			@Override
			public void onLogin() {
				super.onLogin();
			}
		});
		
	}
	
	@Override
	public void request() {
		DRHttpManager drHttp =new DRHttpManager();
		String token = SharedDataManager.getIntence().getValue("userToken", "");
		String[][] params =RequestParamerBuilder.getMyZiChanDuiHuanDetail(id,token);
		// Only the success path fills the screen; on error only the base callback runs, so the
		// fields stay as laid out.
		drHttp.post("user_duihuan_detial", params, new DRRequestCallBack() {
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
				// The bean is built from the raw reply JSON before showData reads it.
				myZiChanDuiHuanDetailBean =new MyZiChanDuiHuanDetailBean(bean.getJson());
				showData();
			}

			@Override
			public void onLogin() {
				super.onLogin();
			}
		});
	}
}
