package com.welnenia.zqzj.widget.webview;

import android.content.Context;
import android.webkit.JavascriptInterface;

public class DRPlugin{
	
	private Context mContext;
	
	public DRPlugin(Context context){
		this.mContext = context;
	}
	
	/**
	 * The annotation makes this method callable from page JavaScript on Android 4.2 and later.
	 */
	@JavascriptInterface
	public void showShareDialog( String title, String content, String iconUrl, String url ){
		// Sharing is not implemented; calls from JavaScript are ignored.
	}
}
