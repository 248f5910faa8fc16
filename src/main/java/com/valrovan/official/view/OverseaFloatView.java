/*
 * Draws the float ball with a red dot at its top end corner. A tap opens the float page in a new
 * dialog holding a JavaScript-enabled WebView, which exposes the adapter to the page and sends
 * file inputs and alerts to chooseFileManager. Every tap builds a fresh WebView and dialog.
 */
package com.valrovan.official.view;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.valrovan.official.jsbridge.filechoose.ChooseFileManager;
import com.valrovan.official.jsbridge.filechoose.ReWebChromeClient;
import com.valrovan.sdk.R;
import com.valrovan.sdk.js.FusionSdkJsApiAdapter;

/**
 * The float ball with its red dot; a tap opens the float page.
 */
public class OverseaFloatView extends FrameLayout {

    /**
     * The name under which the float page reaches the adapter.
     */
    public static final String JS_INTERFACE = "FusionSdkJsApi";
    private final ImageView mRedDot;

    public OverseaFloatView(final Activity activity, final String url, final FusionSdkJsApiAdapter adapter, final ChooseFileManager chooseFileManager) {
        super(activity);
        ImageView ball = new ImageView(activity);
        ball.setImageResource(R.drawable.ln_float_ball);
        // The ball is added first so that the dot, added after it, draws on top.
        addView(ball);
        mRedDot = new ImageView(activity);
        mRedDot.setImageResource(R.drawable.ln_red_dot);
        // The dot stays hidden until showRedDot(true).
        mRedDot.setVisibility(GONE);
        addView(mRedDot, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showWebView(activity, url, adapter, chooseFileManager);
            }
        });
    }

    public void showRedDot(boolean isShow) {
        mRedDot.setVisibility(isShow ? VISIBLE : GONE);
    }

    public static void showWebView(Activity activity, String url, FusionSdkJsApiAdapter adapter, ChooseFileManager chooseFileManager) {
        WebView webView = new WebView(activity);
        webView.getSettings().setJavaScriptEnabled(true);
        // The page can then call the adapter's JavaScript-annotated methods through the object
        // named by JS_INTERFACE.
        webView.addJavascriptInterface(adapter, JS_INTERFACE);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // a browser.
        webView.setWebViewClient(new WebViewClient());
        // Passing chooseFileManager here means it must implement ReWebChromeClient's callback
        // interface.
        webView.setWebChromeClient(new ReWebChromeClient(chooseFileManager));
        webView.loadUrl(url);
        Dialog dialog = new Dialog(activity);
        // The WebView fills the dialog, and the url load started above continues while the dialog
        // shows.
        dialog.setContentView(webView);
        dialog.show();
    }
}
