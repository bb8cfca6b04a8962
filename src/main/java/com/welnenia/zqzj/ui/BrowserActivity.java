/*
 * Shows a web page in a WebView, taken from the "Url" extra or a routed default notice page. Links
 * under the routed server load in place, sms: links open the messaging app, and other links and
 * downloads go to the system as view intents. Scripts, DOM storage, database and app cache are
 * enabled, and back walks the page history before closing.
 */
package com.welnenia.zqzj.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.welnenia.zqzj.R;
import com.welnenia.zqzj.component.network.UrlManager;
import com.welnenia.zqzj.widget.webview.DRPlugin;
import com.welnenia.zqzj.widget.webview.GapClient;

import java.util.ArrayList;

@SuppressLint("NewApi")
public class BrowserActivity extends Activity {

	private WebView appView;
	private String Url;
	/**
	 * While this is non-null, later file chooser requests are ignored.
	 */
	public ValueCallback<Uri> mUploadMessage;
	private TextView backTxt;
	private String urlPrex = "https://mapi.alipay.com/gateway.do?";
	/**
	 * Title stack that goBackTitle pops when the page history steps back.
	 */
	private ArrayList<String> titles = new ArrayList<String>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without the extra, the routed default notice page is shown.
		Url = getIntent().getStringExtra("Url");
		if (Url == null)
			Url = UrlManager.route("http://203.0.113.11:9005/about/notice");
		setContentView(R.layout.brower_layout);
		appView = (WebView) findViewById(R.id.webView);
		backTxt = (TextView) findViewById(R.id.backTxt);
		backTxt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		appView.setDownloadListener(new MyWebViewDownLoadListener());
		Log.e("Url", Url);
		appView.setWebChromeClient(new GapClient(this) {

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
			}

			// The other two overloads forward here, so every request opens a chooser for any file
			// type with request code 3, whatever acceptType or capture asked for.
			public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
				if (BrowserActivity.this.mUploadMessage == null) {
					BrowserActivity.this.mUploadMessage = uploadMsg;
					Intent i = new Intent(Intent.ACTION_GET_CONTENT);
					i.setType("*/*");
					startActivityForResult(i, 3);
				}
			}

			public void openFileChooser(ValueCallback<Uri> uploadMsg) {
				openFileChooser(uploadMsg, "");
			}

			public void openFileChooser(ValueCallback<Uri> uploadMsg,
					String acceptType, String capture) {
				openFileChooser(uploadMsg, acceptType);
			}

		});

		appView.setWebViewClient(new WebViewClient() {

			public void onReceivedSslError(WebView view,
					SslErrorHandler handler, 
					SslError error) {
				// Any SSL error cancels the load instead of proceeding.
				handler.cancel();
			}

			// Returning true for every link keeps the WebView from loading links on its own. This
			// method sends sms links to processSMS, loads only links under the routed server root,
			// and hands the rest to a view intent; if that fails, for example when no app can
			// handle it, the failure is ignored.
			public boolean shouldOverrideUrlLoading(WebView view, String Url) {

				// This check ignores case; the server prefix check below does not.
				if (Url.toLowerCase().startsWith("sms:")) {

					processSMS(Url);
				}
				else if (Url.startsWith(UrlManager.route("http://203.0.113.11:9005/"))) {
					loadUrl(view, Url);
				} else {
					try {
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setData(Uri.parse(Url));
						BrowserActivity.this.startActivity(intent);
					} catch (Exception e) {

					}
				}
				return true;
			}

			public void onPageFinished(WebView view, String Url) {
				super.onPageFinished(view, Url);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

		});

		appView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		appView.requestFocusFromTouch();
		// Any failure while configuring or loading is printed, not rethrown.
		try {
			WebSettings settings = appView.getSettings();
			if (settings != null) {
				settings.setJavaScriptEnabled(true);
				settings.setJavaScriptCanOpenWindowsAutomatically(true);
				settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
				settings.setDomStorageEnabled(true);
				settings.setDatabaseEnabled(true);
				settings.setAppCacheEnabled(true);
				settings.setUseWideViewPort(true);
				// Page scripts can call the DRPlugin object's exposed methods under the name
				// DRPlugin.
				appView.addJavascriptInterface(new DRPlugin(this),
						"DRPlugin");
			}

			loadUrl(appView, Url);

		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}

	private void loadUrl(WebView view, String url) {
		view.loadUrl(url);
	}

	/**
	 * Listen for the hardware buttons
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean res = true;

		// If back key
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back steps through the web history, popping a title, and finishes only when no
			// history is left; other keys get default handling.
			if (appView.canGoBack()) {
				goBackTitle();
				appView.goBack();
			} else {
				// 退出
				finish();
			}
		} else {
			// If not back then default other keys
			res = super.onKeyDown(keyCode, event);
		}
		return res;
	}

	/**
	 * Downloads are not fetched in the app: the URL goes to a view intent, and a failure is
	 * printed.
	 */
	private class MyWebViewDownLoadListener implements DownloadListener {
		@Override
		public void onDownloadStart(String url, String userAgent,
				String contentDisposition, String mimetype, long contentLength) {
			try {
				Uri ur = Uri.parse(url);
				Intent i = new Intent(Intent.ACTION_VIEW, ur);
				BrowserActivity.this.startActivity(i);
			} catch (Exception ex) {
				ex.printStackTrace();
			}

		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
	}

	/**
	 * Pops the last title and, if one remains, takes the new last title cut to at most 15
	 * characters.
	 */
	private void goBackTitle() {
		if (titles.size() > 0)
			titles.remove(titles.size() - 1);
		if (titles.size() > 0) {
			String title = titles.get(titles.size() - 1);
			if (title != null && title.length() > 15) {
				title = title.substring(0, 15);
			}
		}
	}

	/**
	 * Opens the SMS app for an sms: link, with the optional message body.
	 */
	private void processSMS(String url) {
		// Example: "sms:123?body=hi" gives number "123" and body "hi". The body is all text after
		// the first "=", so further parameters stay in it. Without "?", everything after "sms:" is
		// the number.
		String phoneNums = null;
		String msgBody = null;
		boolean isSendValid = false;
		if (url != null && url.length() > 0) {
			String tmp = url.trim();
			if (tmp.startsWith("sms:")) {
				isSendValid = true;
				if (tmp.indexOf("?") != -1) {
					phoneNums = tmp.substring(4, tmp.indexOf("?"));
					// A trailing "?" or no "=" leaves the body null.
					if (!tmp.endsWith("?") && tmp.indexOf("=") != -1) {

						msgBody = tmp.substring(tmp.indexOf("=") + 1);
					}
				} else {

					phoneNums = tmp.substring(4);
				}

			}
		}
		if (isSendValid) {
			Uri smsToUri = Uri.parse("smsto:" + phoneNums);
			Intent mIntent = new Intent(Intent.ACTION_SENDTO, smsToUri);
			if (msgBody != null && msgBody.length() > 0) {

				mIntent.putExtra("sms_body", msgBody);
			}
			startActivity(mIntent);
		}

	}
}
