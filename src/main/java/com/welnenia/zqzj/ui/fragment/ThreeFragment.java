/*
 * Account screen that builds its view once and sends every tap through one onClick handler. It
 * reads login state from SharedDataManager: a non-empty "userToken" counts as logged in. Protected
 * entries open their screens only when logged in and open LoginActivity otherwise. onResume shows
 * the saved phone, the logged-in avatar and the logout row when a token exists, and the logout
 * dialog clears the token and restores the logged-out look. A stored "verify" value of "1" makes
 * vipImg visible.
 */
package com.welnenia.zqzj.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welnenia.zqzj.MainGroupActivity;
import com.welnenia.zqzj.R;
import com.welnenia.zqzj.component.sqlite.SharedDataManager;
import com.welnenia.zqzj.ui.activity.LoginActivity;
import com.welnenia.zqzj.ui.activity.MyShouRangActivity;
import com.welnenia.zqzj.ui.activity.MyZhuanRangActivity;
import com.welnenia.zqzj.ui.activity.MyZiChanDuiHuanActivity;
import com.welnenia.zqzj.ui.activity.MyZiLiaoActivity;
import com.welnenia.zqzj.ui.view.dialog.QDDialogBuilder;

public class ThreeFragment extends MainGroupFragment implements android.view.View.OnClickListener {
	
	
	private RelativeLayout ziLiaoLayout;
	private RelativeLayout ziChanDuiHuanLayout;
	private RelativeLayout anQuanLayout;
	private View view;
	private Context mContext;
	private RelativeLayout myShouRangLayout;
	private TextView tvMyLogin;
	private LinearLayout loginLayout;
	private Intent intent;
	private ImageView vipImg;
	private LayoutInflater mInflater;
	private RelativeLayout rlMyCoupons;
	private ImageView headImg;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The view is inflated here, not in onCreateView, so it and its listeners are created once
		// per fragment instance and onCreateView only returns it; mInflater is kept for
		// showExitDialog.
		mInflater = getLayoutInflater(savedInstanceState);
		view = getLayoutInflater(savedInstanceState).inflate(R.layout.my_layout ,null);
		mContext = (MainGroupActivity)getActivity();
		assignViews();
		tvMyLogin.setOnClickListener(this);
		ziChanDuiHuanLayout.setOnClickListener(this);
		ziLiaoLayout.setOnClickListener(this);
		rlMyCoupons.setOnClickListener(this);
		myShouRangLayout.setOnClickListener(this);
		anQuanLayout.setOnClickListener(this);
		loginLayout.setOnClickListener(this);
		view.findViewById(R.id.myZhuanRangLayout).setOnClickListener(this);
	}
	
	private void assignViews() {
		tvMyLogin = (TextView)view.findViewById(R.id.tv_my_login);
		ziLiaoLayout = (RelativeLayout)view.findViewById(R.id.ziLiaoLayout);
		rlMyCoupons = (RelativeLayout)view.findViewById(R.id.rl_my_coupons);
		ziChanDuiHuanLayout = (RelativeLayout)view.findViewById(R.id.ziChanDuiHuanLayout);
		myShouRangLayout = (RelativeLayout)view.findViewById(R.id.myShouRangLayout);
		anQuanLayout = (RelativeLayout)view.findViewById(R.id.anQuanLayout);
		// Hidden when there is no token; onResume shows it again once a token is stored.
		if(!isLogin()){
			anQuanLayout.setVisibility(View.GONE);
		}
		loginLayout = (LinearLayout)view.findViewById(R.id.loginLayout);
		headImg = (ImageView)view.findViewById(R.id.headImg);
		vipImg = (ImageView)view.findViewById(R.id.vipImg);
		if(isVerfy()){
			vipImg.setVisibility(View.VISIBLE);
		}
		
	}

	/**
	 * True only when the stored "verify" value is exactly "1"; a missing value defaults to "" and
	 * gives false.
	 */
	private boolean isVerfy(){
		String verfy = SharedDataManager.getIntence().getValue("verify", "");
		if(verfy.equals("1")){
			return true;
		}else{
			return false;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return view;
	}
	
	/**
	 * Any non-empty stored token counts as logged in; its content is not checked.
	 */
	public boolean isLogin(){
		String userToken = SharedDataManager.getIntence().getValue("userToken", "");
		if(userToken.equals("")){
			return false;
		}else{
			return true;
		}
	}
	
	/**
	 * The argument serves only as the Intent's context; the fragment itself starts LoginActivity.
	 */
	public void Login(Context fromActivity){
		Intent intent = new Intent(fromActivity, LoginActivity.class);
		this.startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_my_login:
		case R.id.loginLayout:
			// Opens login only while the label reads "立即登录"; after onResume puts the phone number
			// there, these taps do nothing.
			if(tvMyLogin.getText().toString().equals("立即登录")){
				Intent loginLayoutIntent = new Intent(mContext, LoginActivity.class);
				this.startActivity(loginLayoutIntent);
			}
			break;
		// This entry and the next three share one pattern: open the screen when isLogin() is true,
		// otherwise go to LoginActivity.
		case R.id.ziLiaoLayout :
			if(isLogin()){
				Intent ziLiaoIntent = new Intent(mContext, MyZiLiaoActivity.class);
				this.startActivity(ziLiaoIntent);
			}else{
				Login(mContext);
			}
			break;
		case R.id.myZhuanRangLayout :
			if(isLogin()){
				Intent iTwo = new Intent(mContext, MyZhuanRangActivity.class);
				this.startActivity(iTwo);
			}else{
				Login(mContext);
			}
			break;
		case R.id.myShouRangLayout :
			if(isLogin()){
				Intent myShouRangLayoutIntent = new Intent(mContext, MyShouRangActivity.class);
				this.startActivity(myShouRangLayoutIntent);
			}else{
				Login(mContext);
			}
			break;
		case R.id.ziChanDuiHuanLayout : 
			if(isLogin()){
				Intent i = new Intent(mContext, MyZiChanDuiHuanActivity.class);
				this.startActivity(i);
			}else{
				Login(mContext);
			}
			break;
		// This row asks for confirmation in a dialog instead of logging out at once.
		case R.id.anQuanLayout:
			showExitDialog();
			break;
		default:
			break;
		}
	}
	
	private void showExitDialog(){
		final QDDialogBuilder builder = new QDDialogBuilder(false, mContext);
		View view = mInflater.inflate(R.layout.exit_login_dialog_layout, null);
		TextView stopTxt = (TextView) view.findViewById(R.id.sureTxt);
		TextView continueTxt = (TextView) view.findViewById(R.id.cancelTxt);
		stopTxt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				builder.dismiss();
				// Saving "" as the token makes isLogin() false, so the protected entries send the
				// user to login until a new token is stored.
				SharedDataManager.getIntence().saveValue("userToken","");
				tvMyLogin.setText("立即登录");
				headImg.setImageResource(R.drawable.unlogin_head);
				vipImg.setVisibility(View.GONE);
				anQuanLayout.setVisibility(View.GONE);
			}
		});
		continueTxt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				builder.dismiss();
			}
		});
		builder.setView(view);
		builder.create().showPhotoDialog();
	}
	
	/**
	 * Updates the view only for the logged-in state, and because the view is reused, this also
	 * applies after returning from LoginActivity. It never hides vipImg; only the logout dialog
	 * resets the logged-out look.
	 */
	@Override
	public void onResume() {
		super.onResume();
		String userToken = SharedDataManager.getIntence().getValue("userToken", "");
		if(!userToken.equals("")){
			String phone = SharedDataManager.getIntence().getValue("phone", "");
			tvMyLogin.setText(phone);
			headImg.setImageResource(R.drawable.logined_head);
			anQuanLayout.setVisibility(View.VISIBLE);
			if(isVerfy()){
				vipImg.setVisibility(View.VISIBLE);
			}
		}
	}

}
