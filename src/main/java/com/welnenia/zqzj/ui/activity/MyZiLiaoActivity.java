/*
 * Loads the profile for the stored "userToken" and shows name, sex, mobile and the ID images.
 * onCreate binds the views, attaches the listeners and sends the "my_info" request. The request's
 * success callback hides the loading layout, builds userZiLiaoBean from the reply and calls
 * showData. The edit button opens EditMyZiLiaoActivity with the loaded cardId and does nothing
 * until that bean exists.
 */
package com.welnenia.zqzj.ui.activity;

import android.content.Intent;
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
import com.welnenia.zqzj.model.UserZiLiaoBean;
import com.welnenia.zqzj.ui.BaseActivity;
import com.welnenia.zqzj.widget.DRImageView;

import java.util.ArrayList;
import java.util.List;

public class MyZiLiaoActivity extends BaseActivity{
	//返回按钮
	private TextView backTxt;
	//姓名
	private TextView nameTxt;
	//性别
	private TextView sexTxt;
	//手机
	private TextView mobileTxt;
	//编辑按钮
	private TextView editTxt;
	//loading的布局
	private LinearLayout loadingLayout;
	/**
	 * These three image views are also gathered into imgs in initView, where showData reaches them
	 * by index.
	 */
	private DRImageView shenfenImgOne;
	private DRImageView shenfenImgTwo;
	private DRImageView shenfenImgThree;
	//身份图片控件
	private List<DRImageView> imgs =new ArrayList<DRImageView>();
	//获取个人资料的bean
	private UserZiLiaoBean userZiLiaoBean;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.my_ziliao_layout);
		initView();
		initOnClick();
		request();
		
	}
	@Override
	public void initView() {
		backTxt=(TextView)this.findViewById(R.id.backTxt);
		nameTxt=(TextView)this.findViewById(R.id.nameTxt);
		sexTxt=(TextView) this.findViewById(R.id.sexTxt);
		mobileTxt=(TextView) this.findViewById(R.id.mobileTxt);
		editTxt=(TextView)this.findViewById(R.id.editTxt);
		loadingLayout=(LinearLayout)this.findViewById(R.id.loadingLayout);
		shenfenImgOne=(DRImageView)this.findViewById(R.id.shenfenImgOne);
		shenfenImgTwo=(DRImageView)this.findViewById(R.id.shenfenImgTwo);
		shenfenImgThree=(DRImageView)this.findViewById(R.id.shenfenImgThree);
		// Order matters: the first image URL goes to shenfenImgOne, the second to shenfenImgTwo
		// and the third to shenfenImgThree.
		imgs.add(shenfenImgOne);
		imgs.add(shenfenImgTwo);
		imgs.add(shenfenImgThree);
	}

	@Override
	public void initOnClick() {
		backTxt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		editTxt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				//资料尚未加载成功
				if(userZiLiaoBean==null){
					return;
				}
				Intent i =new Intent(MyZiLiaoActivity.this,EditMyZiLiaoActivity.class);
				i.putExtra("cardId",userZiLiaoBean.cardId);
				startActivity(i);
			}
		});
	}

	private void showData(){
		nameTxt.setText(userZiLiaoBean.name);
		sexTxt.setText(userZiLiaoBean.sex);
		mobileTxt.setText(userZiLiaoBean.mobile);
		// URL i is matched by position to imgs.get(i), which holds three views, so this expects at
		// most three URLs; an empty list leaves all three views untouched.
		if(userZiLiaoBean.imgUrls.size()!=0){
			for(int i=0;i<userZiLiaoBean.imgUrls.size();i++){
				DRImageView img =imgs.get(i);
				String url =userZiLiaoBean.imgUrls.get(i);
				img.setImageUrl(url, i);
			}
		}
	}
	
	@Override
	public void request() {
		DRHttpManager drHttp =new DRHttpManager();
		String token = SharedDataManager.getIntence().getValue("userToken", "");
		String[][] params =RequestParamerBuilder.getMyZiLiao(token);
		drHttp.post("my_info", params, new DRRequestCallBack() {
			@Override
    		public void onStart() {
				super.onStart();
			}
    		@Override
    		public void onError(DRResponseBean bean) {
				super.onError(bean);
				// The loading layout is hidden on error too, so a failed request leaves the empty
				// form in view instead of the loading layout.
				loadingLayout.setVisibility(View.GONE);
			}

    		@Override
			public void onSuccess(DRResponseBean bean) {
				super.onSuccess(bean);
				loadingLayout.setVisibility(View.GONE);
				// Set before showData, which reads it; from here on the edit button opens the edit
				// screen.
				userZiLiaoBean=new UserZiLiaoBean(bean.getJson());
				showData();
			}

			@Override
			public void onLogin() {
				super.onLogin();
			}
		});
	}
}
