/*
 * Single-choice dialog that lists two fixed options, each as an inflated check_dialog_item row,
 * and hands the tapped option to a listener. The two-argument constructor fills the list with
 * entries coded 1001 and 1002. The three-argument one also stores type and uses entries coded 1
 * and 2. Rows are built in onCreate after the inflater is fetched. Tapping a row dismisses the
 * dialog and then calls onCheck with that row's ItemBean; the cancel text only dismisses.
 */
package com.welnenia.zqzj.ui.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welnenia.zqzj.R;

import java.util.ArrayList;
import java.util.List;

// 单选列表对话框
public class CheckDialog extends Dialog {

	private Context mContext;
	private LayoutInflater mInflater;
	private TextView titleText;
	private TextView cancelTxt;
	private String msg = "";
	private List<ItemBean> itemList = new ArrayList<ItemBean>();
	private LinearLayout contentLayoutContainer;
	private String titleName;
	private TextView contentTxt;
	private OnCheckListerner mOnCheckListener;
	private int type = 0;

	public CheckDialog(Context context, String titleName) {
		super(context, R.style.alert_dialog);
		initWindow();
		this.titleName = titleName;
		this.mContext = context;

		ItemBean itemBean  = new ItemBean();
		itemBean.name = "金鹿";
		itemBean.code = "1001";

		ItemBean itemBean2 = new ItemBean();
		itemBean2.name = "当天";
		itemBean2.code = "1002";

		itemList.add(itemBean);
		itemList.add(itemBean2);
	}

	public CheckDialog(Context context, String titleName,int type) {
		super(context, R.style.alert_dialog);
		initWindow();
		this.titleName = titleName;
		this.mContext = context;

		this.type = type;
		ItemBean itemBean  = new ItemBean();
		itemBean.name = "到期还本付息";
		itemBean.code = "1";

		ItemBean itemBean2 = new ItemBean();
		itemBean2.name = "按天付息，到期还本";
		itemBean2.code = "2";

		itemList.add(itemBean);
		itemList.add(itemBean2);
	}
	
	public void setOnCheckListerner(OnCheckListerner listener){
		this.mOnCheckListener = listener;
	}
	
	/**
	 * Called from both constructors and again in onCreate, setting the same window animation style
	 * each time.
	 */
	private void initWindow() {
		this.getWindow().setWindowAnimations(R.style.house_alert_dialog);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.check_dialog_layout);
		initWindow();
		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		initView();
	}

	private void initView() {
		titleText = (TextView) findViewById(R.id.titleText);
		cancelTxt = (TextView) findViewById(R.id.cancelTxt);
		contentLayoutContainer = (LinearLayout) findViewById(R.id.contentLayoutContainer);

		initContentLayoutContainer();
		cancelTxt.setOnClickListener(new buttonClick());

		titleText.setText(titleName);

	}

	private void initContentLayoutContainer() {
		for(int i=0;i<this.itemList.size();i++){
			ItemBean bean = itemList.get(i);
			View view = mInflater.inflate(R.layout.check_dialog_item, null,false);
			// The bean rides on the row as its tag, so the shared click logic finds the chosen
			// item without capturing the loop index.
			view.setTag(bean);
			contentLayoutContainer.addView(view);
			TextView text = (TextView) view.findViewById(R.id.text);
			text.setText(bean.name);
			
			view.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					ItemBean bean = (ItemBean) v.getTag();
					// Dismisses before notifying, so the listener runs with the dialog already
					// closing; with no listener set, a tap just closes it.
					dismiss();
					if(mOnCheckListener != null){
						mOnCheckListener.onCheck(bean);
					}
				}
			});
		}
	}

	private class buttonClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (id == R.id.cancelTxt) {
				dismiss();
			}
		}
	}
	
	 /**
	  * Inner, non-static class, so each instance is tied to a CheckDialog; name is the label shown
	  * and code travels with it to the listener.
	  */
	 public class ItemBean {
		public String name;
		public String code;
	}
	 
	public interface OnCheckListerner{
		public void onCheck(ItemBean bean);
	}
}
