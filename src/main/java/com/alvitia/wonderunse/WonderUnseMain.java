/*
 * Runs the app's main screen as a WebView page and wires native services around it. onCreate
 * checks runtime permissions, and init then builds the encrypted userKey that nearly every server
 * URL carries. It also registers the FCM token with the server, routes to sub-screens from launch
 * or push extras, loads the main page with screen metrics, and fetches Play subscription details.
 * The page reaches native code through the registered bridge, and ads, charge dialogs and
 * subscription flows report back by reloading the page or running a script in it. onResume
 * re-reads membership from the local database and, on every sixth resume, asks the server whether
 * to show a notice popup.
 */
package com.alvitia.wonderunse;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Insets;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.StrictMode;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowMetrics;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.alvitia.wonderunse.market.IAPPopup2;
import com.alvitia.wonderunse.util.Base64Encoder;
import com.alvitia.wonderunse.util.CustomeWebView;
import com.alvitia.wonderunse.util.CustomeWebViewClient;
import com.alvitia.wonderunse.util.EscapeUnescape;
import com.alvitia.wonderunse.util.Fullscreen_ChromeClient;
import com.alvitia.wonderunse.util.MarketVersionChecker;
import com.alvitia.wonderunse.util.StringEncrypter;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;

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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Registered as the billing client's PurchasesUpdatedListener, so every purchase result arrives in
 * onPurchasesUpdated.
 */
public class WonderUnseMain extends AppCompatActivity  implements PurchasesUpdatedListener{
    private static final String TAG = "MainActivity";
    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * 화면 터치 시 뜨는 광고 (front)
     */
    private InterstitialAd mInterstitialAd;
    /**
     * 리워드 광고(reward)
     */
    private RewardedAd rewardedAd;
    /**
     * NOTE : 현재 AD UNIT ID 는 테스트 키임으로 실제 AD 가 아닌 AD 테스트 페이지가 출력된다. 실제 애드몹 서비스를 등록하고 이용할 AD UNIT ID 를 생성하여 이 부분을 EDIT 해야한다.
     */

    public static Context mContext_call;

    /**
     * Rewarded unit used by createAndLoadRewardedAd; addReward also splits it on "/" and sends the
     * part after the slash as the adid parameter.
     */
    public static String ad_type1_ID_string = "ca-app-pub-3940256099942544/5224354917"; // reward ad 테스트 ID - 교체시 TYPE 을 "reward" 로 변경한다.
    /**
     * Interstitial unit read by createAndLoadFrontAd.
     */
    public static String ad_type2_ID_string = "ca-app-pub-3940256099942544/1033173712"; // front ad 테스트 ID - 교체시 TYPE 을 "front" 로 변경한다.

    /**
     * showAD picks the interstitial only for the exact value "front"; any other value, this
     * default included, shows the rewarded ad.
     */
    public static String ad_id_type = "reward";

    private AdView mAdView;

    public static boolean isRightExpanded = false;

    private static boolean isLeftExpanded = false;

    WebView mWeb;

    /**
     * builder holds the version-update dialog from cmdVersionUp, and adb holds the charge
     * confirmation dialog from setChargePoint.
     */
    AlertDialog.Builder builder, adb;

    /**
     * Opened and closed around each database use in init and onResume rather than kept open.
     */
    SQL_DBHandler dbHandler;

    Intent intent;

    public Context mContext;

    LeftMenuSetting lms;

