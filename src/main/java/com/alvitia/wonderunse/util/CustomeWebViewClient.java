/*
 * Tracks page loads with either a progress bar or the loading dialog, and routes links: http and
 * https pages stay in the WebView, and every other scheme goes to an Android activity.
 */
package com.alvitia.wonderunse.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.alvitia.wonderunse.CDialog;

/*
 * 페이지를 읽는 동안 진행 막대(또는 로딩 다이얼로그)를 보여 주고,
 * http 페이지는 웹뷰 안에서 열고 다른 스킴(market:, tel:, intent:, mailto: ...)은 안드로이드에 넘긴다.
 */
public class CustomeWebViewClient extends WebViewClient {
    Context context;
    Activity activity;
    ProgressBar progressBar;
    boolean loadingDialog;

    /**
     * Here loadingDialog stays false, so only the bar is toggled.
     */
    public CustomeWebViewClient(Context context, Activity activity, ProgressBar progressBar) {
        this.context = context;
        this.activity = activity;
        this.progressBar = progressBar;
    }

    /**
     * Here progressBar stays null, so CDialog's loading dialog is shown and hidden only when the
     * flag is true.
     */
    public CustomeWebViewClient(Context context, Activity activity, boolean loadingDialog) {
        this.context = context;
        this.activity = activity;
        this.loadingDialog = loadingDialog;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        if (progressBar != null) progressBar.setVisibility(View.VISIBLE);
        if (loadingDialog) CDialog.showLoading(activity, true);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (progressBar != null) progressBar.setVisibility(View.GONE);
        if (loadingDialog) CDialog.hideLoading();
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url.startsWith("http://") || url.startsWith("https://")) {
            return false;
        }
        try {
            // intent: URIs become the intent they describe, and other schemes such as tel: become
            // a VIEW intent. A failed parse or a missing handler is only printed, and true is
            // still returned, so the WebView never loads these URLs.
            Intent intent = url.startsWith("intent:") ? Intent.parseUri(url, Intent.URI_INTENT_SCHEME) : new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }
}
