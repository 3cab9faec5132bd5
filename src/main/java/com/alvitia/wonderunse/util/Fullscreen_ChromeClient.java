/*
 * Puts a page's full-screen view over the whole activity window and removes it when the WebView
 * asks, holding at most one such view at a time.
 */
package com.alvitia.wonderunse.util;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.widget.FrameLayout;

// 페이지의 전체 화면 동영상을 액티비티 위에 띄우고, 끝나면 걷어낸다.
public class Fullscreen_ChromeClient extends WebChromeClient {
    Activity activity;
    View customView;
    CustomViewCallback customViewCallback;

    public Fullscreen_ChromeClient(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        // A second request while one view is shown is refused by reporting the new view hidden at
        // once.
        if (customView != null) {
            callback.onCustomViewHidden();
            return;
        }
        customView = view;
        customViewCallback = callback;
        ((FrameLayout) activity.getWindow().getDecorView()).addView(view,
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void onHideCustomView() {
        if (customView == null) return;
        ((FrameLayout) activity.getWindow().getDecorView()).removeView(customView);
        customView = null;
        // Calling the stored callback after removal tells the WebView to take its content back.
        customViewCallback.onCustomViewHidden();
    }
}
