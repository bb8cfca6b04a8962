/*
 * Shows the static intro layout with a back control that closes the screen. request() is empty, so
 * no data is loaded and the screen shows only what the layout itself holds.
 */
package com.welnenia.zqzj.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.TextView;

import com.welnenia.zqzj.R;
import com.welnenia.zqzj.ui.BaseActivity;

public class IntroActivity extends BaseActivity{

	private TextView backTxt ;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.intro_layout);
		initView();
		initOnClick();
		request();
	}

	@Override
	public void initView() {
		backTxt = (TextView)findViewById(R.id.backTxt);
	}

	@Override
	public void initOnClick() {
		backTxt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				IntroActivity.this.finish();
			}
		});
	}

	@Override
	public void request() {
		
	}

}
