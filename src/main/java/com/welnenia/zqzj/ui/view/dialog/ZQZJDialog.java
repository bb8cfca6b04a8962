/*
 * Message dialog with a title, an optional body text and a single acknowledge button. The
 * constructors store the texts, and onCreate binds them once the zqdialog_layout views exist.
 * Pressing the button dismisses the dialog. When the context it was built with is one of four
 * specific activities, it also finishes that activity, so the message closes the screen behind it.
 */
package com.welnenia.zqzj.ui.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.welnenia.zqzj.R;
import com.welnenia.zqzj.ui.activity.DuiHuanActivity;
import com.welnenia.zqzj.ui.activity.MyZiChanDuiHuanDetaiActivity;
import com.welnenia.zqzj.ui.activity.ShouRangActivity;
import com.welnenia.zqzj.ui.activity.ZiChanDuiHuanZhaiQuanWriteActivity;

public class ZQZJDialog extends Dialog {

	private Context mContext;
	private LayoutInflater mInflater;
	private TextView titleText;
	private TextView kownTxt;
	private String msg = "";
	private String titleName;
	private TextView contentTxt;

	public ZQZJDialog(Context context, String titleName) {
		super(context, R.style.alert_dialog);
		initWindow();
		this.titleName = titleName;
		this.mContext = context;
	}

	public ZQZJDialog(Context context, String titleName, String msg) {
		super(context, R.style.alert_dialog);
		initWindow();

		this.titleName = titleName;
		this.mContext = context;
		this.msg = msg;
	}

	/**
	 * Applied in the constructor and again in onCreate.
	 */
	private void initWindow() {
		this.getWindow().setWindowAnimations(R.style.house_alert_dialog);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zqdialog_layout);
		initWindow();
		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		initView();
	}

	private void initView() {
		titleText = (TextView) findViewById(R.id.titleText);
		kownTxt = (TextView) findViewById(R.id.kownTxt);
		contentTxt = (TextView) findViewById(R.id.contentTxt);
		
		// An empty msg, as left by the two-argument constructor, keeps whatever text the layout
		// defines for contentTxt.
		if(!msg.equals("")){
			contentTxt.setText(msg);
		}

		kownTxt.setOnClickListener(new buttonClick());

		titleText.setText(titleName);

	}

	private class buttonClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (id == R.id.kownTxt) {
				// Dismiss runs first; for any context not in this list, only the dialog closes.
				dismiss();
				if (mContext instanceof ShouRangActivity) {
					((ShouRangActivity) mContext).finish();
				}else  if (mContext instanceof DuiHuanActivity) {
					((DuiHuanActivity) mContext).finish();
				}else  if (mContext instanceof ZiChanDuiHuanZhaiQuanWriteActivity) {
					((ZiChanDuiHuanZhaiQuanWriteActivity) mContext).finish();
				}else  if (mContext instanceof MyZiChanDuiHuanDetaiActivity) {
					((MyZiChanDuiHuanDetaiActivity) mContext).finish();
				}
			}
		}
	}
}
