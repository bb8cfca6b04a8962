/*
 * Loads and shows the details of one transfer project whose id arrives as the "ID" extra. onCreate
 * hides the content and bottom bar and posts "zhuanRangZhuanQu_detail". Either reply reveals them
 * and hides the loading view. A successful reply builds a ZhuanRangZhuanQuDetailBean from the
 * JSON, fills the labels, adds a row per attached file and starts a once-a-second countdown on the
 * bean's timeCount. The bid control forwards the loaded bean to ShouRangActivity for a logged-in
 * user and starts login otherwise.
 */
package com.welnenia.zqzj.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.welnenia.zqzj.R;
import com.welnenia.zqzj.component.network.DRHttpManager;
import com.welnenia.zqzj.component.network.RequestParamerBuilder;
import com.welnenia.zqzj.interfaceImp.CallBack.DRRequestCallBack;
import com.welnenia.zqzj.model.DRResponseBean;
import com.welnenia.zqzj.model.ZhuanRangZhuanQuDetailBean;
import com.welnenia.zqzj.ui.BaseActivity;
import com.welnenia.zqzj.utils.CommonUtil;
import com.welnenia.zqzj.widget.DRImageView;

import java.util.Timer;
import java.util.TimerTask;

public class ZhuanRangDetailActivity extends BaseActivity {

	private TextView backTxt;
	private TextView shouRangBtn;
	private TextView projectName;
	private TextView shuxingValueTxt;
	private TextView yuanshiValueTxt;
	private TextView muqianValueTxt;
	private TextView weilaiValueTxt;
	private TextView huanKuanValueTxt;
	private TextView zhekouValueTxt;
	private TextView propertyShuoMingContentTxt;
	private TextView jinGouValueTxt;
	private LinearLayout filesLayoutContainer;
	private TextView daoJiShiValueTxt;

	private RelativeLayout layoutBottom;
	private LinearLayout loadingLayout;
	private ScrollView scrollLayout;
	/**
	 * Project id read from the "ID" extra in acceptData; it is null when the extra is absent.
	 */
	private String id;

	/**
	 * Scheduled from showData after a successful load. A java.util.Timer cannot be scheduled again
	 * once cancelled.
	 */
	private Timer mTimer = new Timer();
	TimerTask task = new TimerTask() {
		@Override
		public void run() {
			// Ticks come from the Timer thread, so view updates are posted to the UI thread.
			runOnUiThread(new Runnable() { // UI thread
						@Override
						public void run() {
							zhuanRangZhuanQuDetailBean.timeCount = zhuanRangZhuanQuDetailBean.timeCount - 1000L;
							daoJiShiValueTxt.setText(CommonUtil
									.getRemainTime(zhuanRangZhuanQuDetailBean.timeCount.longValue()));
							// The timer stops once the value falls below zero, after showing that
							// negative value: from 1200 ms it shows 200, then -800, and then
							// cancels.
							if (zhuanRangZhuanQuDetailBean.timeCount < 0L) {
								mTimer.cancel();
							}
						}
					});
		}
	};

