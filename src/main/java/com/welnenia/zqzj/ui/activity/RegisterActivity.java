/*
 * Collects a phone number, SMS code and password to register an account. Tapping the code control
 * checks the phone number, posts a "sendSms" request and starts a TimerCount countdown over TIME.
 * Tapping register checks all three fields, posts "register" and closes the screen when the server
 * answers with code "0". Each request uses a fresh DRHttpManager, and the server's reply message
 * is shown as a toast.
 */
package com.welnenia.zqzj.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.welnenia.zqzj.R;
import com.welnenia.zqzj.component.network.DRHttpManager;
import com.welnenia.zqzj.component.network.RequestParamerBuilder;
import com.welnenia.zqzj.interfaceImp.CallBack.DRRequestCallBack;
import com.welnenia.zqzj.model.DRResponseBean;
import com.welnenia.zqzj.ui.BaseActivity;
import com.welnenia.zqzj.utils.TimerCount;

import java.util.Timer;
import java.util.TimerTask;

public class RegisterActivity extends BaseActivity {
	private EditText mobileEdit;
	private EditText verifyCodeEdit;
	private EditText psdEdit;
	private TextView getVerifyCodeTxt;
	private TextView registerBtn;
	private TextView backTxt;

	private Timer mTimer;
	/**
	 * Countdown length in milliseconds, 60 × 1000 = 60000. It is handed to TimerCount as the
	 * total, with a 1000 ms step.
	 */
	private int TIME = 60 * 1000;
	TimerTask task = new TimerTask() {
		@Override
		public void run() {
			runOnUiThread(new Runnable() { // UI thread
						@Override
						public void run() {
							TIME -= 1000;
							getVerifyCodeTxt.setText(String.valueOf(TIME / 1000)+ "s");
							if (TIME == 0) {
								getVerifyCodeTxt.setEnabled(true);
								getVerifyCodeTxt.setText("获取验证码");
								mTimer.cancel();
							}
						}
					});
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestFeature must run before setContentView, because Android rejects window features
		// once content has been added.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.register_layout);
		initView();
		// The listeners read the EditText fields, so initView must fill them first.
		initOnClick();
	}

	@Override
	public void initView() {
		mobileEdit = (EditText) findViewById(R.id.mobileEdit);
		verifyCodeEdit = (EditText) findViewById(R.id.verifyCodeEdit);
		psdEdit = (EditText) findViewById(R.id.psdEdit);
		getVerifyCodeTxt = (TextView) findViewById(R.id.getVerifyCodeTxt);
		registerBtn = (TextView) findViewById(R.id.registerBtn);
		backTxt = (TextView) findViewById(R.id.backTxt);

	}

	@Override
	public void initOnClick() {
		backTxt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		getVerifyCodeTxt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String mobile = mobileEdit.getText().toString();
				// Only an exactly empty string is refused; a run of blanks passes and is sent as
				// is.
				if (mobile.equals("")) {
					Toast.makeText(RegisterActivity.this, "请输入手机号", Toast.LENGTH_LONG).show();
					return;
				}
				// The request is posted before the countdown starts, and the countdown neither
				// waits for nor depends on the reply.
				requestVerifyCode(mobile);
				mTimer = new Timer();
				TimerCount timer = new TimerCount(TIME, 1000L, getVerifyCodeTxt);
				timer.start();
			}
		});

		registerBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				request();
			}
		});

	}

	private void showDaoJiShi() {
		mTimer.schedule(task, 0L, 1000L);
	}

	/**
	 * 发送验证码
	 */
	private void requestVerifyCode(String mobile) {
		DRHttpManager http = new DRHttpManager();
		String[][] params = RequestParamerBuilder.getVerifyCode(mobile);
		// Each override only defers to DRRequestCallBack, so this screen reads nothing from the
		// sendSms reply.
		http.post("sendSms", params, new DRRequestCallBack() {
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
			}

			@Override
			public void onLogin() {
				super.onLogin();
			}
		});
	}

	@Override
	public void request() {
		String mobile = mobileEdit.getText().toString();
		String verifyCode = verifyCodeEdit.getText().toString();
		String psd = psdEdit.getText().toString();
		// Fields are checked in screen order and only the first empty one is reported. For
		// example, with both the code and the password empty, only the code message appears.
		if (mobile.equals("")) {
			Toast.makeText(this, "手机号不能为空", Toast.LENGTH_LONG).show();
			return;
		}
		if (verifyCode.equals("")) {
			Toast.makeText(this, "验证码不能为空", Toast.LENGTH_LONG).show();
			return;
		}
		if (psd.equals("")) {
			Toast.makeText(this, "密码不能为空", Toast.LENGTH_LONG).show();
			return;
		}

		DRHttpManager http = new DRHttpManager();
		String[][] params = RequestParamerBuilder.getRegiestRequestParam(mobile, psd, verifyCode);
		http.post("register", params, new DRRequestCallBack() {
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
				// A reply without JSON shows nothing and keeps the screen open. optString yields
				// "" for a missing key, so a reply lacking "code" also keeps the screen open,
				// while "msg" is toasted either way.
				if (bean.getJson() != null) {
					Toast.makeText(RegisterActivity.this, bean.getJson().optString("msg"), Toast.LENGTH_LONG).show();
					if ("0".equals(bean.getJson().optString("code"))) {
						RegisterActivity.this.finish();
					}
				}
			}

			@Override
			public void onLogin() {
				super.onLogin();
			}
		});
	}

}
