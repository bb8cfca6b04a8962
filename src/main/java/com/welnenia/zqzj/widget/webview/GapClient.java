package com.welnenia.zqzj.widget.webview;

import android.content.Context;
import android.webkit.WebChromeClient;

/**
 * The app's WebChromeClient base; the screen hosting the WebView extends it for its own
 * callbacks.
 */
public class GapClient extends WebChromeClient {
	protected Context ctx;

	public GapClient(Context ctx) {
		this.ctx = ctx;
	}
}
