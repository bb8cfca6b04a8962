/*
 * Turns each entry of the reply's data.rows array into a transfer item, in array order, holding
 * name, amounts, rates, term and id as strings; getListBeans returns the list itself, not a copy.
 */
package com.welnenia.zqzj.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ZhuanRangZhuanQuBean {
	
	private List<ZhuanRangItemBean> beans = new ArrayList<ZhuanRangZhuanQuBean.ZhuanRangItemBean>();

	public ZhuanRangZhuanQuBean(JSONObject jsb) {
		// No exception is caught here, so a reply without data or rows throws from the
		// constructor.
		if(jsb != null){
			JSONObject dataJsb = jsb.optJSONObject("data");
			JSONArray jsonArray = dataJsb.optJSONArray("rows");
			for(int i=0; i < jsonArray.length(); i++){
				JSONObject itemJsb = jsonArray.optJSONObject(i);
				ZhuanRangItemBean bean = new ZhuanRangItemBean();
				bean.projectName = itemJsb.optString("name");
				bean.transferAmount = itemJsb.optString("transferAmount");
				// The original amount is read from the amount key.
				bean.oldAmount = itemJsb.optString("amount");
				bean.rate = itemJsb.optString("rate");
				bean.term = itemJsb.optString("term");
				bean.transferRate = itemJsb.optString("transferRate");
				bean.id = itemJsb.optString("id");
				beans.add(bean);
			}
		}
	
	}
	public List<ZhuanRangItemBean> getListBeans() {
		return beans;
	}


	public class ZhuanRangItemBean {
		public String id;
		public String projectName;
		public String term;
		public String rate;
		public String transferRate;
		public String oldAmount;
		public String transferAmount;
	}
}
