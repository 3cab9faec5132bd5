/*
 * Runs a point-charging screen with two tabs: a native list of charge packages and a WebView that
 * loads server pages with the encrypted user key. Tapping a package opens a confirmation dialog.
 * Confirming it loads a server page and starts a market-specific purchase activity, whose result
 * ends this screen with RESULT_OK. In the background, RxJava jobs send HTTP GETs on the io
 * scheduler and handle the replies on the main thread. One job refreshes the point balance and
 * writes it to AppConfig, the local database, the side menu and the balance label. Another checks
 * whether the reward ad may be offered, and setChargePoint2 reports free points the same way.
 */
package com.alvitia.wonderunse;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.alvitia.wonderunse.market.IAPPopup;
import com.alvitia.wonderunse.market.IAPPopup2;
import com.alvitia.wonderunse.util.CustomeWebChromeClient;
import com.alvitia.wonderunse.util.CustomeWebView;
import com.alvitia.wonderunse.util.CustomeWebViewClient;
import com.alvitia.wonderunse.util.EscapeUnescape;
import com.alvitia.wonderunse.util.StringEncrypter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;

/**
 * onCreate must run before any other method here, because it assigns every view, aconfig, ab, lms
 * and userKey that the later handlers read.
 */
public class WonderUnsePointCharge extends AppCompatActivity {

	private AdView mAdView;
	WebView mWeb;
	AlertDialog.Builder adb;
	Context context;

	EscapeUnescape eu;

	AndroidBridge ab;
	AppConfig aconfig;
	AlertDialog.Builder builder;

	Intent intent;
	/**
	 * Static, so it outlives a single instance; onCreate reassigns it each time the screen is
	 * built, and its tap handler hides it after asking the bridge to show the reward ad.
	 */
	@SuppressLint("StaticFieldLeak")
	static TableLayout tlrewardpoint;

	TextView tv_title;
	ProgressBar progressBar;

	ScrollView svCharge1;
	LinearLayout llCharge1, llCharge2, llCharge3, llCharge4, llCharge5, llCharge6, llCharge7, llCharge8;
	TextView tvCharge1, tvCharge2, tvCharge3, tvCharge4;

	@NonNull
	private final String TAG = "WonderUnsePointCharge";
	/**
	 * Request code for the purchase activities; onActivityResult finishes this screen for it
	 * whatever the result code.
	 */
	private final int GO_CHARGE = 3;

	/**
	 * Request code for the sub-screen opened by tvCharge3; onActivityResult finishes only when
	 * that screen returns RESULT_OK.
	 */
	private final int GO_HOME = 2;
	boolean mFlag = false;
	int memberCount = 0;
	final Handler handler = new Handler(Looper.getMainLooper());


	LinearLayout leftMenuPanel;
	LinearLayout slidingPanel;
	private int panelWidth;
	/**
	 * Static, so it is shared by every instance; onStop clears it.
	 */
	private static boolean isLeftExpanded;
	public static boolean isRightExpanded;

	View ic_leftslidemenu;

	LeftMenuSetting lms ;

	/**
	 * freePoint and freeCost are written by setChargePoint2 and read back through
	 * WonderUnsePointCharge.this inside its background job, because the method's parameters shadow
	 * these fields.
	 */
	int freePoint = 0;
	int freeCost = 0;
	/**
	 * Written by setChargePoint from AppConfig's price tables for the chosen package index.
	 */
	int chargePoint = 0;
	int chargeCost = 0;

	SQL_DBHandler dbHandler;
	String userKey;
	/**
	 * Sent as the adid query value to check_getreward.asp and handed to the bridge when that
	 * request answers "open".
	 */
	String adid = "0000000000";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		context = this;
		setContentView(R.layout.activity_wonder_unse_charge);


		aconfig = AppConfig.getInstance();

