/*
 * Keeps one shared loading dialog that holds a spinner. showLoading creates it on the first call
 * and shows it; hideLoading dismisses it and drops the reference, so the next show builds a fresh
 * one.
 */
package com.alvitia.wonderunse;

import android.app.Dialog;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.ProgressBar;

public class CDialog {
    private static Dialog m_loadingDialog = null;

    public static void showLoading(Context context, Boolean cancelable) {
        // When a dialog already exists, its original context and cancelable setting are kept and
        // the new arguments are ignored.
        if (m_loadingDialog == null) { // 새롭게 시작
            m_loadingDialog = new Dialog(context, R.style.TransDialog); // 여기서 스타일을 등록 (색학은 투명으로)
            ProgressBar pb = new ProgressBar(context);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            m_loadingDialog.addContentView(pb, params);
            m_loadingDialog.setCancelable(cancelable);
        }
        m_loadingDialog.show();
    }

    public static Dialog getDialog() {
        return m_loadingDialog;
    }

    public static void hideLoading() {
        if (m_loadingDialog != null) {
            m_loadingDialog.dismiss();
            m_loadingDialog = null;
        }
    }

}
