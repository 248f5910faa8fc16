/*
 * Sends a WebView's chrome events to one callback object. File inputs from both older and newer
 * WebViews, and JavaScript alerts, all reach that one handler, which can then run the whole
 * picking flow.
 */
package com.valrovan.official.jsbridge.filechoose;

import android.net.Uri;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Hands a page's file inputs and alerts to its callback.
 */
public class ReWebChromeClient extends WebChromeClient {

    private final WebChromeClientCallBack mCallBack;

    public ReWebChromeClient(WebChromeClientCallBack callBack) {
        mCallBack = callBack;
    }

    /**
     * Called by WebViews before Android 5.
     */
    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
        // Not an override: only the callback and accept type reach the handler, and capture is
        // dropped.
        mCallBack.openFileChooserCallBack(uploadMsg, acceptType);
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        // The handler's boolean is returned as is. Returning true means the handler has taken
        // filePathCallback and must later call onReceiveValue, even with null, or the page's file
        // input keeps waiting.
        return mCallBack.openFileChooserCallBackAndroid5(webView, filePathCallback, fileChooserParams);
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        mCallBack.onJsAlert(message);
        // The handler is told first, then the default handling still runs, so the page also gets
        // the WebView's usual alert behaviour.
        return super.onJsAlert(view, url, message, result);
    }

    public interface WebChromeClientCallBack {
        void openFileChooserCallBack(ValueCallback<Uri> uploadMsg, String acceptType);

        boolean openFileChooserCallBackAndroid5(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams);

        void onJsAlert(String message);
    }
}
