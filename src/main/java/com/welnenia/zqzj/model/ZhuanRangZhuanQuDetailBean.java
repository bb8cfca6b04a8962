/*
 * Parses a transfer detail reply when data.transfer is present: item fields come from transfer,
 * while the server time, countList and the file list come from data. The remaining time is the end
 * time minus the server time, both converted by getTimeLong, and the repayment type code maps to a
 * display name.
 */
package com.welnenia.zqzj.model;

import android.annotation.SuppressLint;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ZhuanRangZhuanQuDetailBean extends DRBaseBean {

	private static final long serialVersionUID = 1L;
	public String name;
	public String type;
	public String typeName = "";
	public String amount;
	public String transferAmount;
	public String rate;
	public String transferRate;
	public String term;
	public String id;
	public String endTime;
	public String nowTime;
	public String remark;
	public String countList;
	// Stays 0 when the reply holds no transfer, so the countdown shows an ended bid.
	public Long timeCount = 0L;
	public List<FileItemBean> fileItemBeans = new ArrayList<FileItemBean>();

	/**
	 * Holds the display name and URL of one attached file.
	 */
	public class FileItemBean implements Serializable {
		private static final long serialVersionUID = 1L;
		public String fileName;
		public String url;
	}

	/**
	 * Without a transfer object every other field keeps its default: strings null, typeName empty,
	 * no files.
	 */
	public ZhuanRangZhuanQuDetailBean(JSONObject jsb) {
		if (jsb != null) {
			JSONObject dataJsb = jsb.optJSONObject("data");
			JSONObject transferJsb = dataJsb == null ? null : dataJsb.optJSONObject("transfer");
			try {
				if (transferJsb != null) {
					name = transferJsb.optString("name");
					amount = transferJsb.optString("amount");
					transferAmount = transferJsb.optString("transferAmount");
					rate = transferJsb.optString("rate");
					term = transferJsb.optString("term");
					endTime = transferJsb.optString("endTime");
					nowTime = dataJsb.optString("nowTime");
					Long endTimeLong = getTimeLong(endTime);
					Long nowTimeLong = getTimeLong(nowTime);
					// If the end is one hour after the server time, this is 3,600,000 ms; a past
					// end gives a negative value, and an unparsable time counts as 0.
					timeCount = endTimeLong - nowTimeLong;
					id = transferJsb.optString("id");
					transferRate = transferJsb.optString("transferRate");

					type = transferJsb.optString("type");
					remark = transferJsb.optString("remark");
					countList = dataJsb.optString("countList");

					// Any other code keeps the empty typeName.
					if (type.equals("1")) {
						typeName = "到期还本付息";
					} else if (type.equals("2")) {
						typeName = "按天付息，到期还本";
					}
					JSONArray fileJsonArray = dataJsb.optJSONArray("fileList");
					// A missing fileList throws here; the catch prints it and keeps the fields set
					// so far.
					for (int j = 0; j < fileJsonArray.length(); j++) {
						JSONObject jb = fileJsonArray.optJSONObject(j);
						FileItemBean fileItemBean = new FileItemBean();
						fileItemBean.fileName = jb.optString("showName");
						fileItemBean.url = jb.optString("url");
						fileItemBeans.add(fileItemBean);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Parses yyyy-MM-dd HH:mm:ss in the device's default time zone to epoch milliseconds; on a
	 * ParseException it prints the error and returns 0.
	 */
	@SuppressLint("SimpleDateFormat")
	private Long getTimeLong(String timeStr) {
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		long time = 0;
		try {
			time = simpleDateFormat.parse(timeStr).getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return time;
	}
}