	/**
	 * Null until the detail request succeeds; both the countdown task and the bid control read it.
	 */
	private ZhuanRangZhuanQuDetailBean zhuanRangZhuanQuDetailBean;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.zhuanrang_detail_layout);
		// acceptData must run before request, which sends the id it stores.
		acceptData();
		initView();
		initOnClick();
		request();
	}

	private void acceptData() {
		id = getIntent().getStringExtra("ID");
	}

	@Override
	public void initView() {
		backTxt = (TextView) findViewById(R.id.backTxt);
		shouRangBtn = (TextView) findViewById(R.id.shouRangBtn);
		projectName = (TextView) findViewById(R.id.projectName);
		shuxingValueTxt = (TextView) findViewById(R.id.shuxingValueTxt);
		yuanshiValueTxt = (TextView) findViewById(R.id.yuanshiValueTxt);
		muqianValueTxt = (TextView) findViewById(R.id.muqianValueTxt);
		weilaiValueTxt = (TextView) findViewById(R.id.weilaiValueTxt);
		huanKuanValueTxt = (TextView) findViewById(R.id.huanKuanValueTxt);
		zhekouValueTxt = (TextView) findViewById(R.id.zhekouValueTxt);
		propertyShuoMingContentTxt = (TextView) findViewById(R.id.propertyShuoMingContentTxt);
		jinGouValueTxt = (TextView) findViewById(R.id.jinGouValueTxt);
		filesLayoutContainer = (LinearLayout) findViewById(R.id.filesLayoutContainer);

		layoutBottom = (RelativeLayout) findViewById(R.id.layoutBottom);
		loadingLayout = (LinearLayout) findViewById(R.id.loadingLayout);
		scrollLayout = (ScrollView) findViewById(R.id.scrollLayout);
		daoJiShiValueTxt = (TextView) findViewById(R.id.daoJiShiValueTxt);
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
				if (isLogin()) {
					// After a failed load there is no bean to hand on, so a tap does nothing.
					if (zhuanRangZhuanQuDetailBean == null) {
						return;
					}
					startActivity(ZhuanRangDetailActivity.this, ShouRangActivity.class,
							zhuanRangZhuanQuDetailBean);
				} else {
					Login(ZhuanRangDetailActivity.this);
				}
			}
		});
	}

	private void showData() {
		projectName.setText(zhuanRangZhuanQuDetailBean.name);
		shuxingValueTxt.setText(zhuanRangZhuanQuDetailBean.amount);// 属性金额
		yuanshiValueTxt.setText(zhuanRangZhuanQuDetailBean.transferAmount); // 原始金额
		muqianValueTxt.setText(zhuanRangZhuanQuDetailBean.rate);// 目前出让率
		weilaiValueTxt.setText(zhuanRangZhuanQuDetailBean.term);// 未来
		huanKuanValueTxt.setText(zhuanRangZhuanQuDetailBean.typeName);// 还款
		zhekouValueTxt.setText(zhuanRangZhuanQuDetailBean.transferRate);// 折扣率
		propertyShuoMingContentTxt.setText(zhuanRangZhuanQuDetailBean.remark);// 标的说明内容
		jinGouValueTxt.setText("已有" + zhuanRangZhuanQuDetailBean.countList + "人参与竞购"); // 竞购值

		// Appends one row per file to filesLayoutContainer, after whatever it already holds.
		initFileItemLayout();

		showDaoJiShi();// 显示倒计时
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

	private void initFileItemLayout() {
		for (int i = 0; i < zhuanRangZhuanQuDetailBean.fileItemBeans.size(); i++) {
			ZhuanRangZhuanQuDetailBean.FileItemBean bean = zhuanRangZhuanQuDetailBean.fileItemBeans.get(i);
			// With a null root, the row's own layout_ attributes are not turned into LayoutParams,
			// so addView gives it the container's defaults.
			View view = inflater.inflate(R.layout.file_item_layout, null, false);
			TextView coveTxt = (TextView) view.findViewById(R.id.coveTxt);
			DRImageView coveImg = (DRImageView) view.findViewById(R.id.coveImg);
			coveTxt.setText(bean.fileName);
			// Extensions are matched as substrings anywhere in the url: "a/b.png" shows the image,
			// while "a/b.pdf" shows the fj placeholder. The row index i is passed to DRImageView
			// along with the url.
			if (bean.url.contains("jpg") || bean.url.contains("gif") || bean.url.contains("png")) {
				coveImg.setImageUrl(bean.url, i);
			} else {
				coveImg.setImageResource(R.drawable.fj);
			}

			filesLayoutContainer.addView(view);
		}
	}

	@Override
	public void request() {
		// Content and bottom bar stay hidden until a reply arrives; loadingLayout keeps whatever
		// visibility the layout gives it.
		layoutBottom.setVisibility(View.GONE);
		scrollLayout.setVisibility(View.GONE);
		DRHttpManager drHttp = new DRHttpManager();
		String[][] params = RequestParamerBuilder.getZhuanRangZhuanQuDetail(id);
		drHttp.post("zhuanRangZhuanQu_detail", params, new DRRequestCallBack() {
			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onError(DRResponseBean bean) {
				super.onError(bean);
				// On error the content is revealed but left unfilled, and the bean stays null,
				// which the bid control checks for.
				layoutBottom.setVisibility(View.VISIBLE);
				loadingLayout.setVisibility(View.GONE);
				scrollLayout.setVisibility(View.VISIBLE);
			}

			@Override
			public void onSuccess(DRResponseBean bean) {
				super.onSuccess(bean);
				layoutBottom.setVisibility(View.VISIBLE);
				loadingLayout.setVisibility(View.GONE);
				scrollLayout.setVisibility(View.VISIBLE);
				// The bean is parsed before showData, which reads every field from it.
				zhuanRangZhuanQuDetailBean = new ZhuanRangZhuanQuDetailBean(bean.getJson());
				showData();
			}

			@Override
			public void onLogin() {
				super.onLogin();
			}
		});
	}
}
