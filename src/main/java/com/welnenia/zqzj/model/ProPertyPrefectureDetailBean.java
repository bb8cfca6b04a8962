/*
 * Parses the data object of a reply into one property item's detail for display. The type code
 * becomes a type name, and each of the three amounts becomes text: "0.0" or an empty value turns
 * into the under-evaluation label, while any other value gets the ten-thousand suffix, so "35.5"
 * becomes "35.5万".
 */
package com.welnenia.zqzj.model;

import org.json.JSONObject;

public class ProPertyPrefectureDetailBean extends DRBaseBean {

	private static final long serialVersionUID = 1L;
	public String id;
	public String project;
	public String type;
	public String typeName;
	public String oldAmount;
	public String nowAmount;
	public String futureAmount;
	public String remark;
	public String ID;

	/**
	 * A null reply or one without a data object leaves all fields null; an exception during
	 * parsing is printed, and the fields set before it keep their values.
	 */
	public ProPertyPrefectureDetailBean(JSONObject jsb) {
		if (jsb != null) {
			JSONObject dataJsb = jsb.optJSONObject("data");

			if (dataJsb != null) {
				try {
					project = dataJsb.optString("project");
					type = dataJsb.optString("type");
					// A code outside 0 to 4 leaves typeName null.
					if (type.equals("1")) {
						typeName = "股权基金";
					} else if (type.equals("2")) {
						typeName = "实物产权";
					} else if (type.equals("3")) {
						typeName = "借贷债权";
					} else if (type.equals("4")) {
						typeName = "投资平台";
					} else if (type.equals("0")) {
						typeName = "其他";
					}
					oldAmount = dataJsb.optString("oldAmount");
					nowAmount = dataJsb.optString("nowAmount");
					futureAmount = dataJsb.optString("futureAmount");
					id = dataJsb.optString("id");
					remark = dataJsb.optString("remark");
					if (oldAmount.equals("0.0") || oldAmount.equals("") || oldAmount == null) {
						oldAmount = "评估中";
					} else {
						oldAmount = oldAmount + "万";
					}
					if (nowAmount.equals("0.0") || nowAmount.equals("") || nowAmount == null) {
						nowAmount = "评估中";
					} else {
						nowAmount = nowAmount + "万";
					}
					if (futureAmount.equals("0.0") || futureAmount.equals("") || futureAmount == null) {
						futureAmount = "评估中";
					} else {
						futureAmount = futureAmount + "万";
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
}
