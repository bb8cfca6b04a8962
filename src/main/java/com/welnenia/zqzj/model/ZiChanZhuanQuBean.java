/*
 * Turns each entry of the reply's data.rows array into an asset item and formats the current and
 * future amounts for display. "0.0" or an empty value becomes the under-evaluation label, and any
 * other value gets the ten-thousand suffix, so "12.5" becomes "12.5万".
 */
package com.welnenia.zqzj.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ZiChanZhuanQuBean {

	private List<ItemBean> beans = new ArrayList<ZiChanZhuanQuBean.ItemBean>();

	public ZiChanZhuanQuBean(JSONObject jsb) {
		// Nothing is caught here, so a reply without data or rows throws from the constructor.
		if (jsb != null) {
			JSONObject dataJsb = jsb.optJSONObject("data");
			JSONArray jsonArray = dataJsb.optJSONArray("rows");
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject itemJsb = jsonArray.optJSONObject(i);
				ItemBean bean = new ItemBean();
				bean.projectName = itemJsb.optString("project");
				bean.nowAmount = itemJsb.optString("nowAmount");
				if (bean.nowAmount.equals("0.0") || bean.nowAmount.equals("") || bean.nowAmount == null) {
					bean.nowAmount = "评估中";
				} else {
					bean.nowAmount = bean.nowAmount + "万";
				}
				bean.futureAmount = itemJsb.optString("futureAmount");
				if (bean.futureAmount.equals("0.0") || bean.futureAmount.equals("") || bean.futureAmount == null) {
					bean.futureAmount = "评估中";
				} else {
					bean.futureAmount = bean.futureAmount + "万";
				}
				bean.createId = itemJsb.optString("createId");
				bean.id = itemJsb.optString("id");
				beans.add(bean);
			}
		}
	}

	/**
	 * Returns the internal list, so a caller's changes show in this bean.
	 */
	public List<ItemBean> getListBeans() {
		return beans;
	}

	public class ItemBean {
		public String id;
		public String createId;
		public String projectName;
		public String nowAmount;
		public String oldAmount;
		public String futureAmount;
	}

}
