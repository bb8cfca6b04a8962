/*
 * Shows the detail of one item chosen by the intent extra "ID" and leads to DuiHuanActivity for
 * it. onCreate sets StrictMode policies, reads the id, records the screen metrics, binds views and
 * listeners, then posts the "ziChanZhuanQu_detail" request. On success the reply becomes
 * mProPertyPrefectureDetailBean and showData fills the fields. The remark is HTML whose images
 * imgGetter downloads and scales to the screen width on a worker thread, with the result set back
 * on the UI thread through mHandler. The duiHuan button needs a login and a loaded bean, and
 * passes that bean on with the id.
 */
package com.welnenia.zqzj.ui.activity;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welnenia.zqzj.R;
import com.welnenia.zqzj.component.network.DRHttpManager;
import com.welnenia.zqzj.component.network.RequestParamerBuilder;
import com.welnenia.zqzj.interfaceImp.CallBack.DRRequestCallBack;
import com.welnenia.zqzj.model.DRResponseBean;
import com.welnenia.zqzj.model.ProPertyPrefectureDetailBean;
import com.welnenia.zqzj.ui.BaseActivity;

import java.io.InputStream;
import java.net.URL;

public class ProPertyPrefectureDetaiActivity extends BaseActivity {
	//顶部的返回按钮
	private TextView backTxt;
	//兑换按钮
	private TextView duiHuanBtn;
	//进度圈
	private LinearLayout loadingLayout;
	//属性布置
	private TextView shuxingValueTxt;
	//原始价格
	private TextView yuanshiValueTxt;
	//目前价格
	private TextView muqianValueTxt;
	//每月回款
	private TextView weilaiValueTxt;
	//债权名称
	private TextView projectName;
	//富文本 内容
	private TextView propertyShuoMingContentTxt;

