package com.welnenia.zqzj.widget.webview;

import android.webkit.JavascriptInterface;

public class QidianPlugin {
	
	private static final int HANDLER_DOWNLOADCOVER_COMPLETE = 0x0001;
	private String ticket;
	
	/**
	 * The annotation lets page JavaScript call this once the object is added to a WebView.
	 */
	@JavascriptInterface
	public void showShareDialog( String title, String content, String iconUrl, String url ) {
		// Sharing is not implemented; calls from JavaScript are ignored.
	}
}
