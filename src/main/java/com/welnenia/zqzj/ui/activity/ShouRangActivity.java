/*
 * Lets a logged-in user bid an amount on a transfer project, passed in as a serialized
 * ZhuanRangZhuanQuDetailBean under the "data" extra. onCreate reads the bean, and initView fills
 * the name, bidder count and transfer amount from it. The countdown then lowers the bean's
 * timeCount once a second on a Timer thread, posting each update to the UI thread. Submitting
 * posts "shourang_add" with the stored user id and token and shows the outcome in a ZQZJDialog.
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
import com.welnenia.zqzj.component.sqlite.SharedDataManager;
import com.welnenia.zqzj.interfaceImp.CallBack.DRRequestCallBack;
import com.welnenia.zqzj.model.DRResponseBean;
import com.welnenia.zqzj.model.ZhuanRangZhuanQuDetailBean;
import com.welnenia.zqzj.ui.BaseActivity;
import com.welnenia.zqzj.ui.view.dialog.ZQZJDialog;
import com.welnenia.zqzj.utils.CommonUtil;

import java.util.Timer;
import java.util.TimerTask;

public class ShouRangActivity extends BaseActivity {

	private TextView backTxt;
	private TextView projectName;
	public EditText shouRangMoneyEdit;
	private TextView shouRangBtn;
	private TextView daoJiShiValueTxt;
	private TextView personNumValueTxt;
	private TextView zhuanRangValueTxt;

	public ZhuanRangZhuanQuDetailBean zhuanRangZhuanQuDetailBean;

	/**
	 * One Timer serves the screen's whole life. A cancelled java.util.Timer cannot be scheduled
	 * again, so showDaoJiShi may run only once per instance.
	 */
	private Timer mTimer = new Timer();
	TimerTask task = new TimerTask() {
		@Override
		public void run() {
			// TimerTask runs on the Timer's background thread, and views may only be changed on
			// the UI thread.
			runOnUiThread(new Runnable() { // UI thread
						@Override
						public void run() {
							zhuanRangZhuanQuDetailBean.timeCount = zhuanRangZhuanQuDetailBean.timeCount - 1000L;
							daoJiShiValueTxt.setText(CommonUtil.getRemainTime(zhuanRangZhuanQuDetailBean.timeCount.longValue()));
							// The timer is cancelled only once the value drops below zero, so the
							// last value shown is negative: from 2500 ms the ticks show 1500, then
							// 500, then -500 before stopping.
							if (zhuanRangZhuanQuDetailBean.timeCount < 0L) {
								mTimer.cancel();
							}
						}
					});
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.shourang_layout);
		// This must come before initView, which dereferences the bean's fields.
		zhuanRangZhuanQuDetailBean = (ZhuanRangZhuanQuDetailBean) getIntent().getSerializableExtra("data");
		initView();
		initOnClick();
		// The countdown starts after initView because each tick writes to daoJiShiValueTxt.
		showDaoJiShi();
	}

	@Override
	public void initView() {
		backTxt = (TextView) findViewById(R.id.backTxt);
		projectName = (TextView) findViewById(R.id.projectName);
		shouRangMoneyEdit = (EditText) findViewById(R.id.shouRangEdit);
		shouRangBtn = (TextView) findViewById(R.id.shouRangBtn);
		daoJiShiValueTxt = (TextView) findViewById(R.id.daoJiShiValueTxt);
		personNumValueTxt = (TextView) findViewById(R.id.personNumValueTxt);

		personNumValueTxt.setText("已有" + zhuanRangZhuanQuDetailBean.countList + "人参与竞购");
		projectName.setText(zhuanRangZhuanQuDetailBean.name);
		zhuanRangValueTxt = (TextView) findViewById(R.id.zhuanRangValueTxt);
		zhuanRangValueTxt.setText(zhuanRangZhuanQuDetailBean.transferAmount);
	}

	@Override
	public void initOnClick() {
		backTxt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		shouRangBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (shouRangMoneyEdit.getText().toString().equals("")) {
					Toast.makeText(ShouRangActivity.this, "请输入受让金额", Toast.LENGTH_LONG).show();
					return;
				}
				// Empty input is rejected before the login check, so a logged-out user with no
				// amount sees the toast rather than the login flow.
				if (isLogin()) {
					request();
				} else {
					Login(ShouRangActivity.this);
				}
			}
		});
	}

	/**
	 * 显示倒计时
	 */
	private void showDaoJiShi() {
		mTimer.schedule(task, 300L, 1000L);// 300毫秒后启动任务，然后执行任务后等待1000进行下一次任务
	}

	/**
	 * The countdown ends with the screen, so its thread neither outlives it nor updates its views.
	 */
	@Override
	protected void onDestroy() {
		mTimer.cancel();
		super.onDestroy();
	}

	@Override
	public void request() {
		DRHttpManager drHttp = new DRHttpManager();
		// Missing values fall back to "" and are sent that way; they are not checked here.
		String userId = SharedDataManager.getIntence().getValue("userId", "");
		String transferAmount = shouRangMoneyEdit.getText().toString();
		String token = SharedDataManager.getIntence().getValue("userToken", "");
		String[][] params = RequestParamerBuilder.getShouRangAdd(userId, zhuanRangZhuanQuDetailBean.id,
				transferAmount, token);
		drHttp.post("shourang_add", params, new DRRequestCallBack() {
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
				// Code "0" takes the message from the nested "data" object. Any other code,
				// including a missing one, shows the top-level "msg" under a failure title.
				if (bean.getJson().optString("code").equals("0")) {
					String msg = bean.getJson().optJSONObject("data").optString("msg");
					ZQZJDialog dialog = new ZQZJDialog(ShouRangActivity.this, msg);
					dialog.show();
				} else {
					String msgFalse = bean.getJson().optString("msg");
					ZQZJDialog dialog = new ZQZJDialog(ShouRangActivity.this, "受让失败", msgFalse);
					dialog.show();
				}

			}

			@Override
			public void onLogin() {
				super.onLogin();
			}
		});
	}
}