	//获取数据的标记ID
	private String id;
	//传递给兑换详情的bean
	private ProPertyPrefectureDetailBean mProPertyPrefectureDetailBean;
	/**
	 * Created with the activity on the main thread, so work posted to it runs on the UI thread.
	 */
	private Handler mHandler=new Handler();
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.property_prefecture_detail_layout);
		// The policies are set first so they are in place before the request and the image loading
		// that follow.
		this.setStrictMode();
		// The id must be read before request uses it, and dm must be filled before imgGetter
		// scales any image.
		acceptData();
		getDisPlayMetrics();
		initView();
		initOnClick();
		request();
	}
	
	/**
	 * Screen metrics; imgGetter reads widthPixels to size images.
	 */
	private DisplayMetrics dm;
	
	public  void getDisPlayMetrics(){
		dm =new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
	}
	
	
	private void acceptData(){
		id=this.getIntent().getStringExtra("ID");
	}
	
	@Override
	public void initView() {
		backTxt=(TextView) this.findViewById(R.id.backTxt);
		duiHuanBtn=(TextView) this.findViewById(R.id.duiHuanBtn);
		loadingLayout=(LinearLayout) this.findViewById(R.id.loadingLayout);
		shuxingValueTxt =(TextView) this.findViewById(R.id.shuxingValueTxt);
		yuanshiValueTxt =(TextView) this.findViewById(R.id.yuanshiValueTxt);
		muqianValueTxt =(TextView)this.findViewById(R.id.muqianValueTxt);
		weilaiValueTxt =(TextView)this.findViewById(R.id.weilaiValueTxt);
		projectName =(TextView)this.findViewById(R.id.projectName);
		propertyShuoMingContentTxt=(TextView) this.findViewById(R.id.propertyShuoMingContentTxt);
	}
 
	@Override
	public void initOnClick() {
		backTxt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		duiHuanBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(isLogin()){
					// Until the detail has loaded there is no bean to hand on, so a tap does nothing.
					if(mProPertyPrefectureDetailBean == null){
						return;
					}
					// The intent's id is copied onto the bean so that DuiHuanActivity receives it
					// with the rest of the detail.
					mProPertyPrefectureDetailBean.ID=id;
					startActivity(ProPertyPrefectureDetaiActivity.this,DuiHuanActivity.class,mProPertyPrefectureDetailBean);
				}else{
					Login(ProPertyPrefectureDetaiActivity.this);
				}
			}
		});
	}
	
	
	private void showData(){
		shuxingValueTxt.setText(mProPertyPrefectureDetailBean.typeName);
		yuanshiValueTxt.setText(mProPertyPrefectureDetailBean.oldAmount);
		muqianValueTxt.setText(mProPertyPrefectureDetailBean.nowAmount);
		weilaiValueTxt.setText(mProPertyPrefectureDetailBean.futureAmount);
		projectName.setText(mProPertyPrefectureDetailBean.project);
		propertyShuoMingContentTxt.setMovementMethod(ScrollingMovementMethod.getInstance());
		// This second call replaces the first; LinkMovementMethod is itself a
		// ScrollingMovementMethod, so the text scrolls and its links respond to taps.
		propertyShuoMingContentTxt.setMovementMethod(LinkMovementMethod.getInstance());
		// imgGetter downloads each image while the text is built, so it is built on a thread of its
		// own and set through mHandler on the UI thread.
		final String remark = mProPertyPrefectureDetailBean.remark;
		new Thread(new Runnable() {
			@Override
			public void run() {
				final Spanned text = Html.fromHtml(remark, imgGetter, null);
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						propertyShuoMingContentTxt.setText(text);
					}
				});
			}
		}).start();
	}
	
	@Override
	public void request() {
		DRHttpManager drHttp =new DRHttpManager();
		String[][] params =RequestParamerBuilder.getZiChanZhuanQuDetail(id);
		drHttp.post("ziChanZhuanQu_detail", params, new DRRequestCallBack() {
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
				// The loading layout is hidden only on success; on error it stays shown.
				loadingLayout.setVisibility(View.GONE);
				mProPertyPrefectureDetailBean =new ProPertyPrefectureDetailBean(bean.getJson());
				showData();
			}

			@Override
			public void onLogin() {
				super.onLogin();
			}
		});
	}
	@SuppressLint("NewApi")
	public void setStrictMode(){
		// Disk reads, disk writes and network use on the calling thread are logged, not blocked.
		StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
		.detectDiskReads()
		.detectDiskWrites()
		.detectNetwork()   // or .detectAll() for all detectable problems
		.penaltyLog()
		.build());
		// A leaked SQLite object is logged and then ends the process through penaltyDeath.
		StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
			.detectLeakedSqlLiteObjects()
			.penaltyLog()
			.penaltyDeath()
			.build()); 
	}
	Html.ImageGetter imgGetter = new Html.ImageGetter() {  
		@Override  
		public Drawable getDrawable(String source) {  
			Drawable drawable = null;  
			//获取网路图片  
			try {
				// Called once for each img tag in the remark, on the worker thread started in
				// showData, so this blocking download stays off the UI thread.
				URL url = new URL(source);  
				try (InputStream in = url.openStream()) {
					drawable = Drawable.createFromStream(in, "");
				}
			} catch (Exception e) {  
				e.printStackTrace();  
				// A bad URL or a failed download logs the stack trace and gives no drawable for
				// that image.
				return null;  
			}
			// Content that does not decode as an image gives no drawable either.
			if (drawable == null) {
				return null;
			}
			//drawable 内置宽高赋值  
			int width = drawable.getIntrinsicWidth();  
			int height = drawable.getIntrinsicHeight();  
			// Scaled by width: a 360 by 200 image on a 1080-pixel-wide screen gives a scale of
			// 3.0, so its bounds become 1080 by 600.
			float scale_width = (float)(dm.widthPixels)/drawable.getIntrinsicWidth();  
			//按屏幕宽度等比缩放图片  
			width = dm.widthPixels;  
			height = (int) (height * scale_width);  
			drawable.setBounds(0, 0, width, height);  
			return drawable;     
		}  
	};
}
