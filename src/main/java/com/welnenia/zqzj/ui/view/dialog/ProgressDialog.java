/*
 * Dialog with the alert_dialog theme that shows progress_dialog_layout with the same window
 * animation as the other dialogs here. The constructors only store the context, the title and an
 * optional message. onCreate sets the layout, reapplies the animation and fetches an inflater
 * before calling initView.
 */
package com.welnenia.zqzj.ui.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.welnenia.zqzj.R;

public class ProgressDialog extends Dialog {

	private Context mContext;
	private LayoutInflater mInflater;
	private TextView contentTxt;
	private String msg = "";
	private String titleName;

	public ProgressDialog(Context context, String titleName) {
		super(context, R.style.alert_dialog);
		initWindow();
		this.titleName = titleName;
		this.mContext = context;
	}

	public ProgressDialog(Context context, String titleName, String msg) {
		super(context, R.style.alert_dialog);
		initWindow();

		this.titleName = titleName;
		this.mContext = context;
		this.msg = msg;
	}

	private void initWindow() {
		this.getWindow().setWindowAnimations(R.style.house_alert_dialog);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.progress_dialog_layout);
		initWindow();
		// mContext comes from the constructor, so the inflater is ready for any view setup done in
		// initView.
		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		initView();
	}

	private void initView() {

	}

	private class buttonClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.cancelTxt:

				break;

			default:
				break;
			}

		}
	}
}
