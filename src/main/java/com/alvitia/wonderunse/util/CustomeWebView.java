/*
 * Sets up a WebView for the app's pages with JavaScript, DOM storage, script-opened windows and
 * UTF-8 default text, and keeps it for getWebView.
 */
package com.alvitia.wonderunse.util;

import android.webkit.WebSettings;
import android.webkit.WebView;

// 앱의 페이지를 보여줄 웹뷰 설정
public class CustomeWebView {
    private WebView webView;

    public void setWebView(WebView webView) {
        this.webView = webView;
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setDefaultTextEncodingName("UTF-8");
    }

    public WebView getWebView() {
        return webView;
    }
}
