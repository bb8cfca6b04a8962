/*
 * Parses a login reply and saves its token, user id, phone and verify value in shared storage,
 * where BaseActivity.isLogin reads the token.
 */
package com.welnenia.zqzj.model;

import com.welnenia.zqzj.component.sqlite.SharedDataManager;

import org.json.JSONObject;

public class UserBean extends BaseParamerBean {
	
	public String userToken = "";
	public String userId;
	public String phone;
	public String verify;
	public String userName;
	public String mobile;
	
	public UserBean(JSONObject jsb) {
		try {
			JSONObject dataJsb = jsb.optJSONObject("data");
			JSONObject resultJsb = dataJsb.optJSONObject("result");
			JSONObject objJsonObject = resultJsb.optJSONObject("obj");
			userToken = dataJsb.optString("token");
			userId = objJsonObject.optString("id");
			phone = objJsonObject.optString("phone");
			verify = objJsonObject.optString("verify");
			
			SharedDataManager.getIntence().saveValue("userToken", userToken);
			SharedDataManager.getIntence().saveValue("userId", userId);
			SharedDataManager.getIntence().saveValue("phone", phone);
			SharedDataManager.getIntence().saveValue("verify", verify);
		} catch (Exception e) {
			// All lookups come before the saves, so a missing data, result or obj object throws
			// before anything is stored, and the token field resets to empty.
			userToken = "";
		}
	}
}
