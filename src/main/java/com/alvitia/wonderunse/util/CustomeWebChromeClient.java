/*
 * Bridges a web view's page events to the native screen: loading progress from 0 to 100 drives the
 * given progress bar, and JavaScript alert and confirm calls become native dialogs.
 */
package com.alvitia.wonderunse.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;

import com.alvitia.wonderunse.R;

// 읽는 정도를 진행 막대에 보여 주고, 페이지의 alert/confirm 을 다이얼로그로 띄운다.
public class CustomeWebChromeClient extends WebChromeClient {
    Context context;
    Activity activity;
    ProgressBar progressBar;

    public CustomeWebChromeClient(Context context, Activity activity, ProgressBar progressBar) {
        this.context = context;
        this.activity = activity;
        this.progressBar = progressBar;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        progressBar.setProgress(newProgress);
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
        // Returning true tells the web view that this client handles the alert. The page stays
        // blocked until result.confirm is called, and the dialog is not cancelable, so the only
        // way out is the button that calls it.
        new AlertDialog.Builder(activity).setTitle(R.string.title1).setMessage(message)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        result.confirm();
                    }
                }).setCancelable(false).show();
        return true;
    }

    @Override
    public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
        // Follows the same pattern as the alert: OK confirms and Cancel cancels, giving the page
        // true or false. Because the dialog is not cancelable, closing it always goes through one
        // of those two buttons.
        new AlertDialog.Builder(activity).setTitle(R.string.title6).setMessage(message)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        result.confirm();
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        result.cancel();
                    }
                }).setCancelable(false).show();
        return true;
    }
}
