/*
 * Parses a user profile reply into name, phone, card id, a sex label and image URLs; a missing
 * data object throws, and the exception is printed.
 */
package com.welnenia.zqzj.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class UserZiLiaoBean extends DRBaseBean{

	private static final long serialVersionUID = 1L;
	public String type;
	public String name;
	public String cardId;
	public String sex;
	public String mobile;
	public List<String> imgUrls = new ArrayList<String>();
	
	public UserZiLiaoBean(JSONObject jsb) {
		try {
			if(jsb != null){
				JSONObject dataJsb = jsb.optJSONObject("data");
				name = dataJsb.optString("cusName");
				type = dataJsb.optString("sex");
				// Any code other than "1", empty included, gives the second label.
				if(type.equals("1")){
					sex = "男";
				}else {
					sex = "女";
				}
				mobile = dataJsb.optString("phone");
				cardId = dataJsb.optString("cardId");
				String path = dataJsb.optString("paths");
				// The paths text is comma-separated: "a,b" adds two URLs, and an empty text leaves
				// the list empty.
				if(!path.equals("")){
					String[] paths = path.split(",");
					for(int i = 0; i < paths.length; i++){
						imgUrls.add(paths[i]);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}
