/*
 * Runs the settings screen, covering push and daily-alarm toggles, an alarm-time picker, rows that
 * open sub screens, a version check, point and coupon badges, a banner ad and a rewarded-video ad.
 * onCreate reads the installed version and the stored alarm time into mHour/mMinute. It then
 * starts two background HTTP GETs with RxJava, running them on the io scheduler and delivering
 * their bodies on the main thread. It also builds android_key, the encrypted and escaped device id
 * that sub screens receive as user_key. Rewarded ads follow loadRewardedVideoAd, then a tap on row
 * 10, then showAD, then a reload when the ad closes, and UserRewardCount stores the server's reply
 * codes in userRewardCount. Sub screens are started under GO_HOME, and their RESULT_OK closes this
 * screen too.
 */
package com.alvitia.wonderunse;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.alvitia.wonderunse.util.EscapeUnescape;
import com.alvitia.wonderunse.util.StringEncrypter;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * 설정 화면
 *
 * @see LeftMenuSetting
**/
public class WonderUnseSetting extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemSelectedListener {
    /**
     * Log tag for the database-failure paths in onCreate and updateDb.
     */
    private final String TAG = "GuideUnseSetting";

    /**
     * Request code for every startActivityForResult here; onActivityResult only reacts to results
     * that come back under this code.
     */
    private final int GO_HOME = 2;

    public static boolean isRightExpanded = false;
    /**
     * Static, so it is shared by every instance of this screen; onStop resets it to false.
     */
    private static boolean isLeftExpanded = false;
    private LinearLayout slidingPanel;
    private FrameLayout.LayoutParams slidingPanelParameters;
    private LinearLayout leftMenuPanel;
    private FrameLayout.LayoutParams leftMenuPanelParameters;
    private int panelWidth;

    SQL_DBHandler dbHandler;

    TextView tvSetting1, tvSetting1_1, tvSetting1_2;
    TableRow trSetting1, trSetting1_1, trSetting1_2, trSetting2, trSetting3, trSetting4, trSetting5, trSetting6, trSetting7, trSetting8, trSetting9, trSetting10, trSetting11, trSetting12;
    AppConfig aconfig;
    EscapeUnescape eu;
    WebView wv1;
    LeftMenuSetting lms;
    ImageView ivIconNew1, ivIconNew2;
    Intent intent;

    AlertDialog.Builder builder;
    /**
     * Daily alarm hour and minute. onCreate loads them from today_push_time, the spinner callbacks
     * overwrite them, and the alarm calls and updateDb(2) read them. They stay 0:00 when no row is
     * stored.
     */
    int mHour =0, mMinute=0;
    Spinner spinner_hour, spinner_minute;
    TimePickerDialog tpd;
    View vSetting1_2;
    View ic_leftslidemenu;

    LinearLayout ll_version1, ll_version2;

    /**
     * Device id, first encrypted with StringEncrypter and then escaped, so it can go into a query
     * string. It stays "" if encryption throws, and user_key is then sent empty.
     */
    String android_key = "";

    ImageView iv_version2;
    TextView tv_version2, tv_version4, tv_version5;
    String currentVersion, lastVersion, packageName;

    private RewardedAd rewardedAd;
    /**
     * Raw device id captured at the start of onCreate and posted as user_key by UserRewardCount.
     */
    public String userAndroidKey;
    /**
     * Last reply body from UserRewardCount. The ad callbacks compare it with "0", "1" and "2", and
     * it holds exception text when the request fails.
     */
    public String userRewardCount;

    private AdView mAdView;

