/*
 * Shows one transfer's details, fetched from "my_zhuanrang_detail" using the "ID" extra from the
 * launching intent and the stored user token. onCreate reads the id before calling request,
 * because request builds its parameters from it. When the reply arrives, onSuccess parses it into
 * myZhuanRangDetailBean. showData then copies the bean's fields into the text views, shows or
 * hides the rejection-reason area, and calls initFileItemLayout to add one row per attachment.
 * onError only defers to the base callback, so on failure none of the fields are filled.
 */
package com.welnenia.zqzj.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.welnenia.zqzj.R;
import com.welnenia.zqzj.component.network.DRHttpManager;
import com.welnenia.zqzj.component.network.RequestParamerBuilder;
import com.welnenia.zqzj.component.sqlite.SharedDataManager;
import com.welnenia.zqzj.interfaceImp.CallBack.DRRequestCallBack;
import com.welnenia.zqzj.model.DRResponseBean;
import com.welnenia.zqzj.model.MyZhuanRangDetailBean;
import com.welnenia.zqzj.ui.BaseActivity;
import com.welnenia.zqzj.widget.DRImageView;

public class MyZhuanRangDetailActivity extends BaseActivity{

	private LinearLayout layoutBottom;
	private ScrollView scrollLayout;
	private LinearLayout filesLayoutContainer;
	private TextView backTxt,zhuanRangBtn;
	private TextView projectName;//项目名称
	private TextView projectStatusName;//项目状态
	private TextView shuxingValueTxt;//数量
	private TextView yuanshiValueTxt;//原始本金
	private TextView muqianValueTxt;//年化收益(%)
	private TextView weilaiValueTxt;//剩余期限
	private TextView huanKuanValueTxt;//还款方式
	private TextView zhekouValueTxt;//转出折扣(%)
	private TextView propertyShuoMingContentTxt;//产品说明
	private TextView resonTxt;//未通过原因
    /**
     * Parsed reply, set in onSuccess and read by showData and initFileItemLayout, so neither of
     * them may run before a reply has arrived.
     */
    private MyZhuanRangDetailBean myZhuanRangDetailBean ;
    /**
     * Transfer id taken from the "ID" extra and sent together with the token as the request
     * parameters.
     */
    private String id ;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.my_zhuanrang_detail_layout);
		id = getIntent().getStringExtra("ID");
		initView();
		initOnClick();
		request();
	}
	
	@Override
	public void initView() {
		backTxt = (TextView)findViewById(R.id.backTxt);
		zhuanRangBtn = (TextView)findViewById(R.id.zhuanRangBtn);
		projectName = (TextView)findViewById(R.id.projectName);
		projectStatusName = (TextView)findViewById(R.id.projectStatusName);
		shuxingValueTxt = (TextView)findViewById(R.id.shuxingValueTxt);
		yuanshiValueTxt = (TextView)findViewById(R.id.yuanshiValueTxt);
		muqianValueTxt = (TextView)findViewById(R.id.muqianValueTxt);
		weilaiValueTxt = (TextView)findViewById(R.id.weilaiValueTxt);
		huanKuanValueTxt = (TextView)findViewById(R.id.huanKuanValueTxt);
		zhekouValueTxt = (TextView)findViewById(R.id.zhekouValueTxt);
		propertyShuoMingContentTxt = (TextView)findViewById(R.id.propertyShuoMingContentTxt);
		resonTxt = (TextView)findViewById(R.id.resonTxt);
		scrollLayout = (ScrollView)findViewById(R.id.scrollLayout);
		filesLayoutContainer = (LinearLayout)findViewById(R.id.filesLayoutContainer);
		layoutBottom = (LinearLayout)findViewById(R.id.layoutBottom);
	}

	@Override
	public void initOnClick() {
		
		backTxt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}

	private void showData() {
		projectName.setText(myZhuanRangDetailBean.name);
		projectStatusName.setText(myZhuanRangDetailBean.statusName);
		shuxingValueTxt.setText(myZhuanRangDetailBean.amount);
		yuanshiValueTxt.setText(myZhuanRangDetailBean.transferAmount);
		muqianValueTxt.setText(myZhuanRangDetailBean.rate);
		weilaiValueTxt.setText(myZhuanRangDetailBean.term);
		huanKuanValueTxt.setText(myZhuanRangDetailBean.typeName);
		zhekouValueTxt.setText(myZhuanRangDetailBean.transferRate);
		propertyShuoMingContentTxt.setText(myZhuanRangDetailBean.remark);
		// An empty reason hides both the reason text and the bottom area. Any other text shows the
		// bottom area and puts the reason into resonTxt.
		if(myZhuanRangDetailBean.reason.equals("")){
			resonTxt.setVisibility(View.GONE);
			layoutBottom.setVisibility(View.GONE);
		}else{
			layoutBottom.setVisibility(View.VISIBLE);
			resonTxt.setText(myZhuanRangDetailBean.reason);
		}
		initFileItemLayout();
	}
	
	/**
	 * 初始化附件列表
	 */
	private void initFileItemLayout() {
		// Inflates one row per attachment, in list order, and appends each row to
		// filesLayoutContainer.
		for(int i = 0; i < myZhuanRangDetailBean.fileItemBeans.size();i++){
			MyZhuanRangDetailBean.MyZhuanRangFileItemBean bean = myZhuanRangDetailBean.fileItemBeans.get(i);
			View view = inflater.inflate(R.layout.file_item_layout, null, false);
			TextView coveTxt = (TextView)view.findViewById(R.id.coveTxt);
			DRImageView coveImg = (DRImageView)view.findViewById(R.id.coveImg);
			coveTxt.setText(bean.fileName);
			// These are plain substring checks, case-sensitive, and can match anywhere in the URL:
			// "a/b.png" loads the remote image, while "c.pdf" or "d.PNG" gets the fixed fj
			// drawable.
			if(bean.url.contains("jpg") || bean.url.contains("gif") || bean.url.contains("png")){
				coveImg.setImageUrl(bean.url, i);
			}else{
				coveImg.setImageResource(R.drawable.fj);
			}
			filesLayoutContainer.addView(view);
		}
	}

	@Override
	public void request() {
		DRHttpManager drHttp = new DRHttpManager();
		String token = SharedDataManager.getIntence().getValue("userToken", "");
		String[][] str = RequestParamerBuilder.getMyZhuanRangDetail(id,token);
		drHttp.post("my_zhuanrang_detail", str,new DRRequestCallBack(){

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
				// Parsing must come before showData, which reads every field from this bean.
				myZhuanRangDetailBean = new MyZhuanRangDetailBean(bean.getJson());
				showData();
			}

			@Override
			public void onLogin() {
				super.onLogin();
			}
		});
	}
}
