/*
 * Tracks the single float view laid over the activity's content. Showing builds a new view and
 * adds it to the activity; the red dot, visibility and removal calls act on that view and do
 * nothing when none is shown. Api hides the view on pause, shows it on resume and removes it on
 * destroy.
 */
package com.valrovan.official.logic;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.valrovan.official.jsbridge.filechoose.ChooseFileManager;
import com.valrovan.official.view.OverseaFloatView;
import com.valrovan.sdk.js.FusionSdkJsApiAdapter;

/**
 * Holds the one float ball shown on the game's activity.
 */
public class OverseaFloatManager {

    private static OverseaFloatManager sInstance;
    private OverseaFloatView mFloatView;

    public static synchronized OverseaFloatManager getInstance() {
        if (sInstance == null) {
            sInstance = new OverseaFloatManager();
        }
        return sInstance;
    }

    public void showOverseaFloatView(Activity activity, String url, FusionSdkJsApiAdapter adapter, ChooseFileManager chooseFileManager) {
        // Removing first keeps at most one ball on screen when show is called again.
        remove();
        mFloatView = new OverseaFloatView(activity, url, adapter, chooseFileManager);
        // addContentView lays the view over the existing content, and the gravity pins it to the
        // start edge, halfway down.
        activity.addContentView(mFloatView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.START | Gravity.CENTER_VERTICAL));
    }

    public void showRedDot(boolean isShow) {
        if (mFloatView != null) {
            mFloatView.showRedDot(isShow);
        }
    }

    public void setVisible(boolean visible) {
        if (mFloatView != null) {
            mFloatView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public void remove() {
        // A view that is already detached has no parent, so only the reference is dropped.
        if (mFloatView != null && mFloatView.getParent() != null) {
            ((ViewGroup) mFloatView.getParent()).removeView(mFloatView);
        }
        mFloatView = null;
    }
}