    WebView mWeb;
    /**
     * Read by delayStopThread after its delay: while still true, the web view is hidden and a
     * failure toast is shown.
     */
    boolean webFlag = true;
    /**
     * Bound to the main looper so delayStopThread's worker thread can post UI changes back to the
     * main thread.
     */
    final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wonder_unse_setting);

        // Looked up before the other rows because the stored push-time block below writes to it.
        tvSetting1_2 = (TextView) findViewById(R.id.tv_setting1_2);

        aconfig = AppConfig.getInstance();

        // Read before the device-id fallback further down, so if the id is empty here this field
        // stays "" even after AppConfig fills it in.
        userAndroidKey = aconfig.getUserInfoDeviceId();
        // Asks the reward server for this user's status once at startup; the reply lands in
        // userRewardCount.
        UserRewardCount("check");

        /** Header **/
        ImageView btLeft = (ImageView) findViewById(R.id.bt_left);
        btLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        ImageView btRight = (ImageView) findViewById(R.id.bt_right);
        btRight.setImageResource(R.drawable.icon_lnb_top1);
        btRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns RESULT_OK, the same result this screen passes up from its own children
                // in onActivityResult.
                setResult(Activity.RESULT_OK);
                finish();
            }
        });

        /** 버전정보 **/
        iv_version2 = (ImageView)findViewById(R.id.iv_version2);
        tv_version2 = (TextView)findViewById(R.id.tv_version2);
        tv_version4 = (TextView)findViewById(R.id.tv_version4);
        tv_version5 = (TextView)findViewById(R.id.tv_version5);

        ll_version1 = (LinearLayout)findViewById(R.id.ll_version1);
        ll_version2 = (LinearLayout)findViewById(R.id.ll_version2);

        // An empty listener still makes the row clickable, so taps on it are consumed with no
        // action.
        ll_version1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        ll_version2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        //최신 버전 체크
        Single.fromCallable(new Callable<String>() {
            // Builds the version URL from server parts and the market number, then reads the whole
            // body as EUC-KR. Lines are joined without separators, and the second "<>" field is
            // returned; for example, "ok<>1.2.3" yields "1.2.3".
            @Override
            public String call() throws Exception {

                HttpURLConnection conn = null;
                BufferedInputStream buf = null;

                // Reset up front so any failure, including a body with fewer than two fields,
                // returns "" rather than an older value.
                lastVersion = "";
                try {
                    String strUrl = "http://"+aconfig.getServerUrl(0)+aconfig.getServerUrl(6)+"android/version_check_ok.asp?market_num="+aconfig.getMarketNum();

                    URL url = new URL(strUrl);
                    conn = (HttpURLConnection) url.openConnection();
                    try {
                        buf = new BufferedInputStream(conn.getInputStream());
                        BufferedReader bufreader = new BufferedReader(new InputStreamReader(buf, "EUC-KR"));
                        String line = null;
                        String page = "";
                        while ((line = bufreader.readLine()) != null) {
                            page += line;
                        }
                        // 응답은 <>로 구분되며 두번째 값이 버전 문자열
                        String[] datas = page.split("<>");
                        lastVersion = datas[1];
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    } finally {
                        // Runs whether reading succeeded or threw, so the connection is always
                        // released once it was opened.
                        conn.disconnect();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
                return lastVersion;
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSuccess(new Consumer<String>() {
                    @Override
                    public void accept(String sResult) throws Exception {
                        try{

                            // An empty result means the check failed, so the installed version is
                            // shown instead and the update button is left as it is.
                            tv_version4.setText(sResult);
                            if(sResult == null || "".equals(sResult)){
                                tv_version4.setText(tv_version2.getText());
                                return;
                            }

                            // currentVersion is assigned later in onCreate, but this callback is
                            // delivered on the main thread only after onCreate returns, so it is
                            // already set. Any difference counts, so "1.2.3" against "1.2.4" turns
                            // the label into an update button.
                            if (!sResult.equals(currentVersion)) {
                                tv_version5.setBackgroundResource(R.drawable.btn_b296_bg);
                                tv_version5.setText(R.string.setting_text14);
                                tv_version5.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View arg0) {
                                        Intent intent = new Intent(Intent.ACTION_VIEW);
                                        // Picks the store URL using the market number minus one,
                                        // then opens it.
                                        intent.setData(Uri.parse(aconfig.getMarketUrl(aconfig.getMarketNum()-1)));
                                        startActivity(intent);
                                        setResult(Activity.RESULT_OK);
                                        finish();
                                    }
                                });
                            }
                        }catch (IllegalStateException e){
                            e.printStackTrace();
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                })
                .doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                    }
                })
                .subscribe();
        try{
            // Reads the installed versionName for the comparison above and for the display.
            PackageInfo i = this.getPackageManager().getPackageInfo(getPackageName(), 0);
            currentVersion = i.versionName;
            packageName = i.packageName;
            tv_version2.setText(currentVersion);
        } catch(PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Opened for the time read, the device-id fallback and LeftMenuSetting's construction, and
        // closed right after them.
        dbHandler = SQL_DBHandler.open(this);

        /** 도착 알림 시간 설정 **/
        try{
            // Takes the first row's today_push_time in the form "H:M"; "21:30" becomes mHour 21
            // and mMinute 30. Any failure (no column, bad format) is logged and leaves 0:00.
            Cursor c = dbHandler.selectData(aconfig.getSql(null, 0));
            if(c.moveToNext()){
                String ctTodayUnsePushTime = c.getString(c.getColumnIndex("today_push_time"));
                mHour = Integer.parseInt(ctTodayUnsePushTime.split(":")[0]);
                mMinute = Integer.parseInt(ctTodayUnsePushTime.split(":")[1]);
                tvSetting1_2.setText(aconfig.pad(mHour)+":"+aconfig.pad(mMinute)+"      >");
            }
            c.close();
        }catch(Exception e){
            Log.d(TAG, "1database error");
        }
        // Fills the device id from the database when empty; this runs before android_key is built
        // so the key uses it.
        if("".equals(aconfig.getUserInfoDeviceId()))
            aconfig.setUserInfoDeviceId(dbHandler);
        ic_leftslidemenu = findViewById(R.id.ic_leftslidemenu);
        // The left slide menu is built over the included layout; the point-check callback later
        // hands it the user's point via setPoint.
        lms = new LeftMenuSetting(ic_leftslidemenu, dbHandler, this);
        dbHandler.close();

        eu = new EscapeUnescape();
        try{
            StringEncrypter myEncrypter = new StringEncrypter(aconfig.getConKey(), aconfig.getConIV());
            // Encrypted with the configured key and IV, then escaped so the ciphertext can travel
            // as a URL parameter.
            android_key = eu.escape(myEncrypter.encrypt(aconfig.getUserInfoDeviceId()));
        }catch(Exception e){e.printStackTrace();}

        vSetting1_2 = findViewById(R.id.v_setting1_2);
        trSetting1 = (TableRow)findViewById(R.id.tr_setting1);
        trSetting1_1 = (TableRow)findViewById(R.id.tr_setting1_1);

        trSetting1_2 = (TableRow)findViewById(R.id.tr_setting1_2);
        trSetting2 = (TableRow)findViewById(R.id.tr_setting2);
        trSetting3 = (TableRow)findViewById(R.id.tr_setting3);
        trSetting5 = (TableRow)findViewById(R.id.tr_setting5);
        trSetting6 = (TableRow)findViewById(R.id.tr_setting6);
        trSetting8 = (TableRow)findViewById(R.id.tr_setting8);
        trSetting9 = (TableRow)findViewById(R.id.tr_setting9);
        trSetting10 = (TableRow)findViewById(R.id.tr_setting10);
        ivIconNew1 = (ImageView)findViewById(R.id.iv_icon_new1);
        ivIconNew2 = (ImageView)findViewById(R.id.iv_icon_new2);

        trSetting1.setOnClickListener(this);
        trSetting1_1.setOnClickListener(this);
        trSetting1_2.setOnClickListener(this);
        trSetting2.setOnClickListener(this);
        trSetting3.setOnClickListener(this);
        trSetting5.setOnClickListener(this);
        trSetting6.setOnClickListener(this);
        trSetting8.setOnClickListener(this);
        trSetting9.setOnClickListener(this);
        trSetting10.setOnClickListener(this);

        tvSetting1 = (TextView)findViewById(R.id.tv_setting1);
        tvSetting1_1 = (TextView)findViewById(R.id.tv_setting1_1);

        // Flag 0 shows setting_text12 and any other value shows setting_text11; the row-1 click
        // swaps the two together with the flag.
        if(aconfig.getAppPushChk() == 0){
            tvSetting1.setText(R.string.setting_text12);
        }else{
            tvSetting1.setText(R.string.setting_text11);
        }
        // When the alarm is off, its label is set and the time row and divider are hidden; when it
        // is on, the layout's own text stays.
        if(aconfig.getAppAlarmChk() == 0){
            tvSetting1_1.setText(R.string.setting_text12);
            cmdAlarmTimeSetting(View.GONE);
        }

        //적립금 보유/ 쿠폰 보유 / 이벤팅 진행 유/무
        Single.fromCallable(new Callable<String>() {
            // Fetches this user's point, coupon and event status as a raw body; an empty string
            // comes back when the request fails.
            @Override
            public String call() throws Exception {
                HttpURLConnection conn = null;
                BufferedInputStream buf = null;
                String page="";

                try{
                    String strUrl = "http://"+aconfig.getServerUrl(0)+aconfig.getServerUrl(6)+"android/get_point_coupon_event_chk.asp?user_key="+android_key;
                    URL url = new URL(strUrl);
                    conn = (HttpURLConnection)url.openConnection();
                    try{
                        buf = new BufferedInputStream(conn.getInputStream());
                        BufferedReader bufreader = new BufferedReader(new InputStreamReader(buf, "EUC-KR"));
                        String line = null;
                        while((line = bufreader.readLine()) != null){
                            page += line;
                        }
                    }catch(IOException ex){
                        ex.printStackTrace();
                    }catch(Exception ex){
                        ex.printStackTrace();
                    }finally{
                        conn.disconnect();
                    }
                }catch(Exception e){
                    e.printStackTrace();
                }
                return page;
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSuccess(new Consumer<String>() {
                    @Override
                    public void accept(String s) throws Exception {
                        // "-1" means nothing to show. Other replies are split on "<>", with [0]
                        // the point and [2] and [3] flags that reveal the new icons unless "0".
                        // For example, "120<>x<>1<>0" gives point 120, shows icon 1 and leaves
                        // icon 2 alone. An empty body is not "-1", so its indexing throws and the
                        // exception is caught.
                        if(!"-1".equals(s)){
                            try{
                                String[] datas = s.split("<>");
                                if(!datas[2].equals("0")){
                                    ivIconNew1.setVisibility(View.VISIBLE);
                                }
                                if(!datas[3].equals("0")){
                                    ivIconNew2.setVisibility(View.VISIBLE);
                                }
                                /* 포인트 정보 전달 */
                                aconfig.setUserPoint(Integer.parseInt(datas[0]));
                                lms.setPoint(datas[0]);
                                // A local handler is opened here so the field dbHandler, used by
                                // other paths, is not swapped underneath them.
                                SQL_DBHandler dbHandler = SQL_DBHandler.open(WonderUnseSetting.this);
                                // Only slot [3] carries data, the point; the first three are left
                                // empty for the query built by getSql(..., 7).
                                String ConUserInfo[] = new String[4];
                                ConUserInfo[0] = "";
                                ConUserInfo[1] = "";
                                ConUserInfo[2] = "";
                                ConUserInfo[3] = datas[0];
                                dbHandler.cmdExecDB(aconfig.getSql(ConUserInfo, 7));
                                dbHandler.close();

                            }catch(IllegalStateException e){
                                e.printStackTrace();
                            }catch(Exception e){
                                e.printStackTrace();
                            }
                        }
                    }
                })
                .doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                    }
                })
                .subscribe();

        /* 광고 호출 */
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        // Starts loading early so the reward row usually finds an ad ready when tapped.
        loadRewardedVideoAd();

        AdView adView = new AdView(this);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

        // The banner comes from the layout; the listener is attached after loadAd and all its
        // callbacks are empty.
        mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
            }

            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                // Code to be executed when an ad request fails.
            }

            @Override
            public void onAdOpened() {
                // Code to be executed when an ad opens an overlay that
                // covers the screen.
            }

            @Override
            public void onAdClicked() {
                // Code to be executed when the user clicks on an ad.
            }

            @Override
            public void onAdLeftApplication() {
                // Code to be executed when the user has left the app.
            }

            @Override
            public void onAdClosed() {
                // Code to be executed when the user is about to return
                // to the app after tapping on an ad.
            }
        });

    }

    //db Update
    private void updateDb(int cmd) {
        // Reopens the shared field; it is closed once after the switch, so a cmd other than 1 or 2
        // only opens and closes it.
        dbHandler = SQL_DBHandler.open(this);
        switch (cmd){
            /** 푸시 동의여부 **/
            case 1:
                //푸시 동의여부 서버 전송
                Single.fromCallable(new Callable<String>() {
                    // Sends the current push flag. onClick flips the flag before calling here, so
                    // the server receives the new value. The encrypted user key is rebuilt rather
                    // than taken from android_key.
                    @Override
                    public String call() throws Exception {
                        HttpURLConnection conn = null;
                        BufferedInputStream buf = null;
                        // Starts as "error" and is replaced by the body only when the read
                        // completes, so any failure returns "error".
                        String pageBottom = "error";
                        try{
                            StringEncrypter myEncrypter = new StringEncrypter(aconfig.getConKey(), aconfig.getConIV());
                            String strUrl = "http://"+aconfig.getServerUrl(0)+aconfig.getServerUrl(6)+"?mode=78";
                            strUrl += "&push_chk=" + aconfig.getAppPushChk()+ "&user_key="+ eu.escape(myEncrypter.encrypt(aconfig.getUserInfoDeviceId()));
                            URL url = new URL(strUrl);
                            conn = (HttpURLConnection) url.openConnection();
                            try {
                                buf = new BufferedInputStream(conn.getInputStream());
                                BufferedReader bufreader = new BufferedReader(new InputStreamReader(buf,"EUC-KR"));
                                String line = null;
                                String page = "";
                                while ((line = bufreader.readLine()) != null) {
                                    page += line;
                                }
                                pageBottom = page;
                            } catch (IOException ex) {
                                ex.printStackTrace();
                            } catch (Exception ex){
                                ex.printStackTrace();
                            } finally {
                                conn.disconnect();
                            }
                        }catch(Exception e){e.printStackTrace(); pageBottom="error";}
                        return pageBottom;
                    }
                }).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnSuccess(new Consumer<String>() {
                            @Override
                            public void accept(String data) throws Exception {
                                try{
                                    // The reply is only compared with "error", and neither outcome
                                    // changes the UI.
                                    if("error".equals(data)){
                                    }
                                }catch (IllegalStateException e){
                                    e.printStackTrace();
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                            }
                        })
                        .doOnError(new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                            }
                        })
                        .subscribe();

                break;
            /** 도착 알림 시간 설정 **/
            case 2:
                String updateQuery="";
                try{
                    // Writes the time unpadded (7 and 5 become '7:5'), which is the same "H:M"
                    // shape onCreate splits on ':'. The statement has no WHERE clause, so every
                    // row of the table gets it.
                    updateQuery = "update "+aconfig.getTableNames(1)+" set today_push_time='"+mHour+":"+mMinute+"' ";
                    dbHandler.cmdExecDB(updateQuery);
                    // The label changes only after the write succeeds; on an exception the query
                    // text is logged instead.
                    tvSetting1_2.setText(aconfig.pad(mHour)+":"+aconfig.pad(mMinute)+"      >");
                }catch(Exception e){
                    Log.d(TAG, updateQuery);
                }
                break;
        }
        dbHandler.close();
    }

    /**
     * Shows or hides the time row and its divider together; vt is a View visibility constant such
     * as VISIBLE or GONE.
     */
    public void cmdAlarmTimeSetting(int vt){
        trSetting1_2.setVisibility(vt);
        vSetting1_2.setVisibility(vt);
    }

    /**
     * Action Callback Event
     * @onClick
    **/
    @Override
    public void onClick(View v) {
        // Every settings row registers this activity as its listener, so the view id decides the
        // action.
        switch(v.getId()) {
            /** 푸시 사용 여부 **/
            case R.id.tr_setting1:
                dbHandler = SQL_DBHandler.open(this);
                // The label and stored flag are flipped before updateDb(1), which reads
                // getAppPushChk and must see the new value.
                if(aconfig.getAppPushChk() == 0 ){
                    tvSetting1.setText(R.string.setting_text11);
                    aconfig.setAppPushChk(1, dbHandler);
                }else{
                    tvSetting1.setText(R.string.setting_text12);
                    aconfig.setAppPushChk(0, dbHandler);
                }
                dbHandler.close();
                updateDb(1);
                break;

            /* 리워드 광고 포인트 적립 */
            case R.id.tr_setting10:

                // Shows the ad only once it has finished loading; otherwise a toast asks the user
                // to try again.
                if(rewardedAd.isLoaded()) {
                    showAD();
                }else {
                    Toast.makeText(getApplicationContext(),"리워드 광고 영상을 불러오고 있습니다. 다시한번 시도해주세요.",Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.tr_setting1_1:
                dbHandler = SQL_DBHandler.open(this);
                // Turning the alarm on reveals the time row and schedules a repeating alarm at
                // mHour:mMinute; turning it off hides the row and cancels the alarm.
                if(aconfig.getAppAlarmChk() == 0 ){
                    tvSetting1_1.setText(R.string.setting_text11);
                    aconfig.setAppAlarmChk(1, dbHandler);

                    cmdAlarmTimeSetting(View.VISIBLE);
                    aconfig.setTodayUnseAlarm("repeat", mHour, mMinute, this);
                }else{
                    tvSetting1_1.setText(R.string.setting_text12);
                    aconfig.setAppAlarmChk(0, dbHandler);
                    cmdAlarmTimeSetting(View.GONE);

                    aconfig.setTodayUnseAlarm("cancel", mHour, mMinute, this);
                }
                dbHandler.close();
                break;
            case R.id.tr_setting1_2:
                // Builds the time picker inside a dialog from the spin_time layout.
                LayoutInflater li = (LayoutInflater) getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View spinTimeView = li.inflate(R.layout.spin_time, null);

                //Spinner 시간
                ArrayAdapter<String> spinnerAdapterHour;
                spinner_hour = (Spinner)spinTimeView.findViewById(R.id.spinner_hour);
                spinnerAdapterHour = new ArrayAdapter<String>(this, R.layout.spin, aconfig.getDateHour());
                spinnerAdapterHour.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spinner_hour.setAdapter(spinnerAdapterHour);
                // Spinner positions are the values themselves, so hour 7 selects position 7, and
                // onItemSelected maps a position straight back.
                spinner_hour.setSelection(mHour);
                // Both spinners report to onItemSelected, which writes mHour/mMinute as soon as a
                // choice is made, before any dialog button is pressed.
                spinner_hour.setOnItemSelectedListener(this);

                //Spinner 분
                ArrayAdapter<String> spinnerAdapterMinute;
                spinner_minute = (Spinner)spinTimeView.findViewById(R.id.spinner_minute);
                spinnerAdapterMinute = new ArrayAdapter<String>(this, R.layout.spin, aconfig.getDateMinute());
                spinnerAdapterMinute.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spinner_minute.setAdapter(spinnerAdapterMinute);
                spinner_minute.setSelection(mMinute);
                spinner_minute.setOnItemSelectedListener(this);

                builder = new AlertDialog.Builder(this);
                builder.setView(spinTimeView);
                builder.setPositiveButton(R.string.button1, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Cancelling first replaces any alarm already set at the old time, then
                        // the new time is scheduled, stored and shown.
                        aconfig.setTodayUnseAlarm("cancel", mHour, mMinute, WonderUnseSetting.this);
                        aconfig.setTodayUnseAlarm("repeat", mHour, mMinute, WonderUnseSetting.this);
                        updateDb(2);
                    }
                });
                // The negative button only dismisses the dialog.
                builder.setNegativeButton(R.string.button4, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });

                builder.setCancelable(true);
                builder.setTitle(R.string.title18);
                builder.show();
                break;

            case R.id.tr_setting2:
                // The "mode" extra carries the mode number followed by further query parameters,
                // here the encrypted user key.
                intent = new Intent(this, WonderUnseSub.class);
                intent.putExtra("mode", "52&user_key="+ android_key);
                // Started under GO_HOME so a RESULT_OK from the sub screen closes this screen as
                // well.
                startActivityForResult(intent, GO_HOME);
                break;

            case R.id.tr_setting3:
                intent = new Intent(this, WonderUnseSub.class);
                intent.putExtra("mode", "4&user_key="+ android_key);
                startActivityForResult(intent, GO_HOME);
                break;

            //포인트 충전
            case R.id.tr_setting5:
                // Opens the point-charge screen under the same GO_HOME chain.
                intent = new Intent(this, WonderUnsePointCharge.class);
                startActivityForResult(intent, GO_HOME);
                break;

            case R.id.tr_setting6:
                intent = new Intent(this, WonderUnseSub.class);
                // This mode passes the project number instead of the user key.
                intent.putExtra("mode", "32&project_num="+(aconfig.getProjectNum()));

                startActivityForResult(intent, GO_HOME);
                break;

            case R.id.tr_setting8:
                intent = new Intent(this, WonderUnseSub.class);
                intent.putExtra("mode", "31&user_key="+ android_key);
                startActivityForResult(intent, GO_HOME);
                break;

            case R.id.tr_setting9:
                intent = new Intent(this, WonderUnseSub.class);
                intent.putExtra("mode", "39&user_key="+ android_key);

                startActivityForResult(intent, GO_HOME);
                break;

            default: break;
        }
    }

    /** 지정된 시간 동안 기다린 뒤 웹 로딩이 끝나지 않았으면 실패 메시지를 보여준다 */
    public void delayStopThread(){
        // Waits on a worker thread, then posts the check to the main thread through handler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Thread.sleep takes milliseconds, so getDelaySecond's value is used as
                    // milliseconds; if interrupted, the check runs early.
                    Thread.sleep(aconfig.getDelaySecond());
                } catch(InterruptedException e) {
                    e.printStackTrace();
                }

                handler.post(new Runnable(){
                    @Override
                    public void run() {
                        try{
                            // While webFlag is still true after the delay, the web view is hidden
                            // and message35 is shown; the loading indicator is hidden either way.
                            if(webFlag){
                                mWeb.setVisibility(View.GONE);
                                Toast.makeText(getApplicationContext(), getResources().getString(R.string.message35), Toast.LENGTH_SHORT).show();
                            }
                            CDialog.hideLoading();
                        }catch(Exception e){
                            e.printStackTrace();
                        }
                    }
                });
            }
        }).start();
    }

    /** from SubActivity to MainActivity **/
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK under GO_HOME is passed up; any other result leaves this screen open.
        if(requestCode==GO_HOME && resultCode == Activity.RESULT_OK){
            setResult(Activity.RESULT_OK);
            finish();
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Both spinners share this callback, so the parent's id decides which field the selected
        // position goes into.
        switch(parent.getId()){
            case R.id.spinner_hour:
                mHour = spinner_hour.getSelectedItemPosition();
                break;
            case R.id.spinner_minute:
                mMinute = spinner_minute.getSelectedItemPosition();
                break;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        // Runs every time the screen stops, not only when it is destroyed.
        isLeftExpanded = false;
        super.onStop();
    }

    /* 리워드 광고를 UI 스레드에서 생성하고 로드한다 */
    private void loadRewardedVideoAd(){
        try {
            // runOnUiThread runs at once when already on the UI thread. This is called from
            // onCreate and after each ad closes, and each call replaces rewardedAd with a fresh
            // instance.
            runOnUiThread(new Runnable() {
                @Override public void run() {
                    try{
                        rewardedAd = createAndLoadRewardedAd();
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public RewardedAd createAndLoadRewardedAd() {
        try{
            // loadAd is asynchronous, so the instance is returned before it has loaded; null is
            // returned if construction or the load call throws.
            RewardedAd rewardedAd = new RewardedAd(getApplicationContext(),"ca-app-pub-0000000000000000/0000000000");

            RewardedAdLoadCallback adLoadCallback = new RewardedAdLoadCallback() {
                @Override
                public void onRewardedAdLoaded() {
                    // Ad successfully loaded.
                    UserRewardCount("check");
                    if(userRewardCount.equals("1")){
                        Toast.makeText(getApplicationContext(),"회원정보를 찾을 수 없습니다. 관리자에게 문의해주세요.",Toast.LENGTH_SHORT).show();
                        trSetting10.setOnClickListener(null);

                    }else if(userRewardCount.equals("2")){
                        Toast.makeText(getApplicationContext(),"리워드 포인트 받기는 1일 2회로 제한됩니다.",Toast.LENGTH_SHORT).show();
                        trSetting10.setOnClickListener(null);
                        trSetting10.setVisibility(View.GONE);
                    }
                    else{
                        Toast.makeText(getApplicationContext(),"리워드 영상이 준비되었습니다.",Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onRewardedAdFailedToLoad(LoadAdError adError) {
                    // Ad failed to load.
                }
            };
            rewardedAd.loadAd(new AdRequest.Builder().build(), adLoadCallback);
            return rewardedAd;

        }catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }

    public void showAD() {
        try {
            runOnUiThread(new Runnable() {
                @Override public void run() {
                    // Checked again inside the posted task because the ad field may have changed
                    // between the click and this run.
                    if (rewardedAd != null && rewardedAd.isLoaded()) {
                        Activity activityContext = WonderUnseSetting.this;
                        RewardedAdCallback adCallback = new RewardedAdCallback() {
                            @Override
                            public void onRewardedAdOpened() {
                                // Checks the status again when the ad opens and shows a notice
                                // when the reply is "0".
                                UserRewardCount("check");
                                if(userRewardCount.equals("0")){
                                    Toast.makeText(getApplicationContext(),"리워드 포인트는 1일 2회까지 제한됩니다.",Toast.LENGTH_SHORT).show();
                                }
                            }
                            @Override
                            public void onRewardedAdClosed() {
                                // Loads the next ad once this one closes, so the row can be used
                                // again.
                                loadRewardedVideoAd();
                            }
                            @Override
                            public void onUserEarnedReward(RewardItem reward) {
                                // User earned reward.
                                UserRewardCount("reward");
                                if(userRewardCount.equals("0")){
                                    Toast.makeText(getApplicationContext(),"리워드 포인트가 지급되었습니다.",Toast.LENGTH_SHORT).show();
                                }else if(userRewardCount.equals("1")){
                                    Toast.makeText(getApplicationContext(),"회원정보를 찾을 수 없습니다. 관리자에게 문의해주세요.",Toast.LENGTH_SHORT).show();
                                }else if(userRewardCount.equals("2")){
                                    Toast.makeText(getApplicationContext(),"리워드 포인트는 1일 2회까지 지급됩니다.",Toast.LENGTH_SHORT).show();
                                }
                            }
                            @Override
                            public void onRewardedAdFailedToShow(AdError adError) {
                                // Ad failed to display.
                                super.onRewardedAdFailedToShow(adError);
                            }
                        };
                        rewardedAd.show(activityContext, adCallback);
                    } else {
                        Log.d("TAG", "The rewarded ad wasn't loaded yet.");
                    }

                }
            });

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * POSTs the map as a UTF-8 form body with 8-second connect and read timeouts. It returns the
     * body lines joined together on HTTP 200, "" for any other status and the exception text for
     * any exception.
     */
    private String SendToken(HashMap<String, String> map,String url) {

        String result = "";

        try {
            URL url1 = new URL(url);
            Log.d("url", "admob reward : " + url1);
            HttpURLConnection conn = (HttpURLConnection) url1.openConnection();
            conn.setUseCaches(false);
            conn.setRequestMethod("POST");
            conn.setConnectTimeout(8000);
            conn.setReadTimeout(8000);
            conn.setDoInput(true);
            conn.setDoOutput(true);

            Log.d("title", "admob getPostString(map) : " + getPostString(map));

            // With a null map the body is skipped, but the logging calls just above already pass
            // the map to getPostString.
            if (map != null) {
                OutputStream outputStream = conn.getOutputStream();
                BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(outputStream, "UTF-8"));
                Log.d("title", "admob sendString(map) : " + getPostString(map));
                bufferedWriter.write(getPostString(map));
                bufferedWriter.flush();
                bufferedWriter.close();
                outputStream.close();
            }

            // Reading the status code completes the exchange; the response body is read only when
            // the status is 200.
            int responseStatusCode = conn.getResponseCode();
            if(responseStatusCode == HttpURLConnection.HTTP_OK){
                Log.d("url", "admob HTTP 성공여부 : " + conn.getResponseCode());
                // No charset is given, so the reply is decoded with the platform default.
                BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));

                while (true) {
                    String line = br.readLine();
                    if (line == null)
                        break;
                    result = result + line;
                }
            }else{
                Log.d("admob 상태 :", "실패");
                Log.d("admob 상태 :", Integer.toString(conn.getResponseCode())+conn.getResponseMessage());
            }

            conn.disconnect();

            return result;
        } catch ( MalformedURLException e ) {
            e.printStackTrace();
            return e.toString();
        }catch (Exception e ) {
            e.printStackTrace();
            return e.toString();
        }
    }

    private String getPostString(HashMap<String, String> map) {

        // Joins pairs as key=value with "&" in the HashMap's iteration order, which is not fixed.
        // For example, {action:"check", user_key:"a b"} can become "action=check&user_key=a+b".
        StringBuilder sb = new StringBuilder();
        boolean isFirst = true;

        for (Map.Entry<String, String> pair : map.entrySet()) {
            if (isFirst)
                isFirst = false;
            else
                sb.append("&");

            // If the value is null, encode throws after the key and "=" are written, and the pair
            // goes out with an empty value.
            try {
                sb.append(URLEncoder.encode(pair.getKey(), "UTF-8"));
                sb.append("=");
                sb.append(URLEncoder.encode(pair.getValue(), "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        return sb.toString();
    }

    /**
     * Blocks until SendToken returns, because the POST runs on whichever thread calls this. value
     * is the action, either "check" or "reward".
     */
    public void UserRewardCount(String value) {
        String reward_url = "";

        // The reward endpoint uses server part 8, while the other requests here use part 6.
        reward_url = "http://"+ aconfig.getServerUrl(0)+ aconfig.getServerUrl(8)+"video_reward.asp";

        Map<String, String> params = new HashMap<>();

        params.put("user_key",userAndroidKey);
        params.put("action",value);

        // The raw cast holds because params was created as a HashMap.
        userRewardCount = SendToken((HashMap) params, reward_url);
        Log.d("userRewardCount", "userRewardCount : " + userRewardCount);

    }
}
