/*
 * Login screen: the button checks that mobile and password are both non-empty, then posts them to
 * "login", disabling the button and changing its label until a reply arrives. The callback
 * restores the button on every reply path. The screen closes only when a code "0" reply yields a
 * UserBean with a non-empty userToken. The register control opens RegisterActivity without closing
 * this screen.
 */
package com.welnenia.zqzj.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.welnenia.zqzj.R;
import com.welnenia.zqzj.component.network.DRHttpManager;
import com.welnenia.zqzj.component.network.RequestParamerBuilder;
import com.welnenia.zqzj.interfaceImp.CallBack.DRRequestCallBack;
import com.welnenia.zqzj.model.DRResponseBean;
import com.welnenia.zqzj.model.UserBean;
import com.welnenia.zqzj.ui.BaseActivity;

import org.json.JSONObject;

public class LoginActivity extends BaseActivity{

	private TextView backTxt ,loginBtn,registerBtn;
	private EditText mobileEdit ,psdEdit;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.login_layout);
		initView();
		initOnClick();
	}
	
	@Override
	public void initView() {
		backTxt = (TextView)findViewById(R.id.backTxt);
		mobileEdit = (EditText)findViewById(R.id.mobileEdit);
		psdEdit = (EditText)findViewById(R.id.psdEdit);
		loginBtn = (TextView)findViewById(R.id.loginBtn);
		registerBtn = (TextView)findViewById(R.id.registerBtn);
	}

	@Override
	public void initOnClick() {
		backTxt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				LoginActivity.this.finish();
			}
		});
		
		loginBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Mobile is checked before password, so only the first empty field is reported.
				if (mobileEdit.getText().toString().equals("")) {
					Toast.makeText(LoginActivity.this, "请输入手机号" , Toast.LENGTH_LONG).show();
				} else if (psdEdit.getText().toString().equals("")) {
					Toast.makeText(LoginActivity.this, "请输入密码" , Toast.LENGTH_LONG).show();
				} else {
				   request();
				}
			}
		});
		
		registerBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent (LoginActivity.this , RegisterActivity.class);
				startActivity(i);
			}
		});
	}

	@Override
	public void request() {
		DRHttpManager http = new DRHttpManager();
		String[][] params = RequestParamerBuilder.getLoginRequestParam(
				mobileEdit.getText().toString(), psdEdit.getText().toString());
		// Keeping the button disabled while a request is in flight prevents a second login post.
		// onError and every branch of onSuccess enable it again.
		loginBtn.setText("登录中...");
		loginBtn.setEnabled(false);
		http.post("login", params, new DRRequestCallBack() {
			@Override
			public void onStart() {
				super.onStart();
			}
			@Override
			public void onError(DRResponseBean responsebean) {
				super.onError(responsebean);
				loginBtn.setEnabled(true);
				loginBtn.setText("登录");
			}
			@Override
			public void onSuccess(DRResponseBean responsebean) {
				super.onSuccess(responsebean);
				
				if (responsebean.getJson() != null) {
					JSONObject jsb = responsebean.getJson();
					String code = jsb.optString("code");
					String msg = jsb.optString("msg");
					// "-1" shows the server's msg. "0" builds a UserBean, and the screen closes
					// only when its userToken is non-empty. Any other reply just readies the button.
					if ("-1".equals(code)) {
						Toast.makeText(LoginActivity.this, msg, Toast.LENGTH_LONG).show();
						loginBtn.setEnabled(true);
						loginBtn.setText("登录");
					} else if ("0".equals(code)) {
						loginBtn.setEnabled(true);
						loginBtn.setText("登录");
						UserBean userBean = new UserBean(responsebean.getJson());
						// The token is read from the UserBean built from the whole reply. An empty
						// token leaves the screen open with no message shown.
						if (!userBean.userToken.equals("")) {
							Toast.makeText(LoginActivity.this, "登录成功", Toast.LENGTH_LONG).show();
							LoginActivity.this.finish();
						}
					} else {
						loginBtn.setEnabled(true);
						loginBtn.setText("登录");
					}
				} else {
					loginBtn.setEnabled(true);
					loginBtn.setText("登录");
				}
			}
			
			@Override
			public void onLogin() {
				super.onLogin();
			}
		});
	}

}
