/*
 * Shows a splash screen with a frame animation, then after one second runs a background request
 * and opens WonderUnseMain with values taken from the reply. On an IO thread, the request URL is
 * built from the device model, market number, app version, an encrypted and escaped device id, and
 * the reg id. The reply is read as text, and for market number 2 a store version is appended to
 * it. Back on the main thread, the reply is split on "<>" to update AppConfig and the database and
 * to fill the extras for the main screen. Pressing back cancels the pending or running task, and
 * onDestroy deletes cached files.
 */
package com.alvitia.wonderunse;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Window;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.alvitia.wonderunse.util.EscapeUnescape;
import com.alvitia.wonderunse.util.MarketVersionChecker;
import com.alvitia.wonderunse.util.StringEncrypter;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;

public class WonderUnseIntro extends AppCompatActivity {

    private final String TAG = WonderUnseIntro.class.getSimpleName();
    /**
     * Kept as a field so that onBackPressed can remove the delayed introRunnable before it fires.
     */
    Handler mainHandler;
    /**
     * Holds the subscription from exeBackground_Task1, so back press can dispose it and stop the
     * success handler from opening the main screen.
     */
    Disposable introTask;

    /**
     * Request code checked in onActivityResult: a RESULT_OK reply reruns the background task, and
     * any other result finishes the splash.
     */
    final private int USER_ADD_OK = 1;
    final private int REQUEST_PERMISSION = 2;

    Context mContext;

    AppConfig appConfig;