		// Tool Bar
		final ImageView ivToLeft = findViewById(R.id.bt_left);
		ivToLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		final ImageView ivToRight = findViewById(R.id.bt_right);
		ivToRight.setImageResource(R.drawable.icon_lnb_top1);
		ivToRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(Activity.RESULT_OK);
				finish();
			}
		});

		tv_title = findViewById(R.id.tv_title);

		eu = new EscapeUnescape();

		progressBar = findViewById(R.id.pb1);

		// The chrome client and the view client share progressBar, and later loads go through
		// mWeb, which is the view CustomeWebView returns after wrapping this one.
		WebView mWebOrigin = findViewById(R.id.wv_webview1);
		mWebOrigin.setWebChromeClient(new CustomeWebChromeClient(context, (Activity)context, progressBar));
		mWebOrigin.setWebViewClient(new CustomeWebViewClient((WonderUnsePointCharge) context, (Activity)context, progressBar));
		CustomeWebView mWebView = new CustomeWebView();
		mWebView.setWebView(mWebOrigin);
		mWeb = mWebView.getWebView();


		ab = new AndroidBridge(mWeb, context, (WonderUnsePointCharge) context, null);
		ab.setTextView(tv_title);

		// Registers the bridge under the name "AndroidBridge", so scripts in pages loaded into
		// mWeb can call its public methods.
		mWeb.addJavascriptInterface(ab, "AndroidBridge");

		/*
		 * userKey : userInfoDeviceId 를 암호화하고 escape 해서 서버에 넘겨줌
		 */
		userKey = "";
		// If encryption or escaping throws, userKey stays empty, and every later request carries
		// an empty user_key.
		try
		{
			StringEncrypter se = new StringEncrypter(aconfig.getConKey(),aconfig.getConIV());
			userKey = eu.escape(se.encrypt(aconfig.getUserInfoDeviceId()));
		}
		catch (Exception e)
		{
			e.printStackTrace();
			Log.d("#@#", e.getMessage());
		}

 		// The database handle is only lent to these two calls and is closed right after, so
 		// LeftMenuSetting gets it only while its constructor runs.
 		dbHandler =SQL_DBHandler.open(context);
 		// userinfo 값 설정
 		aconfig.setUserInfoDeviceId(dbHandler);
 		ic_leftslidemenu = findViewById(R.id.ic_leftslidemenu);
 		lms = new LeftMenuSetting(ic_leftslidemenu, dbHandler, context);
	 	dbHandler.close();


		svCharge1 = findViewById(R.id.sv_charge1);
		llCharge1 = findViewById(R.id.ll_charge1);
		tvCharge1 = findViewById(R.id.tv_charge1);
		// First tab: shows the native package list, hides the web panel and redraws the balance
		// from AppConfig. For example, 12345 becomes "12,345 P", with the grouping separator taken
		// from the default locale.
		tvCharge1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tvCharge2.setBackgroundResource(R.drawable.btn_g194_bg);
				tvCharge1.setBackgroundResource(R.drawable.btn_b194_bg4);

				svCharge1.setVisibility(View.VISIBLE);
				llCharge1.setVisibility(View.GONE);
				tvCharge4.setText(String.format("%,d", Math.round(Double.parseDouble("" + aconfig.getUserPoint()))) + " P");

				mWeb.clearHistory();
			}
		});

		tvCharge2 = findViewById(R.id.tv_charge2);
		// Second tab: swaps the panels and loads the mode=63 page. The logged URL leaves out the
		// user_key that the loaded URL carries.
		tvCharge2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tvCharge2.setBackgroundResource(R.drawable.btn_b194_bg4);
				tvCharge1.setBackgroundResource(R.drawable.btn_g194_bg);

				svCharge1.setVisibility(View.GONE);
				llCharge1.setVisibility(View.VISIBLE);
				Log.d("#@#", "http://" + aconfig.getServerUrl(0 ) + aconfig.getServerUrl( 6) + "?mode=63");
				cmdWebViewUrl("http://" + aconfig.getServerUrl(0 ) + aconfig.getServerUrl( 6) + "?mode=63&user_key="+userKey);

			}
		});

		tvCharge3 = findViewById(R.id.tv_charge3);
		// Starts WonderUnseSub with mode "80" and then finishes this screen at once, so its caller
		// gets RESULT_OK straight away.
		tvCharge3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// WebViewActivity 전환
				Intent intent = new Intent(context,WonderUnseSub.class);
				intent.putExtra("mode", "80");
				startActivityForResult(intent, GO_HOME);
				setResult(RESULT_OK);
				finish();
			}
		});

		tvCharge4 = findViewById(R.id.tv_charge4);

		llCharge2 = findViewById(R.id.ll_charge2);
		llCharge3 = findViewById(R.id.ll_charge3);
		llCharge4 = findViewById(R.id.ll_charge4);
		llCharge5 = findViewById(R.id.ll_charge5);
		llCharge6 = findViewById(R.id.ll_charge6);
		llCharge7 = findViewById(R.id.ll_charge7);

		// Must come after llCharge2 to llCharge7 are looked up above, because setClickListener
		// dereferences each of them.
		setClickListener();

		// 보상형 광고 (네이티브)
		// 광고 보고 포인트 받기
		tlrewardpoint = findViewById(R.id.tl_reward);
		// The tap asks the bridge to show the reward ad, then hides this row so it cannot be
		// tapped again during this screen's life.
		tlrewardpoint.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ab.cmdAdShow("charge_reward");
				tlrewardpoint.setVisibility(View.GONE);
			}
		});

		// 광고 애드몹
		// 광고 보고 포인트 받기
		checkAdmobBtnShow();

		//포인트 새로 갱신
		Single.fromCallable(new Callable<String>() {
			@Override
			public String call() throws Exception {
				// The callable catches its own exceptions and returns whatever it has read, so a
				// network failure still reaches doOnSuccess, usually with an empty string.
				String url = "http://" + aconfig.getServerUrl( 0) + aconfig.getServerUrl( 6) + "android/get_point.asp?user_key="+userKey;
				HttpURLConnection conn = null;
				String result = "";

				try {
					// URL 설정하고 접속하기
					URL urlToRequest = new URL(url);
					conn = (HttpURLConnection)urlToRequest.openConnection();


					try {

						// InputStream 으로 서버로 부터 응답을 받겟다
						BufferedInputStream responseBuffer = new BufferedInputStream(conn.getInputStream());

						// 스트림 --> 값 으로 변경
						BufferedReader reader = new BufferedReader(new InputStreamReader(responseBuffer, "EUC-KR"));
						String tmp_string = "";
						while ((tmp_string = reader.readLine()) != null)
						{
							result += tmp_string;
						}
					} catch (IOException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						// 모든 작업이 끝나면 접속 끊기
						conn.disconnect();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return result;
			}
		})
		.subscribeOn(Schedulers.io())
		.observeOn(AndroidSchedulers.mainThread())
		.doOnSuccess(new Consumer<String>() {
			@Override
			public void accept(String s) throws Exception {
				Log.e(TAG, s);
				try{
					// A reply of "-1" leaves everything unchanged. An empty or non-integer reply
					// makes parseInt throw, the inner catch takes it, and nothing is updated
					// either.
					if (!"-1".equals(s)) {
						try{

							// AppConfig is set first; if parseInt fails here, the label, database
							// and side menu keep their old values.
							aconfig.setUserPoint(Integer.parseInt(s));

							tvCharge4.setText(String.format("%,d", Math.round(Double.parseDouble("" + s))) + " P");

							// 내부 db에도 반영
							SQL_DBHandler sql_dbHandler = SQL_DBHandler.open(context);
							// Only the fourth slot carries data, the new point value; getSql turns
							// the array into the statement for case 7.
							String input[] = {"", "", "", s};
							sql_dbHandler.cmdExecDB(aconfig.getSql(input, 7));	// 내부 DB 유저 포인트 재설정
							sql_dbHandler.close();

							// 사이드메뉴에도 반영
							lms.setPoint(s);
						}catch(Exception e){
							e.printStackTrace();
						}
					}
				}catch(IllegalStateException e){
					e.printStackTrace();
				}catch(Exception e){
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


		// 애드몹 배너
		MobileAds.initialize(this, new OnInitializationCompleteListener() {
			@Override
			public void onInitializationComplete(InitializationStatus initializationStatus) {

			}
		});
		//새 광고 생성
		AdView mAdView1 = new AdView(this);
		mAdView1.setAdSize(AdSize.BANNER);
		mAdView1.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
		//광고를 추가할 레이아웃
		mAdView = findViewById(R.id.adView);
		// Create an ad request.
		AdRequest adRequest = new AdRequest.Builder().build();
		// Start loading the ad.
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


	/**
	 * Asks the server whether the reward ad may be offered, using the same fetch pattern as the
	 * point refresh in onCreate.
	 */
	private void checkAdmobBtnShow(){
		Single.fromCallable(new Callable<String>() {
			@Override
			public String call() throws Exception {
				String url = "http://" + aconfig.getServerUrl( 0) + aconfig.getServerUrl( 6) + "android/check_getreward.asp?adid=" + adid + "&user_key="+userKey;
				HttpURLConnection conn = null;
				String result = "";

				try {
					// URL 설정하고 접속하기
					URL urlToRequest = new URL(url);
					conn = (HttpURLConnection)urlToRequest.openConnection();


					try {

						// InputStream 으로 서버로 부터 응답을 받겟다
						BufferedInputStream responseBuffer = new BufferedInputStream(conn.getInputStream());

						// 스트림 --> 값 으로 변경
						BufferedReader reader = new BufferedReader(new InputStreamReader(responseBuffer, "EUC-KR"));
						String tmp_string = "";
						while ((tmp_string = reader.readLine()) != null)
						{
							result += tmp_string;
						}
					} catch (IOException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						// 모든 작업이 끝나면 접속 끊기
						conn.disconnect();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return result;
			}
		})
		.subscribeOn(Schedulers.io())
		.observeOn(AndroidSchedulers.mainThread())
		.doOnSuccess(new Consumer<String>() {
			@Override
			public void accept(String s) throws Exception {
				try{
					// Only the exact reply "open" registers adid with the bridge and sets
					// WonderUnseMain.isvisible; any other reply, including an empty one after a
					// failed request, leaves both untouched. s is never null because result starts
					// as "".
					if(s.equals("open")){
						ab.cmdSetAdID("reward", adid);
						WonderUnseMain.isvisible = true;
					}
				}catch(IllegalStateException e){
					e.printStackTrace();
				}catch(Exception e){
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

	/**
	 * chargeMode indexes AppConfig's point, price and product-id tables; setClickListener passes 0
	 * to 5. Market number 1 uses IAPPopup with getPID, and 2 uses IAPPopup2 with getPIDGoogle. Any
	 * other number shows no dialog.
	 */
	public void setChargePoint(int chargeMode) {
		chargePoint = aconfig.getPPointArr(chargeMode);
		chargeCost  = aconfig.getPMoneyArr(chargeMode);
		// Each amount goes through parseDouble and round to get a long for %,d. For example, a
		// package of 3000 points at 3300 gives the button label "3,000P/3,300원".
		String charge1 = String.format("%,d", Math.round(Double.parseDouble("" + chargePoint)));
		String charge2 = String.format("%,d", Math.round(Double.parseDouble("" + chargeCost)));
		if(aconfig.getMarketNum() == 1) {
			adb = new AlertDialog.Builder(this);
			adb.setPositiveButton(charge1 + "P/"+ charge2 + "원", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface arg0, int arg1) {

					// Loads the mode=65 page into the WebView before starting the purchase
					// activity, whose result returns through onActivityResult under GO_CHARGE.
					cmdWebViewUrl("http://"+aconfig.getServerUrl( 0)+aconfig.getServerUrl( 6)+"?mode=65&market_num="+aconfig.getMarketNum()+"&user_key="+userKey);

					String userInfoDeviceId = aconfig.getUserInfoDeviceId();
					//결제화면 다이얼로그 실행
					Intent intent = new Intent(WonderUnsePointCharge.this, IAPPopup.class);

					String pid = aconfig.getPID(chargeMode);
					String pName = getResources().getString(R.string.sidemenustr15);
					// pTid joins the product id and the device id with a comma; pBpInfo carries
					// the device id alone.
					String pTid = pid + "," + userInfoDeviceId;
					String pBpInfo = userInfoDeviceId;

					intent.putExtra("PID", pid);
					intent.putExtra("pName", pName);
					intent.putExtra("pTid", pTid);
					intent.putExtra("pBpInfo", pBpInfo);

					intent.putExtra("number", chargeMode);

					startActivityForResult(intent, GO_CHARGE);
					arg0.dismiss();
				}
			});
			adb.setNegativeButton(R.string.button4, new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface arg0, int arg1) {
					arg0.dismiss();
				}
			});
			adb.setTitle(R.string.title1);
			adb.setMessage(getString(R.string.message16, charge1, charge2));


			adb.show();
		}else if(aconfig.getMarketNum() == 2) {

			adb = new AlertDialog.Builder(this);
			adb.setPositiveButton(charge1 + "P/"+ charge2 + "원", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					cmdWebViewUrl("http://"+aconfig.getServerUrl( 0)+aconfig.getServerUrl( 6)+"?mode=65&market_num="+aconfig.getMarketNum()+"&user_key="+userKey);
					String userInfoDeviceId = aconfig.getUserInfoDeviceId();

					//결제화면 다이얼로그 실행
					Intent intent = new Intent(WonderUnsePointCharge.this, IAPPopup2.class);
					String pid = aconfig.getPIDGoogle(chargeMode);
					String pName = getResources().getString(R.string.sidemenustr15);
					String pTid = pid + "," + userInfoDeviceId;
					String pBpInfo = userInfoDeviceId;
					intent.putExtra("PID",pid);
					intent.putExtra("pName",pName);
					intent.putExtra("pTid",pTid);
					intent.putExtra("pBpInfo",pBpInfo);
					intent.putExtra("number", chargeMode);
					startActivityForResult(intent,GO_CHARGE);
					arg0.dismiss();
				}
			});
			adb.setNegativeButton(R.string.button4, new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface arg0, int arg1) {
					arg0.dismiss();
				}
			});
			adb.setTitle(R.string.title1);
			adb.setMessage(getString(R.string.message16, charge1, charge2));
			adb.show();
		}
	}

	/**
	 * Reports free points and their cost to the server, then shows the balance the reply returns.
	 * The reply is split on "<>", and the second piece is the new balance.
	 */
	public void setChargePoint2(int freePoint, int freeCost, String adID) {
		this.freePoint = freePoint;
		this.freeCost = freeCost;

		Single.fromCallable(new Callable<String>() {
			@Override
			public String call() throws Exception {
				String url = "http://"+aconfig.getServerUrl( 0)+aconfig.getServerUrl( 6)+"?mode=65&market_num="+aconfig.getMarketNum()+"&free_point=" + WonderUnsePointCharge.this.freePoint + "&gp_cost=" + WonderUnsePointCharge.this.freeCost + "&user_key="+userKey;
				HttpURLConnection conn = null;
				String result = "";

				try {
					// URL 설정하고 접속하기
					URL urlToRequest = new URL(url);
					conn = (HttpURLConnection)urlToRequest.openConnection();


					try {

						// InputStream 으로 서버로 부터 응답을 받겟다
						BufferedInputStream responseBuffer = new BufferedInputStream(conn.getInputStream());

						// 스트림 --> 값 으로 변경
						BufferedReader reader = new BufferedReader(new InputStreamReader(responseBuffer, "EUC-KR"));
						String tmp_string = "";
						while ((tmp_string = reader.readLine()) != null)
						{
							result += tmp_string;
						}
					} catch (IOException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						// 모든 작업이 끝나면 접속 끊기
						conn.disconnect();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return result;
			}
		})
		.subscribeOn(Schedulers.io())
		.observeOn(AndroidSchedulers.mainThread())
		.doOnSuccess(new Consumer<String>() {
			@Override
			public void accept(String s) throws Exception {
				try{
					String point[] = s.split("<>");
					// Nothing changes for an empty reply or one without "<>". For example, a reply
					// "x<>2500" gives point[1] = "2500", which sets AppConfig, the side menu and
					// the database, and shows "2,500 P".
					if(!"".equals(s)) {
						if (point.length > 1) {
							if (!"".equals(point[1])) {
								aconfig.setUserPoint(Integer.parseInt(point[1]));
								lms.setPoint(point[1]);

								tvCharge4.setText(String.format("%,d", Math.round(Double.parseDouble("" + point[1]))) + " P");

								// 내부 db에도 반영
								SQL_DBHandler sql_dbHandler = SQL_DBHandler.open(context);
								String input[] = {"", "", "", point[1]};
								sql_dbHandler.cmdExecDB(aconfig.getSql(input, 7));	// 내부 DB 유저 포인트 재설정
								sql_dbHandler.close();
							}
						}
					}
				}catch(IllegalStateException e){
					e.printStackTrace();
				}catch(Exception e){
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

	/**
	 * Each listener keeps its own chargeMode field, which maps llCharge2 to llCharge7 onto package
	 * indexes 0 to 5 in order.
	 */
	public void setClickListener() {
		llCharge2.setOnClickListener(new View.OnClickListener() {
			int chargeMode = 0;

			@Override
			public void onClick(View v) {
				setChargePoint(chargeMode);
			}
		});
		llCharge3.setOnClickListener(new View.OnClickListener() {
			int chargeMode = 1;

			@Override
			public void onClick(View v) {
				setChargePoint(chargeMode);
			}
		});
		llCharge4.setOnClickListener(new View.OnClickListener() {
			int chargeMode = 2;

			@Override
			public void onClick(View v) {
				setChargePoint(chargeMode);
			}
		});
		llCharge5.setOnClickListener(new View.OnClickListener() {
			int chargeMode = 3;

			@Override
			public void onClick(View v) {
				setChargePoint(chargeMode);
			}
		});
		llCharge6.setOnClickListener(new View.OnClickListener() {
			int chargeMode = 4;

			@Override
			public void onClick(View v) {
				setChargePoint(chargeMode);
			}
		});
		llCharge7.setOnClickListener(new View.OnClickListener() {
			int chargeMode = 5;

			@Override
			public void onClick(View v) {
				setChargePoint(chargeMode);
			}
		});
	}

	/**
	 * Webview cmd Url
	 */
	public void cmdWebViewUrl(String url) {
		// Every server page on this screen is loaded here, from both tabs and both charge dialogs,
		// and the back/forward list is cleared right after the load starts.
		mWeb.loadUrl(url);
		mWeb.clearHistory();
	}


	// 하위 화면 또는 결제 화면에서 돌아왔을 때 처리
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// GO_HOME passes the sub-screen's RESULT_OK up and closes this screen; any other result
		// code keeps it open.
		if(requestCode == GO_HOME)
		{
			if(resultCode == RESULT_OK)
			{
				setResult( Activity.RESULT_OK );
				finish();
			}
		}
		else if(requestCode == GO_CHARGE)
		{
			// The purchase activity's result code is not checked, so a cancelled purchase also
			// closes this screen with RESULT_OK.
			setResult( Activity.RESULT_OK );
			finish();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	// 뒤로가기 키는 웹뷰 뒤로가기로 처리
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key first steps back through the WebView's history and only falls through to
		// the default handling when there is no earlier page. The toolbar's left button calls
		// onBackPressed directly and skips this.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && mWeb.canGoBack()) {
			mWeb.goBack();
			return true;
		}
		else{
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onStop()	{
		// Cleared whenever the screen stops, so the static flag starts false when a screen becomes
		// visible again.
		isLeftExpanded = false;
		super.onStop();
	}

}
