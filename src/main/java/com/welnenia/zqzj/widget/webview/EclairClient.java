/*
 * A final GapClient subclass whose constructor only passes the context to its parent.
 */
package com.welnenia.zqzj.widget.webview;

import android.content.Context;

public final class EclairClient extends GapClient {
	private String TAG = "QDReader";
	/**
	 * The product is 104,857,600 bytes (100 MiB), which fits in int range before widening to long.
	 */
	private long MAX_QUOTA = 100 * 1024 * 1024;

	public EclairClient(Context ctx) {
		super(ctx);
	}
}
