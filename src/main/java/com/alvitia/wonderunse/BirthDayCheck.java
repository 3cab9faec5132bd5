/*
 * Checks the user's birth details with the server through a web view and records the outcome in
 * the shared AppConfig. onCreate reads birth date, time, sex, name and marital flag from the
 * launching intent. It refreshes the device id from the local database, encrypts and escapes the
 * device id and name, and loads a server URL carrying all of them. The page answers by calling
 * AndroidBridge.sendMessage, which stores the result on the main thread and closes the screen. A
 * 20-second timer started in onCreate shows a timeout dialog unless the shared flag has been
 * cleared by a reply or a back press.
 */
package com.alvitia.wonderunse;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.alvitia.wonderunse.util.EscapeUnescape;
import com.alvitia.wonderunse.util.StringEncrypter;

public class BirthDayCheck extends AppCompatActivity {
    WebView webviewDbConn;
    /**
     * Stays true until a server reply arrives or the user presses back; the delayed timeout only
     * shows its dialog while it is still true.
     */
    boolean flag = true;
    /**
     * Main-looper handler, so bridge callbacks, which arrive on a WebView background thread, touch
     * dialogs and config on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /* Load Config */
    AppConfig aconfig;

    private final String TAG = BirthDayCheck.class.getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.loading_circle_webview);

        aconfig = AppConfig.getInstance();
        webviewDbConn = findViewById(R.id.webviewDbCon);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        String loading_string = "생년월일을 확인 중 입니다.\n잠시만 기다려주세요.";
        ((TextView) findViewById(R.id.loading_str)).setText(loading_string);

        Intent intent = getIntent();
        String birthDate = intent.getStringExtra("birthDate");
        String birthTime = intent.getStringExtra("birthTime");
        String userSex = intent.getStringExtra("userSex");
        String userName = intent.getStringExtra("userName");
        String userMarriedInt = intent.getStringExtra("userMarriedInt");

        // Loads the device id into AppConfig before it is read below; the handler is closed right
        // after.
        SQL_DBHandler dbHandler = SQL_DBHandler.open(this);
        aconfig.setUserInfoDeviceId(dbHandler);
        dbHandler.close();


        String userKey = aconfig.getUserInfoDeviceId();
        // Each value is encrypted and then escaped so the ciphertext can go in the query string.
        // If a step throws, later values keep their plain form: a failure on the name leaves
        // userName plain while userKey is already escaped.
        try {
            StringEncrypter encrypter = new StringEncrypter(aconfig.getConKey(), aconfig.getConIV());
            EscapeUnescape eu = new EscapeUnescape();
            String encrypted;

            encrypted = encrypter.encrypt(userKey);
            userKey = eu.escape(encrypted);

            encrypted = encrypter.encrypt(userName);
            userName = eu.escape(encrypted);
        } catch (Exception e) {
            e.printStackTrace();
        }



        // JavaScript and the bridge are enabled before loadUrl so the page can call sendMessage.
        webviewDbConn.getSettings().setJavaScriptEnabled(true);
        webviewDbConn.addJavascriptInterface(new AndroidBridge(), "AndroidBridge");
        // Only userKey and userName are encrypted; the date, time, sex, marital flag and regid are
        // appended exactly as received.
        String url = "http://" + aconfig.getServerUrl(0) + aconfig.getServerUrl(4) + "?userMarriedInt="+userMarriedInt+"&date=" + birthDate + "&birthTime=" + birthTime + "&userSex=" + userSex + "&user_key=" +userKey+ "&regid=" +aconfig.getRegId()+ "&userName2=" + userName;

        Log.d("#@#", url);
        webviewDbConn.loadUrl(url);

        webviewDbConn.setWebViewClient(new CustomWebViewClient());
        webviewDbConn.getSettings().setDefaultTextEncodingName("UTF-8");
        webviewDbConn.setWebChromeClient(new GuideWebChromeClient());

        // Starts the 20-second timeout right after the request is sent.
        try {
            delayFinish();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private class AndroidBridge {
        @JavascriptInterface
        public void sendMessage(final String arg, final int daejungsu, final String solarDate, final String lunarDate, final String recomCode) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (arg.equals("1")) {
                        aconfig.setBirthChk(true);

                        aconfig.setDaejungsu(daejungsu);
                        aconfig.setBirthDate(solarDate, lunarDate);

                        // A recomCode of "0" means no recommender. Any other value is written
                        // through AppConfig SQL statement 7, with the code in the second slot of
                        // the parameter array.
                        if(!"0".equals(recomCode)) {
                            //Record the recommender
                            SQL_DBHandler dbHandler = SQL_DBHandler.open(BirthDayCheck.this);
                            dbHandler.cmdExecDB(aconfig.getSql(new String[]{"", recomCode, "", ""}, 7));
                            dbHandler.close();
                        }

                        finish();
                    } else {
                        // On failure the check flag is cleared, and the screen only closes once
                        // the user dismisses the message.
                        aconfig.setBirthChk(false);
                        AlertDialog.Builder alert_confirm = new AlertDialog.Builder(BirthDayCheck.this);
                        alert_confirm.setMessage(R.string.message12);
                        alert_confirm.setPositiveButton(R.string.button1, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dlg, int whichButton) {
                                finish();
                            }
                        });

                        alert_confirm.show();
                    }
                    // Cleared in both branches so the pending timeout no longer shows its dialog.
                    flag = false;
                }
            });
        }

    }

    /**
     * Replaces the web view's default alert and confirm boxes with app dialogs. Each method
     * returns true and resolves the JsResult later, from the button the user presses.
     */
    private class GuideWebChromeClient extends WebChromeClient
    {
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result)
        {
            new AlertDialog.Builder(view.getContext()).setTitle(R.string.title1).setMessage(message).setPositiveButton(android.R.string.ok, new AlertDialog.OnClickListener() {
                public void onClick(DialogInterface dialog, int which)
                {
                    result.confirm();
                }
            }).setCancelable(true).create().show();

            return true;
        }

        public boolean onJsConfirm(WebView view, String url, String message, final JsResult result)
        {
            new AlertDialog.Builder(view.getContext()).setTitle(R.string.title6).setMessage(message).setPositiveButton(android.R.string.ok, new AlertDialog.OnClickListener() {
                public void onClick(DialogInterface dialog, int which)
                {
                    result.confirm();
                }
            }).setNegativeButton(android.R.string.cancel,
                    new AlertDialog.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which)
                        {
                            result.cancel();
                        }
                    }).create().show();

            return true;
        }
    }

    /**
     * Only logs visited-history updates; the other callbacks just call the default behavior.
     */
    private class CustomWebViewClient extends WebViewClient {
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);

        }

        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
        }

        @Override
        public void doUpdateVisitedHistory (WebView view, String url, boolean isReload) {
            Log.i("WebView","History: "+url);
            super.doUpdateVisitedHistory(view, url, isReload);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }
    }

    /**
     * Posts one empty message after 20000 ms. If flag is still true when it arrives, no reply has
     * come, so a timeout message is shown and confirming it finishes the activity.
     */
    private void delayFinish() {
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (flag) {
                    AlertDialog.Builder alert_confirm = new AlertDialog.Builder(BirthDayCheck.this);
                    alert_confirm.setTitle(R.string.title1);
                    alert_confirm.setMessage(R.string.message35);
                    alert_confirm.setPositiveButton(R.string.button1, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dlg, int whichButton) {
                            finish();
                        }
                    });

                    alert_confirm.show();
                }
            }
        };
        handler.sendEmptyMessageDelayed(0, 20000);
    }

    @Override
    public void onBackPressed() {
        // Clearing the flag first keeps the timeout dialog from appearing after the user leaves.
        flag = false;
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }
}
