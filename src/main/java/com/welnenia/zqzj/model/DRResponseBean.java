package com.welnenia.zqzj.model;

import android.graphics.Bitmap;

import org.json.JSONObject;

/**
 * One server reply: the body text as received and, when the body is a JSON object, that object.
 * Image loads use the same bean to carry the bitmap and the URL it was loaded from.
 */
public class DRResponseBean extends DRBaseBean {
	private static final long serialVersionUID = 1L;

	/**
	 * The body as received; "" when there is none, never null.
	 */
	private String data = "";
	/**
	 * Parsed from data on first use. JSONObject and Bitmap are not Serializable, so they are left
	 * out when the bean travels in an Intent, and the JSON is parsed again from data on the other
	 * side.
	 */
	private transient JSONObject json;
	private transient boolean parsed;
	private transient Bitmap mBitmap;
	private String mBitmapUrl;

	public DRResponseBean() {
	}

	/**
	 * Built on OkHttp's thread from the reply body. A body that is not a JSON object gives a null
	 * getJson(), while getData() still returns the text.
	 */
	public DRResponseBean(String body) {
		if (body != null) {
			data = body;
		}
		parseJson();
	}

	private void parseJson() {
		parsed = true;
		json = null;
		String text = data.trim();
		if (text.startsWith("{")) {
			try {
				json = new JSONObject(text);
			} catch (Exception e) {
				json = null;
			}
		}
	}

	public JSONObject getJson() {
		if (!parsed) {
			parseJson();
		}
		return json;
	}

	public String getData() {
		return data;
	}

	public Bitmap getBitmap() {
		return mBitmap;
	}

	public void setmBitmap(Bitmap bitmap) {
		this.mBitmap = bitmap;
	}

	public String getBitmapUrl() {
		return mBitmapUrl;
	}

	public void setmBitmapUrl(String bitmapUrl) {
		this.mBitmapUrl = bitmapUrl;
	}
}
