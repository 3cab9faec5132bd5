/*
 * Shows an agreement page in a web view and lets the user close it or submit it. onCreate connects
 * the view's chrome and page clients to the progress bar and exposes an AndroidBridge object to
 * page scripts. It then loads a server URL whose user_key parameter is the device id, encrypted
 * with the config's key and IV and then escaped. The OK button does not submit anything natively;
 * it runs the page's own sendit() script.
 */
package com.alvitia.wonderunse;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import com.alvitia.wonderunse.util.CustomeWebChromeClient;
import com.alvitia.wonderunse.util.CustomeWebView;
import com.alvitia.wonderunse.util.CustomeWebViewClient;
import com.alvitia.wonderunse.util.EscapeUnescape;
import com.alvitia.wonderunse.util.StringEncrypter;

public class AgreementUserAdd extends AppCompatActivity implements View.OnClickListener {
    AppConfig aconfig;
    ProgressBar progressBar;
    WebView mWeb;
    Button button1, button2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.popup_agreement);

        aconfig = AppConfig.getInstance();

        progressBar = findViewById(R.id.agree_pb1);
        WebView webView = findViewById(R.id.agree_wv_webview1);
        webView.setWebChromeClient(new CustomeWebChromeClient(AgreementUserAdd.this, AgreementUserAdd.this, progressBar));
        webView.setWebViewClient(new CustomeWebViewClient(AgreementUserAdd.this, AgreementUserAdd.this, progressBar));

        CustomeWebView customeWebView = new CustomeWebView();
        customeWebView.setWebView(webView);

        mWeb = customeWebView.getWebView();
        // The bridge is registered before loadUrl so page scripts can reach it as AndroidBridge
        // from the first load.
        mWeb.addJavascriptInterface(new AndroidBridge(mWeb, AgreementUserAdd.this, AgreementUserAdd.this, null), "AndroidBridge");

        String url_str = "http://" + aconfig.getServerUrl(0) + aconfig.getServerUrl(6) + "?mode=99";

        // If encryption or escaping throws, the trace is printed and the URL is loaded without any
        // user_key parameter, because the append only runs after both steps succeed.
        try {
            EscapeUnescape eu = new EscapeUnescape();
            StringEncrypter encrypter = new StringEncrypter(aconfig.getConKey(), aconfig.getConIV());
            String encrypted = encrypter.encrypt(aconfig.getUserInfoDeviceId());
            encrypted = eu.escape(encrypted);
            url_str += "&user_key=" + encrypted;
        } catch (Exception e) {
            e.printStackTrace();
        }

        mWeb.loadUrl(url_str);

        button1 = findViewById(R.id.agree_close);
        button1.setOnClickListener(this);

        button2 = findViewById(R.id.agree_ok);
        button2.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch( view.getId()) {
            case R.id.agree_close:
                finish();
                break;

            case R.id.agree_ok:
                // Submission is left to the loaded page; this only calls its sendit() function.
                mWeb.loadUrl("javascript:sendit()");
                break;
        }
    }
    @Override
    protected void onResume() {
        super.onResume();

    }
}