    /**
     * Passed through to the main screen unchanged, unless a deep-link url is present; then it is
     * replaced by "8000".
     */
    String inputNum;
    /**
     * Never null once onCreate returns, because every failure path sets it to "", so the later
     * goUrl.equals call is sound.
     */
    String goUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.splash);

        appConfig = AppConfig.getInstance();

        mContext = getApplicationContext();

        Intent intent = getIntent();

        inputNum = intent.getStringExtra("inputNum");

        // getData() is null when the activity starts without a URI; the resulting exception is
        // caught and leaves goUrl empty.
        try {
            String result = intent.getData().getQueryParameter("url");
            if (result != null)
                goUrl = result;
            else
                goUrl = "";

            Log.d("#@#", "gourl" + goUrl);
        } catch (Exception e) {
            goUrl = "";
        }

        try {
            // If intro_img does not hold an AnimationDrawable, the cast throws; the exception is
            // only logged, so the delayed task is still scheduled.
            ImageView iv = (ImageView) findViewById(R.id.intro_img);
            final AnimationDrawable frameAnimation = (AnimationDrawable) iv.getDrawable();
            // Starting from a posted Runnable runs once the view is attached to its window, where
            // a direct start() in onCreate may not animate.
            iv.post(new Runnable() {
                @Override
                public void run() {
                    frameAnimation.start();
                }
            });
        }catch (Exception e){
            Log.e("#@#", e.getMessage());
        }
        mainHandler = new Handler(Looper.getMainLooper());
        // The one-second delay keeps the splash visible before the network work begins.
        mainHandler.postDelayed(introRunnable, 1000);
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == USER_ADD_OK) {
            if (resultCode == RESULT_OK) {
                exeBackground_Task1();
            } else {
                finish();
            }
        }
    }

    Runnable introRunnable = new Runnable() {
        @Override
        public void run() {
            exeBackground_Task1();
        }
    };

    public void onBackPressed() {
        super.onBackPressed();

        // Cancels the pending intro task, or the running one, if there is one.
        if (mainHandler != null) {
            mainHandler.removeCallbacks(introRunnable);
        }
        if (introTask != null) {
            // Disposing stops the chain, so the success handler never calls startActivity after
            // the user has left.
            introTask.dispose();
        }
    }

    /*
        background task
     */
    private void exeBackground_Task1() {
        // The callable runs on an IO thread, and its string result is delivered to doOnSuccess on
        // the main thread.
        introTask = Single.fromCallable(new Callable<String>() {
            @Override
            public String call() throws Exception {

                // The database is opened only so AppConfig can load the device id, and it is
                // closed straight after.
                SQL_DBHandler dbHandler = SQL_DBHandler.open(WonderUnseIntro.this);

                appConfig.setUserInfoDeviceId(dbHandler);
                dbHandler.close();

                String userInfoDeviceId = appConfig.getUserInfoDeviceId();

                // Stays empty if the package lookup fails, and the URL is then sent with
                // "version=" and no value.
                String version = "";
                try{
                    version = WonderUnseIntro.this.getPackageManager()
                            .getPackageInfo(WonderUnseIntro.this.getApplicationInfo().packageName, 0).versionName;
                }catch (PackageManager.NameNotFoundException e){
                    e.printStackTrace();
                }

                String url_opt = "http://" + appConfig.getServerUrl(0) + appConfig.getServerUrl(6) + "?mode=1&d_model=" + android.os.Build.MODEL + "&market_num=" + appConfig.getMarketNum() + "&version=" + version;

                // If encryption or escaping throws, the request still goes out, but without the
                // user_key and regid parameters.
                try{
                    StringEncrypter enc = new StringEncrypter(appConfig.getConKey(), appConfig.getConIV());
                    String enc_user = enc.encrypt(userInfoDeviceId);

                    EscapeUnescape esc = new EscapeUnescape();
                    enc_user = esc.escape(enc_user);

                    url_opt += "&user_key=" + enc_user + "&regid=" + appConfig.getRegId();
                }catch (Exception e){
                    e.printStackTrace();
                }

                // Stays "" on any connection or read failure, and the success handler treats that
                // as a reply with nothing to apply.
                String resultVal = "";

                try {
                    URL url = new URL(url_opt);

                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();

                    try {
                        BufferedInputStream inputStream = new BufferedInputStream(conn.getInputStream());
                        // The reply is decoded as EUC-KR and its lines are joined with no
                        // separator, so "a\nb" becomes "ab".
                        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "EUC-KR"));

                        String line = "";

                        while ((line = bufferedReader.readLine()) != null) {
                            resultVal += line;
                        }

                        if (appConfig.getMarketNum() == 2){
                            MarketVersionChecker marketVersionChecker = new MarketVersionChecker();
                            String marketVersion = marketVersionChecker.getMarketVersionFast(WonderUnseIntro.this.getPackageManager()
                                    .getPackageInfo(WonderUnseIntro.this.getPackageName(), 0).packageName);

                            resultVal = resultVal + "<>" + marketVersion;
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        // Runs whether the read succeeds or fails, so the connection is released
                        // either way.
                        conn.disconnect();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return resultVal;
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSuccess(new Consumer<String>() {
                    @Override
                    public void accept(String resultVal) throws Exception {

                                // Defaults sent to the main screen when the reply is empty, too
                                // short, or fails to parse part way.
                                String popup = "0";
                                String needLastVersion = "";
                                String needLastVersionCode = "";
                                String version_update_chk = "";


                        try{
                            // Example: "x<>T<>M<>2<>150" gives result[3]="2", so "T\nM" is
                            // toasted, member-zero is set and SQL 16 runs; result[4]="150" then
                            // updates the points if they differ.
                            String[] result = resultVal.split("<>");

                            SQL_DBHandler dbHandler = SQL_DBHandler.open(WonderUnseIntro.this);

                            // "".split("<>") returns a single empty element, so this check is what
                            // skips all parsing for an empty reply.
                            if (!"".equals(resultVal)) {
                                // The length guard comes first, so a reply with three or fewer
                                // fields never reads result[3].
                                if (result.length > 3 && (result[3].equals("1") || result[3].equals("2"))) {
                                    Toast.makeText(WonderUnseIntro.this, result[1] + "\n" + result[2], Toast.LENGTH_LONG).show();

                                    if (result[3].equals("2")) {
                                        appConfig.setMemberZero(true);
                                        String sqlString = appConfig.getSql(null, 16);
                                        dbHandler.cmdExecDB(sqlString);
                                    }
                                }

                                if(result.length>4) {
                                    if (!"".equals(result[4])) {
                                        if (!"0".equals(result[4])) {
                                            // A non-numeric field throws NumberFormatException,
                                            // which jumps to the outer catch and skips every later
                                            // field; the main screen still opens with the values
                                            // gathered so far.
                                            if (Integer.parseInt(result[4]) != appConfig.getUserPoint()) {
                                                // The new point value goes in slot 3 of the array
                                                // that getSql uses with type 7.
                                                String[] userInfo = {"", "", "", result[4]};

                                                String sqlString = appConfig.getSql(userInfo, 7);
                                                dbHandler.cmdExecDB(sqlString);

                                                appConfig.setUserPoint(Integer.parseInt(result[4]));
                                            }
                                        }
                                    }
                                }

                                // Each optional field from index 5 to 8 overrides its default only
                                // when present and non-empty.
                                if(result.length>5) {
                                    if (!"".equals(result[5])) {
                                        popup = result[5];
                                    }
                                }

                                if(result.length>6) {
                                    if (!"".equals(result[6])) {
                                        needLastVersion = result[6];
                                    }
                                }

                                if(result.length>7) {
                                    if (!"".equals(result[7])) {
                                        needLastVersionCode = result[7];
                                    }
                                }

                                if(result.length>8) {
                                    if (!"".equals(result[8])) {
                                        version_update_chk = result[8];
                                    }
                                }

                                if(result.length>9) {
                                    if (!"".equals(result[9])) {
                                        // Index 9 must parse as an integer, or the outer catch is
                                        // reached.
                                        appConfig.setCouponCount(Integer.parseInt(result[9]));
                                    }
                                }

                                if (appConfig.getMarketNum() == 2) {
                                    // For market 2 this always replaces any index-6 value with the
                                    // appended store version, the last element after splitting.
                                    needLastVersion = result[result.length - 1];
                                }

                            }

                            dbHandler.close();
                        }catch (IllegalStateException e){
                            e.printStackTrace();
                        }catch (Exception e){
                            e.printStackTrace();
                        }

                        // Reached after the try block whatever happened in it, so a failed parse
                        // still leads to the main screen.
                        Intent intent = new Intent(WonderUnseIntro.this, WonderUnseMain.class);

                                // A deep-link URL forces inputNum to "8000" and is forwarded as
                                // go_url.
                                if (!goUrl.equals("")) {
                                    inputNum = "8000";
                                    intent.putExtra("go_url", goUrl);
                                }
                                intent.putExtra("inputNum", inputNum);
                                intent.putExtra("popup", popup);
                                intent.putExtra("needLastVersion", needLastVersion);
                                intent.putExtra("needLastVersionCode", needLastVersionCode);
                                intent.putExtra("version_update_chk", version_update_chk);

                        startActivity(intent);

                        // Finishing removes the splash from the back stack, so pressing back in
                        // the main screen does not return here.
                        finish();

                        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                    }
                })
                .doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {

                    }
                })
                .subscribe();
    }

    /**
     * A null argument means the app cache directory. Subdirectories are visited first and only
     * plain files are deleted, so the folders themselves remain. Any exception stops the loop
     * without a trace.
     */
    private void clearApplicationCache(java.io.File dir) {
        if (dir == null)
            dir = getCacheDir();
        if (dir == null)
            return;

        java.io.File[] children = dir.listFiles();
        try {
            for (int i = 0; i < children.length; i++)
                if (children[i].isDirectory())
                    clearApplicationCache(children[i]);
                else children[i].delete();
        } catch (Exception e) {
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Runs on every destroy, including the one that follows finish() after navigating to the
        // main screen.
        clearApplicationCache(null);
    }
}