    /**
     * 전체 레이아웃(xml) 설정
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The application context outlives the activity; it is what the billing client and the
        // rewarded ad are built with.
        mContext = getApplicationContext();

        // Static handle to the activity itself, kept separate from mContext, which holds the
        // application context.
        mContext_call = WonderUnseMain.this;

        setContentView(R.layout.activity_wonder_unse_main);

        // aconfig must be set before getPermissionAndAppStart, which reads the permission list
        // from it, and before init, which reads the device id and encryption key from it.
        aconfig = AppConfig.getInstance();

        // eu must exist before getPermissionAndAppStart because init calls eu.escape to build
        // userKey; reordering these lines would fail inside init.
        eu = new EscapeUnescape();

        // When every permission is already granted, init runs here and userKey is ready for the
        // URLs built below; otherwise init waits for onRequestPermissionsResult and those URLs
        // carry an empty user_key.
        getPermissionAndAppStart();

        try {
            // The title row is hidden if the layout has it; a missing view is ignored.
            findViewById(R.id.ll_title1).setVisibility(View.GONE);
        } catch (Exception e) {
            // NOTING TO DO
        }

        /**
         * firebase log setting
         */
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        /**
         * ADMOP Initialize
         */

        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        AdView adView = new AdView(this);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        // The banner that is loaded is the AdView declared in the layout, not the one built in
        // code just above.
        mAdView = findViewById(R.id.adView);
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
            public void onAdLeftApplication() {
                // Code to be executed when the user has left the app.
            }
            @Override
            public void onAdClosed() {
                // Code to be executed when the user is about to return
                // to the app after tapping on an ad.
            }
        });

        // WebView
        WebView wv1 = findViewById(R.id.wv_webview1);

        // The chrome and page clients are attached to the raw WebView before CustomeWebView wraps
        // it, and mWeb is whatever the wrapper hands back.
        wv1.setWebChromeClient(new Fullscreen_ChromeClient(this));
        wv1.setWebViewClient(new CustomeWebViewClient(WonderUnseMain.this, this, true));

        CustomeWebView mIns = new CustomeWebView();
        mIns.setWebView(wv1);

        mWeb = mIns.getWebView();

        mWebBackground = findViewById(R.id.wv_webview_background);

        mWebBackground.getSettings().setJavaScriptEnabled(true);

        // Receives both WebViews and this activity twice; it is registered on mWeb only, under the
        // script name AndroidBridge.
        ab = new AndroidBridge(mWeb, WonderUnseMain.this,WonderUnseMain.this, mWebBackground);

        tv_title = findViewById(R.id.tv_title);
        ab.setTextView(tv_title);

        mWeb.addJavascriptInterface(ab, "AndroidBridge");

        try {
            // main thread 에서 네트워크 통신을 하기 위해 처리 해주어야함.
            StrictMode.enableDefaults();

            // FIREBASE 토큰을 GET하여 서버에 전송.
            FirebaseMessaging.getInstance().getToken().addOnCompleteListener(
                    new OnCompleteListener<String>() {
                        @Override
                        public void onComplete(Task<String> task) {
                            // On failure nothing is stored or sent, so AppConfig keeps whatever
                            // registration id it had before.
                            if (!task.isSuccessful()) {
                                Log.w("FB :", "getInstanceId failed", task.getException());
                                return;
                            }

                            String token = task.getResult();
                            aconfig.setRegId(token);

                            Log.w("FB :", "사용자 FCM 토큰 : " + token);

                            // 토큰 전송용 URL 생성 및 파라미터 전달
                            String REQUEST_URL = "http://" + aconfig.getServerUrl(0)+ aconfig.getServerUrl(7);

                            HashMap<String, String> map = new HashMap<>();

                            map.put("newToken", token);
                            map.put("user_key", userKey);

                            // The string SendToken returns is not used; only its log lines show
                            // the outcome.
                            SendToken(map, REQUEST_URL);
                        }
                    });

            FirebaseMessaging.getInstance().setAutoInitEnabled(true);
        } catch(Exception e) {
            e.printStackTrace();
        }

        intent = getIntent();
        String inputNum = intent.getStringExtra("inputNum");
        String needLastVersion = intent.getStringExtra("needLastVersion");
        String needLastVersionCode = intent.getStringExtra("needLastVersionCode");
        String versionUpdateChk = intent.getStringExtra("version_update_chk");
        String goUrl = intent.getStringExtra("go_url");
        // main_url is read but its value is not used.
        intent.getStringExtra("main_url");

        // 버전 업데이트 확인
        if(!"no".equals(versionUpdateChk)) {
            cmdVersionUp(needLastVersion, needLastVersionCode, versionUpdateChk);
        }


        // Normalised so the main page URL below carries input_num= rather than the text null.
        if(inputNum == null) inputNum = "";

        // Each recognised code opens one sub-screen whose mode is a numeric code followed by query
        // pairs and userKey; an unknown or empty code opens nothing. In every case the main page
        // below still loads with the same input_num.
        if("8999".equals(inputNum)) {
            // 오늘의 운세
            Intent intent_todayUnse = new Intent(WonderUnseMain.this, TodayUnse.class);

            startActivity(intent_todayUnse);
        } else if("9997".equals(inputNum)){
            // 마니아코너 -> 무료운세
            Intent intent_todayUnse = new Intent(WonderUnseMain.this, WonderUnseSub.class);
            intent_todayUnse.putExtra("mode", "39&user_key="+userKey);
            startActivity(intent_todayUnse);
        } else if("9998".equals(inputNum)){
            // 마니아코너 -> 별자리
            Intent intent_todayUnse = new Intent(WonderUnseMain.this, WonderUnseSub.class);
            intent_todayUnse.putExtra("mode", "37&user_key="+userKey);
            startActivity(intent_todayUnse);
        } else if("8997".equals(inputNum)){
            // 신년운세(fr020)
            Intent intent_todayUnse = new Intent(WonderUnseMain.this, WonderUnseSub.class);
            intent_todayUnse.putExtra("mode", "35&acode=fr020&user_key="+userKey);
            startActivity(intent_todayUnse);
        } else if("8998".equals(inputNum)){
            // 꿈해몽
            Intent intent_todayUnse = new Intent(WonderUnseMain.this, WonderUnseSub.class);
            intent_todayUnse.putExtra("mode", "46&user_key="+userKey);
            startActivity(intent_todayUnse);
        } else if("9996".equals(inputNum)){
            // 상세운세 : 생년월일
            Intent intent_todayUnse = new Intent(WonderUnseMain.this, WonderUnseSub.class);
            intent_todayUnse.putExtra("mode", "32&user_key="+userKey);
            startActivity(intent_todayUnse);
        } else if("8000".equals(inputNum)){
            // 북마크 상세운세
            Intent intent_todayUnse = new Intent(WonderUnseMain.this, WonderUnseSub.class);
            // go_url is concatenated as it is, so a missing extra becomes the text null in the
            // mode string.
            intent_todayUnse.putExtra("mode", "&go_url="+goUrl+"&user_key="+userKey);
            startActivity(intent_todayUnse);
        }

        // Screen height in pixels without system bars on API 30 and above, the raw display height
        // below that.
        int height = getScreenHeight(this);

        DisplayMetrics displayMetrics = this.getResources().getDisplayMetrics();
        float density = displayMetrics.density;
        // Despite its name this is the screen height in dp: 2340 px at density 3.0 gives 780.0,
        // sent as height_for_density.
        float densityWidth = height / density;

        // Server host entry 0 plus main page path entry 8, with screen metrics, launch code,
        // market number and userKey as query parameters.
        mWeb.loadUrl("http://" + aconfig.getServerUrl(0)+ aconfig.getServerUrl(8) +"?height_for_density="+densityWidth+"&density="+density+"&input_num="+inputNum+"&market_num="+aconfig.getMarketNum()+"&user_key="+userKey); // 메인

        // Cleared by message 0, which onBackPressed posts 2000 ms after the first back press, so
        // the exit window closes after two seconds.
        mHandler = new Handler(Looper.getMainLooper()) {

            @Override

            public void handleMessage(Message msg) {

                if (msg.what == 0) {

                    mFlag = false;

                }

            }

        };

        // 앱에서 fcm 푸시 눌러서 들어온경우 여기서 가로채서 세부페이지로 이동.
        String fcm = intent.getStringExtra("fcm");
        String mode = intent.getStringExtra("mode");

        Log.d("fcm : ", "pushMode : "+mode);

        // Only notifications marked FCM_sendNotification are routed; modes 1 to 4 each open
        // WonderUnseSub with a different mode code, and any other mode stays on the main page.
        if("FCM_sendNotification".equals(fcm)) {
            if("1".equals(mode)) {
                String redirect = "39&faq_project_num=" + aconfig.getProjectNum() + "&user_key=" + userKey;

                Log.d("fcm main Redirect: ", redirect);

                Intent intent_todayUnse = new Intent(WonderUnseMain.this, WonderUnseSub.class);

                intent_todayUnse.putExtra("mode", redirect);

                startActivity(intent_todayUnse);
            } else if("2".equals(mode)) {
                String redirect = "32&user_key=" + userKey + "&faq_project_num=" + aconfig.getProjectNum();

                Log.d("fcm notice Redirect: ", mode);

                Intent intent_todayUnse = new Intent(WonderUnseMain.this, WonderUnseSub.class);

                intent_todayUnse.putExtra("mode", redirect);

                startActivity(intent_todayUnse);
            } else if("3".equals(mode)) {
                // 구독
                String redirect = "97&user_key=" + userKey + "&faq_project_num=" + aconfig.getProjectNum();

                Log.d("fcm notice Redirect: ", mode);

                Intent intent_todayUnse = new Intent(WonderUnseMain.this, WonderUnseSub.class);

                intent_todayUnse.putExtra("mode", redirect);

                startActivity(intent_todayUnse);
            } else if("4".equals(mode)) {
                // 마니아코너
                String redirect = "37&user_key=" + userKey;

                Log.d("fcm notice Redirect: ", mode);

                Intent intent_todayUnse = new Intent(WonderUnseMain.this, WonderUnseSub.class);

                intent_todayUnse.putExtra("mode", redirect);

                startActivity(intent_todayUnse);
            }
        }

        // START BILLING CLIENT FOR GOOGLE SUBSCRIBE
        try {

            // enablePendingPurchases lets a purchase finish later, which then reaches
            // handlePurchase as PENDING.
            mBillingClient = BillingClient.newBuilder(mContext)
                    .enablePendingPurchases() // 보류 구매 허용
                    .setListener(this)
                    .build();

            mBillingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    // Product details are queried only after a successful connection; if setup
                    // fails subscribeList stays empty and startPaySubscribe finds nothing.
                    if(billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
                        // 구글 계정이 없는 등의 PLAY STORE 사용불가한 환경 제어.
                        List<String> skuList = new ArrayList<>();

                        skuList.add("membership_cp_01_02");
                        skuList.add("membership_cp_01_03");

                        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();

                        // subs type select
                        params.setSkusList(skuList).setType(BillingClient.SkuType.SUBS);

                        // The query answers asynchronously; until it does, subscribeList is empty
                        // and a payment request in the meantime does nothing.
                        mBillingClient.querySkuDetailsAsync(params.build(),
                                new SkuDetailsResponseListener() {
                                    @Override
                                    public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                                        // Process the result.
                                        if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK && skuDetailsList != null) {

                                            for (SkuDetails skuDetails : skuDetailsList) {
                                                String sku = skuDetails.getSku();

                                                // Appended, not replaced, so the list grows by the
                                                // returned details each time this callback succeeds.
                                                subscribeList.add(skuDetails);
                                            }
                                        }
                                    }
                                });
                    }
                }
                @Override
                public void onBillingServiceDisconnected() {
                }
            });

        } catch(Exception e) {
            // Startup billing errors are only logged, leaving the activity usable without
            // subscriptions.
            Log.d(TAG,e.getMessage());
        }
    }

    /**
     * API 버전별 화면 높이 획득 처리.
     */
    private int getScreenHeight(Activity activity) {
        // ANROID DEVICE SIZE GET FUNCTION
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // Window bounds minus the system bar insets, measured whether or not the bars are
            // shown: bounds 2400 with top 80 and bottom 48 gives 2272.
            WindowMetrics metrics = activity.getWindowManager().getCurrentWindowMetrics();
            Insets insets = metrics.getWindowInsets().getInsetsIgnoringVisibility(WindowInsets.Type.systemBars());
            return metrics.getBounds().height() - insets.top - insets.bottom;
        } else {
            return getheightpixel();
        }
    }

    /**
     * Fallback for API levels below 30, using the default display's metrics.
     */
    private int getheightpixel() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics.heightPixels;
    }

    /**
     * Billing results for flows started by doBillingFlow arrive here.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // A successful result with a purchase list hands each purchase to handlePurchase; a cancel
        // shows a fixed toast, and every other code shows the library's debug message.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                && purchases != null) {
            for (Purchase purchase : purchases) {
                handlePurchase(purchase);
            }
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            // Handle an error caused by a user cancelling the purchase flow.
            Toast.makeText(this, "결제 진행을 취소하였습니다.", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, billingResult.getDebugMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 실제 마켓구독 프로세스 시작
     * 전달 받은 PID값과 일치하는 SKUDETAIL 로 결제를 진행함.
     */
    public void startPaySubscribe(String PID) {

        try {
            Log.e(TAG, "결제시작 ");
            for (SkuDetails skuDetails : subscribeList) {
                if(PID.equals(skuDetails.getSku())) {
                    // 해당 PID 일치하는 skuDetails 전달.
                    doBillingFlow(skuDetails);
                }
            }
        } catch(Exception e) {
            Log.e(TAG, "구독에러 " + e.getMessage());
        }

    }

    /**
     * 실제 구독 프로세스 진행 -> 구글 결제창 노출
     */
    private void doBillingFlow(SkuDetails skuDetail) {
        BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                .setSkuDetails(skuDetail)
                .build();
        mBillingClient.launchBillingFlow(this, flowParams);
    }

    // 구매 토큰값 임시저장 변수
    String strPurchaseToken = "";

    /**
     * Purchase Flow : 결제 처리 마지막 프로세스
     */
    private void handlePurchase(Purchase purchase) {
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            if (!purchase.isAcknowledged()) {
                // Acknowledge
                strPurchaseToken = purchase.getPurchaseToken(); // serverApi 전송용 값 setting.
                 AcknowledgePurchaseParams acknowledgePurchaseParams =
                        AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .setDeveloperPayload(purchase.getDeveloperPayload())
                                .build();
                mBillingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgePurchaseListener);
            }
        } else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {

            Toast.makeText(this, "보류중인 구매", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 실제 결제시 필요한 리스너 객체
     */
    AcknowledgePurchaseResponseListener acknowledgePurchaseListener = new AcknowledgePurchaseResponseListener() {
        @Override
        public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                // 정상 구매처리 -> 서버 API 호출.
                Pay_Success_Subscribe();
            }
        }
    };

    /**
     * 구독 결제 확인 후 결제 토큰을 담아 메인 페이지를 다시 로드한다.
     */
    private void Pay_Success_Subscribe() {
        try {
            String url = "http://" + aconfig.getServerUrl(0) + aconfig.getServerUrl(8) + "?market_num=" + aconfig.getMarketNum() + "&user_key=" + userKey + "&paytoken=" + strPurchaseToken;

            mWeb.loadUrl(url);
        } catch(Exception e) {
            Log.d(TAG, e.getMessage());
        }
    }

    /**
     * 결제창 구동
     */
    public void setChargePoint(final int number) {
        /**
         * 포인트 충전 액수(금액)를 획득하여 함께 화면에 출력.
         */
        chargeCost = aconfig.getPMoneyArr(number);
        // The int price goes through a string and a double so it can be rounded and grouped: 5500
        // becomes "5,500", shown as the button label "5,500원".
        String chargemoney = String.format("%,d", Math.round(Double.parseDouble(""+chargeCost)));

        adb = new AlertDialog.Builder(WonderUnseMain.this);
        adb.setPositiveButton(chargemoney+"원", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // 결제 진행 팝업 연결 부분
                String pBpInfo = aconfig.getUserInfoDeviceId();
                Intent m_intent = new Intent(WonderUnseMain.this, IAPPopup2.class);

                String PID = aconfig.getPIDGoogle(number);
                String PNAME = getResources().getString(R.string.sidemenustr15);
                // Product id and device id joined with a comma, for example "P1,abc", passed to
                // the popup as pTid.
                String PTID = PID+","+pBpInfo;

                m_intent.putExtra("PID",PID);
                m_intent.putExtra("pName",PNAME);
                m_intent.putExtra("pTid",PTID);
                m_intent.putExtra("pBpInfo",pBpInfo);
                m_intent.putExtra("number", number);
                startActivityForResult(m_intent, GO_CHARGE);
                dialog.dismiss();
            }
        });
        adb.setNegativeButton(R.string.button4, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        adb.setTitle(R.string.title1);
        adb.setMessage(getString(R.string.message16_1, chargemoney));
        adb.show();
    }

    /**
     * 광고(AD)획득
     */
    public void loadAD(){
        try {
            runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        rewardedAd = createAndLoadRewardedAd();
                    } catch(Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as loadAD but for the interstitial; it must have run before displayLoadedAd, which
     * calls mInterstitialAd without a null check.
     */
    public void loadAD_Front(){
        try {
            runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        mInterstitialAd = createAndLoadFrontAd();
                    } catch(Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 리워드 광고(AD) 로딩 API
     * @return 광고 API 객체(ADMOP Rewarded API)
     */
    public RewardedAd createAndLoadRewardedAd() {
        // Returns the ad object at once while loading continues in the background; showAD later
        // checks isLoaded before showing it.
        try {
            RewardedAd rewardedAd = new RewardedAd(mContext, ad_type1_ID_string);
            RewardedAdLoadCallback adLoadCallback = new RewardedAdLoadCallback() {
                @Override
                public void onRewardedAdLoaded() {
                    // The reward button on WonderUnsePointCharge is revealed only while the static
                    // isvisible flag is true; a failed load leaves it hidden.
                    if(isvisible) {
                        WonderUnsePointCharge.tlrewardpoint.setVisibility(View.VISIBLE);
                    }
                }
                @Override
                public void onRewardedAdFailedToLoad(LoadAdError adError) {
                }
            };
            rewardedAd.loadAd(new AdRequest.Builder().build(), adLoadCallback);
            return rewardedAd;
        } catch(Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The interstitial is returned before its load completes; showAD and displayLoadedAd check
     * isLoaded before showing it.
     */
    public InterstitialAd createAndLoadFrontAd() {
        try {
            InterstitialAd mInterstitialAd = new InterstitialAd(this);
            mInterstitialAd.setAdUnitId(ad_type2_ID_string);
            mInterstitialAd.loadAd(new AdRequest.Builder().build());
            return mInterstitialAd;
        } catch(Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 광고(AD) 출력
     */
    public void showAD() {
        try {
            runOnUiThread(new Runnable() {
                public void run() {
                    if(ad_id_type.equals("front")) {
                        if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
                            mInterstitialAd.setAdListener(new AdListener() {
                                @Override
                                public void onAdLoaded() {
                                    // Code to be executed when an ad finishes loading.
                                }

                                @Override
                                public void onAdOpened() {
                                    // Code to be executed when the ad is displayed.
                                }

                                @Override
                                public void onAdClicked() {
                                    // Code to be executed when the user clicks on an ad.
                                }

                                // Closing the interstitial runs the page's script named by my_id,
                                // so the page continues only after the user leaves the ad.
                                @Override
                                public void onAdClosed() {
                                    // Code to be executed when the user is about to return
                                    // to the app after tapping on an ad.
                                    callFunc();
                                }
                            });
                            mInterstitialAd.show();
                        } else {
                            Log.d("TAG", "The front ad wasn't loaded yet.");
                        }
                    } else {
                        if (rewardedAd != null && rewardedAd.isLoaded()) {
                            Activity activityContext = WonderUnseMain.this;
                            RewardedAdCallback adCallback = new RewardedAdCallback() {
                                @Override
                                public void onRewardedAdOpened() {
                                    // Ad opened.
                                }

                                // Each closed rewarded ad starts loading a replacement, because a
                                // shown rewarded ad cannot be shown again.
                                @Override
                                public void onRewardedAdClosed() {
                                    // Ad closed.
                                    loadAD(); // new ad loading.
                                }

                                @Override
                                public void onUserEarnedReward(RewardItem reward) {
                                    // ad_type chooses the reward: "reward" credits points on the
                                    // server, "call" runs the page script in my_id, and any other
                                    // value grants nothing.
                                    if(ad_type.equals("reward")) {
                                        addReward();
                                    } else if(ad_type.equals("call")) {
                                        callFunc();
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
                }
            });
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 광고 리워드 포인트 반영 함수.
     */
    private void addReward() {
        try {
            Single.fromCallable(new Callable<String>() {

                @Override
                public String call() throws Exception {

                    String resultVal = "";
                    try {
                        // For an id of the form "a/b", tmp[1] is "b"; an id with no slash would
                        // throw here and leave the result empty.
                        String[] tmp = ad_type1_ID_string.split("/");

                        EscapeUnescape eu = new EscapeUnescape();

                        StringEncrypter se = new StringEncrypter(aconfig.getConKey(), aconfig.getConIV());

                        String REQUEST_URL = "http://" + aconfig.getServerUrl(0)+ aconfig.getServerUrl(8) + "insert_reward.asp?adid="+tmp[1]+"&user_key="+eu.escape(se.encrypt(aconfig.getUserInfoDeviceId()));

                        URL url = new URL(REQUEST_URL); // 접속할 URL 주소
                        HttpURLConnection conn = (HttpURLConnection) url.openConnection();

                        try {
                            BufferedInputStream bis = new BufferedInputStream(conn.getInputStream());
                            // The server reply is decoded as EUC-KR, the same charset the notice
                            // check in onResume uses.
                            BufferedReader br = new BufferedReader(new InputStreamReader(bis, "EUC-KR"));
                            String line = null;

                            while ((line = br.readLine()) != null) { // read lines
                                resultVal = resultVal + line;
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            conn.disconnect();
                        }
                    } catch(Exception e) {
                        e.printStackTrace();
                    }
                    return resultVal;
                }
            }).subscribeOn(Schedulers.io())
                    /**
                     * 서버 응답 결과 출력(RxJAVA)
                     */
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnSuccess(new Consumer<String>() {
                        @Override
                        public void accept(String result) throws Exception {

                            try {

                                Toast.makeText(getApplicationContext(), result, Toast.LENGTH_SHORT).show();
                            } catch (IllegalStateException e) {
                                e.printStackTrace();
                            } catch (Exception e) {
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
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs my_id as a JavaScript statement in the main page: my_id "showResult()" becomes
     * "javascript:showResult();".
     */
    private void callFunc() {
        // 광고 이후 웹뷰의 지정된 스크립트 함수를 호출한다.
        try {
            mWeb.loadUrl("javascript:" + my_id + ";");
        } catch(Exception e) {
            Log.d(TAG, "Javascript Function Call Fail");
        }
    }

    /**
     * Fills the device id from the local database only when AppConfig has none, then sets userKey
     * to the escaped encrypted device id. If encryption throws, userKey keeps its empty default.
     */
    private void init() {
        String encryptedKey = "";

        if("".equals(aconfig.getUserInfoDeviceId())) {
            dbHandler = SQL_DBHandler.open(this);

            aconfig.setUserInfoDeviceId(dbHandler);

            dbHandler.close();
        }

        try {
            StringEncrypter se = new StringEncrypter(aconfig.getConKey(), aconfig.getConIV());

            userKey = eu.escape(se.encrypt(aconfig.getUserInfoDeviceId()));

            encryptedKey = se.encrypt(aconfig.getUserInfoDeviceId());
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            Base64Encoder.encode(encryptedKey.getBytes());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Checks every permission in AppConfig's list except entry 0 and stops at the first missing
     * one; a list of one entry or fewer counts as fully granted. Every entry, entry 0 included, is
     * then requested.
     */
    public void getPermissionAndAppStart() {
        // ANDROID M 이후 안드로이드 OS 버전의 권한을 부여 받은 부분을 여기서 수정할 수 있다.
        boolean app_used_permit;

        String[] app_permission = aconfig.getAppPermission();

        app_used_permit = true;

        for(int i = 1; i < app_permission.length; i++) {
            // 0 idx 는 검사하지 않는다.
            app_used_permit = ActivityCompat.checkSelfPermission(this, app_permission[i]) == PackageManager.PERMISSION_GRANTED;
            if(!app_used_permit) break;

        }

        // Permission 확인
        if((Build.VERSION.SDK_INT > 22)) {
            // SDK 23 이상에서는 런타임 권한 요청이 필요하다.
            if(!app_used_permit) {
                requestPermissions(app_permission, REQUEST_PERMISSION);
            } else {
                init();
            }
        } else {
            init();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // 권한 요청 CALLBACK FUNCTION
        if (requestCode == REQUEST_PERMISSION) {
            String[] app_permission = aconfig.getAppPermission();

            boolean app_used_permit; // NECESSARY PRIMISSION CHECK

            app_used_permit = true;

            for(int i = 1; i < app_permission.length; i++) {
                app_used_permit = ActivityCompat.checkSelfPermission(this, app_permission[i]) == PackageManager.PERMISSION_GRANTED;
                if(!app_used_permit) break;
            }

            if(app_used_permit){
                // init and then onResume run again so the membership read and the notice counter
                // run with the new permissions and userKey; this also counts as one more resume
                // for the every-sixth check.
                init();

                onResume(); // 권한 변경시에 함수 갱신 처리.
            } else {
                // The dialog cannot be dismissed: one button requests again, and the other closes
                // the activity, so the app never runs with a permission missing.
                new AlertDialog.Builder(this)
                        .setTitle(R.string.title6)
                        .setMessage(R.string.message54)
                        .setPositiveButton(R.string.button19, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                getPermissionAndAppStart();
                            }
                        }).setNegativeButton(R.string.button3, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                }).setCancelable(false).create().show();
            }
        }
    }

    /**
     * Firebase 토큰 서버 전송
     * @param hMap 파라미터 HASHMAP형태
     * @return 최종결과값
     */
    private String SendToken(HashMap<String, String> hMap, String REQUEST_URL) {
        HttpURLConnection con = null;
        BufferedReader reader = null;
        String resultData = "";

        try {
            URL url = new URL(REQUEST_URL); // 토큰을 POST 형식으로 전송

            Log.d("url", "Firebase Update : " + url);

            con = (HttpURLConnection) url.openConnection();
            con.setUseCaches(false);
            con.setRequestMethod("POST");
            con.setConnectTimeout(8000);
            con.setReadTimeout(8000);
            con.setDoInput(true);
            con.setDoOutput(true);

            Log.d("title", "getPostString(map) : " + getPostString(hMap));

            if(hMap != null) {
                OutputStream outputStream = con.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(outputStream, "UTF-8"));

                Log.d("title", "sendString(map) : " + getPostString(hMap));
                writer.write(getPostString(hMap));
                writer.flush();
                writer.close();
                outputStream.close();
            }

            int responseStatusCode = con.getResponseCode();

            if (responseStatusCode == HttpURLConnection.HTTP_OK) {
                Log.d("url", "HTTP 성공여부 : " + con.getResponseCode());

                reader =  new BufferedReader(new InputStreamReader(con.getInputStream()));

                StringBuffer buffer = new StringBuffer();

                String line = "";
                while((line = reader.readLine()) != null) {
                    buffer.append(line);
                }
                resultData = buffer.toString();
            } else {
                Log.d("상태 :","실패");
                Log.d("상태 :", Integer.toString(con.getResponseCode()));
            }
            con.disconnect();

        } catch (MalformedURLException e) {
            e.printStackTrace();
            return e.toString();
        } catch(Exception e) {
            e.printStackTrace();
            return e.toString();
        }

        return "SendToken 결과값 : " + resultData;
    }

    /**
     * 전달될 파라미터 값을 String 형태로 반환하는 함수
     * @param params 전송할 파라미터 HASHMAP형태
     * @return 파라미터 String 값
     */
    private String getPostString(HashMap<String, String> params) {
        StringBuilder result = new StringBuilder();

        boolean first = true;

        for(Map.Entry<String, String> entry : params.entrySet()) {
            if (first) {
                first = false;
            }
            else {
                result.append("&");
            }

            try {
                result.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
                result.append("=");
                result.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            } catch(UnsupportedEncodingException ue) {
                ue.printStackTrace();
            } catch(Exception e) {
                e.printStackTrace();
            }
        }

        return result.toString();
    }

    /**
     * 업데이트 관련 API(VERSION CHECK)
     */
    private static int getVersionCode_old(Context ctx) {
        try {
            PackageManager packageManager = ctx.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(ctx.getPackageName(), 0);

            return packageInfo.versionCode;
        } catch(Exception e) {
            e.printStackTrace();
        }

        return 0;
    }

    /**
     * getLongVersionCode is cast to int, keeping only the low 32 bits; any failure returns 0, and
     * 0 is below every positive required code, so it leads to the update prompt.
     */
    private static int getVersionCode_new(Context ctx) {
        try {
            PackageManager packageManager = ctx.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(ctx.getPackageName(), 0);
            return (int) packageInfo.getLongVersionCode();
        } catch(Exception e) {
            e.printStackTrace();
        }

        return 0;
    }

    /**
     * Either check alone can demand an update: a version name lower than needLastVersion or a
     * version code lower than needLastVersionCode. Null or empty inputs skip their check, and a
     * check that throws leaves the result unchanged.
     */
    public void cmdVersionUp(String needLastVersion, String needLastVersionCode, String version_update_chk) {
        boolean result = false;

        if(needLastVersion != null && !"".equals(needLastVersion)) {
            try {

                // Both version names need at least three numeric dotted parts; "1.4" throws, which
                // skips the name check.
                String[] tmp = needLastVersion.split("\\.");
                int conv_major = Integer.parseInt(tmp[0]);
                int conv_minor = Integer.parseInt(tmp[1]);
                int conv_patch = Integer.parseInt(tmp[2]);

                String liveVersionName = getPackageManager().getPackageInfo(getApplicationInfo().packageName, 0).versionName;

                tmp = liveVersionName.split("\\.");
                int major = Integer.parseInt(tmp[0]);
                int minor = Integer.parseInt(tmp[1]);
                int patch = Integer.parseInt(tmp[2]);
                // 현재 버전이 요구 버전보다 낮으면 업데이트.
                if(major < conv_major
                        || (major == conv_major && (minor < conv_minor
                        || (minor == conv_minor && patch < conv_patch)))) {
                    result = true;
                }
            } catch(Exception e) {
                e.printStackTrace();
            }
        }

        if(needLastVersionCode != null && !"".equals(needLastVersionCode)) {
            try {
                int needLastVersionCode_int = Integer.parseInt(needLastVersionCode);
                int liveVersionCode;

                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    liveVersionCode = getVersionCode_new(this);
                } else {
                    liveVersionCode = getVersionCode_old(this);
                }

                if((liveVersionCode >= needLastVersionCode_int)) {
                    // 현재 결과 유지
                } else {
                    result = true;
                }
            } catch(Exception e) {
                e.printStackTrace();
            }
        }

        if(result) {
            try {
                builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.title1);

                builder.setMessage(R.string.message44);
                builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        // Market numbers start at 1 and the market URL table at 0, hence the minus
                        // one.
                        intent.setData(Uri.parse(aconfig.getMarketUrl(aconfig.getMarketNum() - 1)));
                        startActivity(intent);
                        // The activity closes after opening the store, so an outdated version
                        // cannot continue past this dialog.
                        finish();
                    }
                });

                // Only "cancel" adds a dismiss button; with any other value the dialog cannot be
                // dismissed and the store button is the only way out.
                if("cancel".equals(version_update_chk)) {
                    builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                }

                builder.setCancelable(false);
                builder.create();
                builder.show();
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void goto_nexturl(String next_url) {
        String REQUEST_URL = "";

        if(!next_url.contains("http://"))
            REQUEST_URL = "http://" + aconfig.getServerUrl(0)+ aconfig.getServerUrl(8);

        REQUEST_URL = REQUEST_URL + next_url + "&faq_project_num=" + aconfig.getProjectNum();

        try {
            EscapeUnescape eu = new EscapeUnescape();

            StringEncrypter se = new StringEncrypter(aconfig.getConKey(), aconfig.getConIV());

            // If encryption throws, the page still loads, but its URL has no user_key parameter.
            REQUEST_URL = REQUEST_URL + "&user_key=" + eu.escape(se.encrypt(aconfig.getUserInfoDeviceId()));
        } catch(Exception e) {
            e.printStackTrace();
        }

        mWeb.loadUrl(REQUEST_URL);
    }

    /**
     * Handles results for the request codes declared below: GO_HOME reloads the main page,
     * SHUT_DOWN closes the app through AppConfig, and GO_CHARGE runs the page's playNum script.
     * Each acts only on RESULT_OK.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch(requestCode) {
            case GO_HOME:
                if(resultCode == RESULT_OK) {
                    mWeb.loadUrl("http://"+aconfig.getServerUrl(0)+aconfig.getServerUrl(8)+"?market_num=" + aconfig.getMarketNum() + "&user_key="+userKey);
                }
                break;
            case SHUT_DOWN:
                if(resultCode == RESULT_OK) {
                    aconfig.finishApp(WonderUnseMain.this);
                }
                break;
            case GO_CHARGE:
                // 충전
                if(resultCode == RESULT_OK) {
                    try {
                        mWeb.loadUrl("javascript:playNum()");
                    } catch(Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {

        // A page not on the app's server is replaced by the main page instead of going back
        // through another site's history.
        if(!mWeb.getUrl().contains("http://" + aconfig.getServerUrl(0))) {
            mWeb.loadUrl("http://"+aconfig.getServerUrl(0)+aconfig.getServerUrl(8)+"?market_num=" + aconfig.getMarketNum() + "&user_key="+userKey);
        } else {
            // Server pages with .asp in their URL go back in WebView history; other server pages,
            // such as the main page, go through the double-press exit.
            if (mWeb.getUrl().contains(".asp")) {
                mWeb.goBack();
            } else {
                // The first press arms mFlag and posts the handler message that clears it after
                // 2000 ms; a second press inside that window closes the activity.
                if (!mFlag) {

                    Toast.makeText(this, "'뒤로'버튼을 한번 더 누르시면 종료됩니다.", Toast.LENGTH_SHORT).show();

                    mFlag = true;

                    mHandler.sendEmptyMessageDelayed(0, 2000);

                } else {
                    super.onBackPressed();
                }
            }
        }
    }

    /**
     * Price of the last charge option shown by setChargePoint.
     */
    int chargeCost;

    Handler mHandler;

    /**
     * True only during the two seconds after the first back press.
     */
    boolean mFlag = false;

    /**
     * Empty until init succeeds; sent as user_key in most server URLs built here.
     */
    String userKey = "";

    TextView tv_title;

    ConnectivityManager manager;

    ProgressBar progressBar;

    AppConfig aconfig;

    EscapeUnescape eu;

    // AndroidBridge Object
    AndroidBridge ab;

    /**
     * Request codes: the first for the permission request, the rest for startActivityForResult
     * results read in onActivityResult.
     */
    private final int REQUEST_PERMISSION = 1;

    private final int GO_HOME = 2;
    private final int RESTART_CHK = 3;
    private final int SHUT_DOWN = 4;
    private final int GO_CHARGE = 5;

    /**
     * Counts onResume calls; each multiple of six triggers the notice check.
     */
    private int popChkNum = 0;

    private BillingClient mBillingClient;

    /**
     * 사용가능한 구독 skudetail list
     */
    List<SkuDetails> subscribeList = new ArrayList<>();  // 사용가능한 구독 리스트

    WebView mWebBackground;

    /**
     * Re-reads membership state on every resume and, on every sixth resume, asks the server for a
     * notice to show.
     */
    @Override
    protected void onResume() {
        super.onResume();

        // 회원 여부 확인
        dbHandler = SQL_DBHandler.open(this);

        try {
            Cursor cursor3 = dbHandler.selectData(aconfig.getSql(null, 15));

            if(cursor3.moveToNext()) {
                // A first column of 0 marks the user with setMemberZero(true); nothing in this
                // method sets it back to false.
                if(cursor3.getInt(0) == 0) {
                    aconfig.setMemberZero(true);
                }
            }

            cursor3.close();
        } catch(Exception e) {
            Log.d("#@#", "3 database error");
            e.printStackTrace();
        }

        dbHandler.close();

        // 6번째 onResume 마다 서버의 공지 팝업 여부를 확인한다.
        popChkNum++;

        // Counts 6, 12, 18 and so on trigger the check, so the first resume after launch never
        // does.
        if(popChkNum%6 == 0) {
            Single.fromCallable(new Callable<String>() {

                @Override
                public String call() throws Exception {

                    String resultVal = "";

                    HttpURLConnection conn = null;

                    URL url = null;

                    // The device id is reloaded from the database on the io thread, so the request
                    // does not depend on init having already run.
                    SQL_DBHandler handler = SQL_DBHandler.open(WonderUnseMain.this);

                    aconfig.setUserInfoDeviceId(handler);

                    handler.close();

                    String pBpInfo = aconfig.getUserInfoDeviceId();

                    String REQUEST_URL = "http://" + aconfig.getServerUrl(0)+ aconfig.getServerUrl(6) + "?mode=86&market_num=" + aconfig.getMarketNum();
                    try {
                        REQUEST_URL = REQUEST_URL + "&user_key=" + new EscapeUnescape().escape(new StringEncrypter(aconfig.getConKey(), aconfig.getConIV()).encrypt(pBpInfo))+ "&regid=" + aconfig.getRegId();
                    } catch(Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        url = new URL(REQUEST_URL); // 접속할 URL 주소
                        conn = (HttpURLConnection) url.openConnection();


                        try {
                            BufferedInputStream bis = new BufferedInputStream(conn.getInputStream());
                            BufferedReader br = new BufferedReader(new InputStreamReader(bis, "EUC-KR"));
                            String line = null;
                            while ((line = br.readLine()) != null) { // read lines
                                resultVal = resultVal + line;
                            }

                            // 마켓 버전 확인
                            if(aconfig.getMarketNum() == 2) {
                                MarketVersionChecker mvc = new MarketVersionChecker();

                                PackageManager pm = getPackageManager();
                                String packageName = getPackageName();

                                PackageInfo packageInfo = pm.getPackageInfo(packageName, 0);

                                String versionName = mvc.getMarketVersionFast(packageInfo.packageName);

                                resultVal = resultVal + "<>" + versionName;
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            conn.disconnect();
                        }
                    } catch(Exception e) {
                        e.printStackTrace();
                    }
                    return resultVal;
                }
            }).subscribeOn(Schedulers.io())
                    /**
                     * 응답에 따른 공지 팝업 처리(RxJAVA)
                     */
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnSuccess(new Consumer<String>() {
                        @Override
                        public void accept(String result) throws Exception {

                            try {

                                // The reply is split on "<>" and field 5 holds the notice id:
                                // "a<>b<>c<>d<>e<>17" opens PopUp with noid 17. Values "", "0" and
                                // "-1" open nothing.
                                String[] tmp = result.split("<>");

                                // With fewer than six fields this lookup throws; the exception is
                                // caught below, so no popup appears.
                                Log.d("#@#", tmp[5]);

                                if(!"".equals(result) && tmp.length > 4 && !"".equals(tmp[5]) && !"0".equals(tmp[5])) {
                                    if(!"-1".equals(tmp[5]) && !"".equals(tmp[5])) {

                                        Intent intent = new Intent(WonderUnseMain.this, PopUp.class);

                                        intent.putExtra("noid", tmp[5]);

                                        startActivity(intent);
                                    }
                                }
                                dbHandler.close();
                            } catch (IllegalStateException e) {
                                e.printStackTrace();
                            } catch (Exception e) {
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
        }
    }

    @Override
    protected void onStop() {
        // Resets the static panel flag whenever the screen leaves view.
        isLeftExpanded = false;
        super.onStop();
    }

    /**
     * Clears both WebViews' history and cache and deletes WebView database files before the
     * activity is destroyed.
     */
    @Override
    protected void onDestroy() {
        mWeb.clearHistory();

        mWeb.clearCache(true);

        mWebBackground.clearHistory();

        mWebBackground.clearCache(true);

        CookieManager.getInstance().setAcceptCookie(true);

        deleteDatabase("webview.db");

        deleteDatabase("webviewCache.db");

        super.onDestroy();
    }

    private FrameLayout.LayoutParams slidingPanelParameters;

    private FrameLayout.LayoutParams leftMenuPanelParameters;

    private ImageView bt_left;

    private int panelWidth;

    private LinearLayout leftMenuPanel;

    View ic_leftslidemenu;

    private LinearLayout slidingPanel;

    /**
     * Read when a rewarded ad finishes loading to decide whether the point-charge screen's reward
     * button is shown.
     */
    public static boolean isvisible;

    /**
     * Name of the page script that callFunc runs after an ad, used as a whole JavaScript
     * statement.
     */
    public static String my_id;

    /**
     * Chooses what a completed rewarded ad grants; see onUserEarnedReward in showAD.
     */
    public static String ad_type = "";

    /**
     * Shows a loaded interstitial and at once asks the same object to load the next one; when
     * nothing is loaded it only toasts. Requires loadAD_Front to have set mInterstitialAd first.
     */
    public void displayLoadedAd(){
        runOnUiThread(new Runnable() {
            public void run() {
                if(mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                    mInterstitialAd.loadAd(new AdRequest.Builder().build());
                } else {
                    Toast.makeText(getApplicationContext(), "AD LOADING..", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
