package com.welnenia.zqzj;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.welnenia.zqzj.ui.fragment.OneFragment;
import com.welnenia.zqzj.ui.fragment.ThreeFragment;
import com.welnenia.zqzj.ui.fragment.TwoFragment;
import com.welnenia.zqzj.ui.fragment.ZeroFragment;

/**
 * The main screen: a bottom bar of four tabs, 首页 (ZeroFragment), 资产专区 (OneFragment), 债权转让
 * (TwoFragment) and 我的 (ThreeFragment), over the fragment of the chosen tab.
 *
 * Each fragment is added the first time its tab is chosen and is then only shown or hidden, so
 * it keeps its state and its view is never added twice (ThreeFragment returns the same view from
 * every onCreateView). Hidden fragments stay in the resumed state with the activity, so they all
 * get onResume when the activity comes back, e.g. from LoginActivity; ThreeFragment refreshes its
 * login state there.
 */
public class MainGroupActivity extends FragmentActivity {

	public static final int TAB_HOME = 0;
	public static final int TAB_ZICHAN = 1;
	public static final int TAB_ZHUANRANG = 2;
	public static final int TAB_MY = 3;

	private static final String TAG_PREFIX = "mainGroupTab";

	private static final int COLOR_TAB_SELECTED = 0xff3faf84;
	private static final int COLOR_TAB_NORMAL = 0xff666666;

	private TextView[] tabTxts = new TextView[4];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main_group_layout);
		initView();
		changeScreen(TAB_HOME);
	}

	private void initView() {
		tabTxts[TAB_HOME] = (TextView) findViewById(R.id.tabHomeTxt);
		tabTxts[TAB_ZICHAN] = (TextView) findViewById(R.id.tabZiChanTxt);
		tabTxts[TAB_ZHUANRANG] = (TextView) findViewById(R.id.tabZhuanRangTxt);
		tabTxts[TAB_MY] = (TextView) findViewById(R.id.tabMyTxt);
		for (int i = 0; i < tabTxts.length; i++) {
			final int index = i;
			tabTxts[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					changeScreen(index);
				}
			});
		}
	}

	/**
	 * Shows the fragment of tab index (0 首页, 1 资产专区, 2 债权转让, 3 我的) and marks its tab.
	 */
	public void changeScreen(int index) {
		FragmentManager manager = getSupportFragmentManager();
		FragmentTransaction transaction = manager.beginTransaction();
		for (int i = 0; i < tabTxts.length; i++) {
			Fragment fragment = manager.findFragmentByTag(TAG_PREFIX + i);
			if (i == index) {
				if (fragment == null) {
					transaction.add(R.id.fragmentContainer, newFragment(i), TAG_PREFIX + i);
				} else if (fragment.isHidden()) {
					transaction.show(fragment);
				}
			} else if (fragment != null && !fragment.isHidden()) {
				transaction.hide(fragment);
			}
		}
		if (!transaction.isEmpty()) {
			transaction.commit();
			manager.executePendingTransactions();
		}
		markTab(index);
	}

	private Fragment newFragment(int index) {
		switch (index) {
		case TAB_ZICHAN:
			return new OneFragment();
		case TAB_ZHUANRANG:
			return new TwoFragment();
		case TAB_MY:
			return new ThreeFragment();
		default:
			return new ZeroFragment();
		}
	}

	private void markTab(int index) {
		for (int i = 0; i < tabTxts.length; i++) {
			tabTxts[i].setSelected(i == index);
			tabTxts[i].setTextColor(i == index ? COLOR_TAB_SELECTED : COLOR_TAB_NORMAL);
		}
	}
}
