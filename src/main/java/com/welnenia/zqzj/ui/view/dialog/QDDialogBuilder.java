package com.welnenia.zqzj.ui.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.welnenia.zqzj.R;

/**
 * Builds a dialog around a caller's view, in the alert_dialog style of the other dialogs:
 * setView, then create().showPhotoDialog(); cancelDialog() or dismiss() closes it.
 */
public class QDDialogBuilder {

	private Context mContext;
	private boolean mCancelable = true;
	private View mView;
	private Dialog mDialog;

	public QDDialogBuilder(Context context) {
		this(true, context);
	}

	/**
	 * With cancelable false, neither Back nor a tap outside closes the dialog; only the caller's
	 * own buttons do.
	 */
	public QDDialogBuilder(boolean cancelable, Context context) {
		this.mCancelable = cancelable;
		this.mContext = context;
	}

	public QDDialogBuilder setView(View view) {
		this.mView = view;
		return this;
	}

	public QDDialogBuilder create() {
		mDialog = new Dialog(mContext, R.style.alert_dialog);
		mDialog.getWindow().setWindowAnimations(R.style.house_alert_dialog);
		if (mView != null) {
			mDialog.setContentView(mView);
		}
		mDialog.setCancelable(mCancelable);
		mDialog.setCanceledOnTouchOutside(mCancelable);
		return this;
	}

	public void showPhotoDialog() {
		if (mDialog == null) {
			create();
		}
		if (mContext instanceof Activity && ((Activity) mContext).isFinishing()) {
			return;
		}
		mDialog.show();
	}

	public void cancelDialog() {
		if (mDialog != null) {
			mDialog.cancel();
		}
	}

	/**
	 * Safe from any thread: Dialog.dismiss posts itself to the dialog's thread (ZeroFragment
	 * closes the update dialog from its download thread).
	 */
	public void dismiss() {
		if (mDialog != null) {
			mDialog.dismiss();
		}
	}
}
