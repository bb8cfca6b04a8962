package com.welnenia.zqzj.widget.webview;

import android.app.Activity;
import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.net.MalformedURLException;
import java.net.URL;

public  class GapViewClient extends WebViewClient {
    public Activity ctx;
    public boolean isNoImage = false;
    public CallBack callBack;

    public GapViewClient(Activity ctx) {
        this.ctx = ctx;
    }

    /**
     * Give the host application a chance to take over the control when a new url.<br>
     * is about to be loaded in the current WebView.
     *
     * @param view The WebView that is initiating the callback.
     * @param url The url to be loaded.
     * @return true to override, false for default behavior
     */
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (callBack != null) {
            callBack.overrideUrlLoadingCallBack(url);
        } else {
            view.loadUrl(url);
        }
        // Always returns true, so the WebView never navigates by itself: with a callback set, the
        // URL is only handed over, not loaded here.
        return true;
    }
    
    /**
     * Notify the host application that a page has finished loading.
     *
     * @param view The webview initiating the callback.
     * @param url The url of the page.
     */
    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        try {
            URL url1 = new URL(url);
            String file = url1.getFile();
            if(file.toLowerCase().startsWith("/oaloginjump.aspx"))
                ;
            StringBuffer stringBuffer = new StringBuffer();
            // Produces, for example, "javascript:ShowModeButton(true);" when isNoImage is set.
            stringBuffer.append("javascript:ShowModeButton(").append(isNoImage ? "true" : "false").append(");");
            view.loadUrl(stringBuffer.toString());
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        if (callBack != null) {
            callBack.pageFinshedCallBack(url);
        }
    }
    
    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
    }
    
    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        // Skipping the error page itself avoids an endless reload loop when that page also fails.
        if (!failingUrl.equalsIgnoreCase("file:///android_asset/www/ErrorPage.htm"))
            view.loadUrl("file:///android_asset/www/ErrorPage.htm");
    }
    
    @Override
    public void onLoadResource(final WebView view, final String url) {
        super.onLoadResource(view, url);
    }
    
    public interface CallBack {
        public void overrideUrlLoadingCallBack(String url);
        public void pageFinshedCallBack(String url);
    }
}
