/*
 * Shows the locally stored user profiles (name, sex, marital status, birth date and time) as a
 * list, and lets the user add, edit or delete a profile or pick a different lead user. The first
 * row is always treated as the lead user: it gets a check mark and cannot be deleted. onResume
 * re-reads the database and rebuilds the adapter, and it is also called directly after each delete
 * or selection to refresh the screen. In onCreate, the device id is encrypted into userKey, which
 * is sent to the server both for web pages loaded into the WebView and for a background fetch of
 * the point balance. That balance is stored in aconfig, the side menu and the database. A left or
 * right sliding menu shifts the main panel aside and blocks the rest of the screen while it is
 * open.
 */
package com.alvitia.wonderunse;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Insets;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Size;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.view.WindowMetrics;
import android.view.animation.Animation;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.alvitia.wonderunse.anim.CloseAnimation;
import com.alvitia.wonderunse.anim.ExpandAnimation;
import com.alvitia.wonderunse.util.CustomeWebChromeClient;
import com.alvitia.wonderunse.util.CustomeWebView;
import com.alvitia.wonderunse.util.CustomeWebViewClient;
import com.alvitia.wonderunse.util.EscapeUnescape;
import com.alvitia.wonderunse.util.StringEncrypter;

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
import java.util.ArrayList;
import java.util.concurrent.Callable;

@SuppressLint("SetJavaScriptEnabled")
public class WonderUnseUserList extends AppCompatActivity {

	// 사용자 리스트테이블에서 가지고 와서 ListView 뿌려지는 부분 (Adapter)
	class UserAdapter extends BaseAdapter {
		/**
		 * Holds the _id of the row at position 0, recorded while that row is built. The delete
		 * handler compares a row's id against it to refuse deleting the lead user.
		 */
		int	tempId;
		@Override
		public int getCount() {
			// userList is replaced by selectUserList on every onResume, and a new adapter is
			// attached then, so the count never goes stale within one adapter.
			return userList.size();
		}
		@Override
		public Object getItem(int position) {
			return userList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// user_list 란 xml 을 View 객체로 변환
			convertView = getLayoutInflater().inflate(R.layout.user_list, null);

			String	userSex;
			WonderUnseUser	wonderUnseUser = userList.get(position);

			if(position < 1){
				tempId = wonderUnseUser._id;
			}
			// Builds a label of the form "name(X) , married-text". X is the first character of sex
			// label 0 when userSex equals getUserSexArr2()[0]; any other value, including an
			// unknown one, falls to label 1. userMarried is used directly as an array index, so it
			// must lie within getUserMarriedArr.
			userSex	= wonderUnseUser.userName + "(";
			if(wonderUnseUser.userSex.equals( aconfig.getUserSexArr2()[0] )){
				userSex	+= aconfig.getUserSexArr()[0].substring(0, 1) + ")";
			}else{
				userSex	+= aconfig.getUserSexArr()[1].substring(0, 1) + ")";
			}
			userSex	+= " , " + aconfig.getUserMarriedArr()[wonderUnseUser.userMarried];

			TextView user_text_name = (TextView)convertView.findViewById(R.id.user_text_name);
			TextView user_text_saju = (TextView)convertView.findViewById(R.id.user_text_saju);
			user_text_name.setText(userSex);
			String	solar_lunar_date = "";
			// A user_solunar of 1 selects the solar date; any other value selects the lunar date.
			if(wonderUnseUser.user_solunar == 1){
				solar_lunar_date = wonderUnseUser.user_solar_birthdate;
			}else{
				solar_lunar_date = wonderUnseUser.user_lunar_birthdate;
			}
			solar_lunar_date += "/" + wonderUnseUser.user_birth_time + "/";
			// user_youn 1 takes precedence over user_solunar and selects label 2. For example,
			// solunar 1 with youn 0 gives "date/time/" + label 0, while solunar 0 with youn 0
			// gives label 1.
			if(wonderUnseUser.user_youn==1){
				solar_lunar_date += aconfig.getSolarLunarArr()[2];
			}else if(wonderUnseUser.user_solunar==1){
				solar_lunar_date += aconfig.getSolarLunarArr()[0];
			}else{
				solar_lunar_date += aconfig.getSolarLunarArr()[1];
			}

			user_text_saju.setText(solar_lunar_date);

			// Only the lead row shows the check mark. Because each row is freshly inflated, the
			// other rows keep the layout's default visibility.
			if(position == 0){//대표 이용자인 경우
				ImageView	user_list_chkbx_on = (ImageView) convertView.findViewById(R.id.iv_user_list_chkbx_on);
				user_list_chkbx_on.setVisibility(View.VISIBLE);
			}
			// Edit 클릭시 수정 부분
			TextView user_button_edit = (TextView) convertView.findViewById(R.id.userImgButtonEdit);
			// The row's _id is carried in the tag so the listener knows which user was tapped.
			// parseInt on the tag's string turns it back into an int.
			user_button_edit.setTag( wonderUnseUser._id );
			user_button_edit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(WonderUnseUserList.this, WonderUnseUserAdd.class);
					intent.putExtra("userKey", Integer.parseInt( v.getTag().toString() ) );
					// The edit screen is started without asking for a result. The list picks up
					// any changes through onResume when this screen returns.
					intent.putExtra("memberCount", memberCount);
					startActivity(intent);
				}
			});

			// Del 클릭시 사용자사주 삭제 부분
			TextView user_button_del = (TextView) convertView.findViewById( R.id.userImgButtonDel );
			user_button_del.setTag(wonderUnseUser._id);
			user_button_del.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					final String temp_id = v.getTag().toString();
					// Only ids other than the lead row's tempId may be deleted. The lead row's id
					// gets an information dialog instead.
					if(tempId != Integer.parseInt(temp_id)){
						AlertDialog.Builder builder = new AlertDialog.Builder( WonderUnseUserList.this );
						builder.setMessage("선택하신 사용자 사주 정보를 삭제 하시겠습니까?");

						builder.setPositiveButton(R.string.button1, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// The statement aconfig builds for code 2 receives the row's id as
								// its only parameter. onResume then re-reads the table and
								// rebuilds the adapter, so the row disappears from the list.
								SQL_DBHandler userDB = SQL_DBHandler.open( WonderUnseUserList.this );
								String[] param	= {temp_id,};
								userDB.cmdExecDB(aconfig.getSql(param, 2));
								userDB.close();
								onResume();		// 다시 onResume 을 탄다.
								Toast.makeText(WonderUnseUserList.this, R.string.message43, Toast.LENGTH_LONG).show();
							}
						});
						builder.setNegativeButton(R.string.button4, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
							}
						});
						builder.show();
					}else{
						AlertDialog.Builder builder = new AlertDialog.Builder( WonderUnseUserList.this );
						builder.setMessage("대표 사용자는 삭제할 수 없습니다.");
						builder.setNegativeButton(R.string.button4, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
							}
						});
						builder.show();
					}

				}
			});

			return convertView;
		}
	} // End of UserAdpter

	/**
	 * Tapping any row after the first makes that user the active one. Taps on position 0 do
	 * nothing.
	 */
	class MyOnItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if(position > 0){
				WonderUnseUser	wonderUnseUser = userList.get(position);
				SQL_DBHandler userDB = SQL_DBHandler.open( WonderUnseUserList.this );
				// Code 8 is run twice. The first run sets the flag to "0" for rows where
				// user_using_chk='1', then aconfig records the new id, and the second run sets "1"
				// for the tapped _id. Clearing before setting keeps the old flag from surviving
				// next to the new one.
				String[] param	= {"0", " user_using_chk='1'"};
				userDB.cmdExecDB(aconfig.getSql(param, 8));
				aconfig.setUserId(wonderUnseUser._id, userDB);
				String[] param2	= {"1", " _id='"+wonderUnseUser._id + "'"};
				userDB.cmdExecDB(aconfig.getSql(param2, 8));
				userDB.close();

				onResume();
				Toast.makeText(WonderUnseUserList.this, R.string.message40, Toast.LENGTH_LONG).show();
			}
		}
	} // End of MyOnItemClickListener

	// DB 부분
	SQL_DBHandler	dbHandler;

	// Class 변수
	AndroidBridge	ab;
	WebView			mWeb;
	EscapeUnescape	eu;
	// public 환경설정
	AppConfig  		aconfig;

	// 멤버변수 for 좌측슬라이드메뉴
	View ic_leftslidemenu;
	LeftMenuSetting lms;

	// 사용자 리스트를 다루기 위한 변수
	ArrayList<WonderUnseUser>	userList;
	ListView	userListView;
	LinearLayout llUserList1;
	TextView 	tvUserList1;
	TextView 	tvUserList2;
	TextView 	tvUserList3;
	/**
	 * Holds the device id, encrypted with the configured key and IV and then escaped. It stays ""
	 * if encryption throws, and is appended as user_key to every server URL built here.
	 */
	String		userKey;
	TextView 	tv_title;

	// 웹뷰 로딩바 변수
	ProgressBar progressBar;

	Intent	intent;

	private final String TAG	= "GuideUnseUserList";
	private final int GO_HOME	= 2;

	boolean	mFlag	= false;
	/**
	 * Set by selectUserList to the number of rows read. It is passed to the add and edit screens.
	 */
	int memberCount = 0;
	// global variable for left & right slide menu
	LinearLayout slidingPanel;
	LinearLayout leftMenuPanel;
	/**
	 * Static, so it outlives this instance. onStop closes an open left menu so the flag does not
	 * carry over to the next time the screen is shown.
	 */
	private static boolean isLeftExpanded;
	public static boolean isRightExpanded;
	/**
	 * Width of the side menu, set in onCreate to 75% of the screen width. For example, 1080 px
	 * gives 810.
	 */
	private int panelWidth;


	final Handler handler = new Handler(Looper.getMainLooper());


	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wonder_unse_user_list);

		// 값 설정
		aconfig		= AppConfig.getInstance();

		tv_title	= (TextView) findViewById(R.id.tv_title);
		progressBar	= (ProgressBar) findViewById(R.id.pb1);

		WebView	wv_webview1	= (WebView) findViewById(R.id.wv_webview1);
		wv_webview1.setWebChromeClient(new CustomeWebChromeClient(this, this, progressBar));
		wv_webview1.setWebViewClient(new CustomeWebViewClient(this, this, progressBar));

		CustomeWebView	customeWebView	= new CustomeWebView();
		customeWebView.setWebView(wv_webview1);
		mWeb	= customeWebView.getWebView();

		ab	= new AndroidBridge(mWeb, this, this, null);
		ab.setTextView(tv_title);

		mWeb.addJavascriptInterface(ab, "AndroidBridge");							// 자바스크립는 Bridge 펑션 선언

		eu = new EscapeUnescape();
		// 아래는 사용자 리스트를 다루기 위한 변수
		userListView	= (ListView) findViewById(R.id.userListView);
		llUserList1	= (LinearLayout) findViewById(R.id.ll_user_list1);
		tvUserList1	= (TextView) findViewById(R.id.tv_user_list1);
		tvUserList2	= (TextView) findViewById(R.id.tv_user_list2);
		tvUserList3	= (TextView) findViewById(R.id.tv_user_list3);

		userKey	= "";
		// The database is opened only to load the device id into aconfig and is closed straight
		// away. The encryption below reads that id, so this step must come first.
		dbHandler	= SQL_DBHandler.open( this );				// DB(Database) 값을 읽어 오기위한 Object
		aconfig.setUserInfoDeviceId(dbHandler);					// 사용자 디바이스 ID값을 userInfoDeviceId 에 설정
		dbHandler.close();

		try {
			// On any exception the message is logged and userKey keeps its empty value.
			StringEncrypter se = new StringEncrypter(aconfig.getConKey(), aconfig.getConIV());
			userKey	= eu.escape(se.encrypt( aconfig.getUserInfoDeviceId() )) ;
		} catch (Exception e) {
			Log.d("#@#", e.getMessage());
		}
		tvUserList1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				userListView.setVisibility( View.VISIBLE );
				llUserList1.setVisibility( View.GONE );
			}
		});
		tvUserList2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				userListView.setVisibility( View.GONE );
				llUserList1.setVisibility( View.VISIBLE );
			cmdWebViewUrl("http://" + aconfig.getServerUrl(0) + aconfig.getServerUrl(6) +
						"?mode="+4+"&user_key=" + userKey);
			}
		});
		tvUserList3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				userListView.setVisibility( View.GONE );
				llUserList1.setVisibility( View.VISIBLE );
				cmdWebViewUrl("http://" + aconfig.getServerUrl(0) + aconfig.getServerUrl(6) +
						"?mode="+5+"&user_key=" + userKey);
			}
		});


		// Get screen width.
		int screenWidth = getScreenWidth(this);

		// width of sliding menu
		panelWidth = (int)(screenWidth*0.75);

		ImageView lbtn = (ImageView) findViewById(R.id.bt_left);
		lbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				switch (view.getId()){
					case R.id.bt_left :
						menuLeftSlideAnimationToggle();
						break;
					case R.id.bt_right :
						menuRightSlideAnimationToggle();
						break;
					default :
						break;
				}
			}
		});



		// The Callable runs on the io scheduler, and the callbacks run on the main thread. It
		// reads the whole response as EUC-KR and joins the lines with no separator. Any failure is
		// caught inside, so the result is "" or whatever was read before the error.
		Single.fromCallable(new Callable<String>() {
			@Override
			public String call() throws Exception {
				String url = "http://"+ aconfig.getServerUrl(0)+ aconfig.getServerUrl(6) + "android/get_point.asp?user_key="+userKey;

				String result = "";

				try{
					URL get_url = new URL(url);
					HttpURLConnection connection = (HttpURLConnection) get_url.openConnection();
					try{
						BufferedInputStream in = new BufferedInputStream(connection.getInputStream());
						BufferedReader reader = new BufferedReader(new InputStreamReader(in, "EUC-KR"));
						String line;
						while((line = reader.readLine()) != null){
							result += line;
						}
					}catch(IOException e){
						e.printStackTrace();
					}catch(Exception e){
						e.printStackTrace();
					}finally{
						connection.disconnect();
					}
				}catch(Exception e){
					e.printStackTrace();
				}

				return result;
			}
		})
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.doOnSuccess(new Consumer<String>() {
					@Override
					public void accept(String point) throws Exception {

						// "-1" is treated as an error and ignored. Any other value is parsed as an
						// int; an empty or non-numeric reply throws NumberFormatException, which
						// is caught below, so nothing is stored.
						if("-1".equals(point)){
							// 오류
						}else{
							try{
								aconfig.setUserPoint(Integer.parseInt(point));
								lms.setPoint(point);
								SQL_DBHandler dbh = SQL_DBHandler.open( WonderUnseUserList.this );
								// The point value goes in the fourth parameter slot for statement
								// code 7. The first three slots are left empty.
								String[] param	= {"","","", point};
								dbh.cmdExecDB(aconfig.getSql(param, 7));
								dbh.close();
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
					public void accept(Throwable e) throws Exception {
					}
				})
				.subscribe();





		// 양력/음력/윤달 이용자추가
		ImageView	iv_user_add	= findViewById(R.id.iv_user_add);
		iv_user_add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent	= new Intent(WonderUnseUserList.this, WonderUnseUserAdd.class);
				intent.putExtra("memberCount", memberCount);
				// Started with GO_HOME so that onActivityResult can close this screen as well when
				// the add screen returns RESULT_OK.
				startActivityForResult(intent, GO_HOME);
			}
		});

		ic_leftslidemenu = findViewById(R.id.ic_leftslidemenu);

		// Left & Right Sliding Panel
		slidingPanel = (LinearLayout)findViewById(R.id.slidingPanel);
		FrameLayout.LayoutParams slidingPanelParameters = (FrameLayout.LayoutParams)slidingPanel.getLayoutParams();
		// The sliding panel is fixed to the full screen width so the animations can shift it aside
		// by a fraction of its own width, revealing the menu panel behind it at panelWidth.
		slidingPanelParameters.width = screenWidth;
		slidingPanel.setLayoutParams(slidingPanelParameters); //set panel width to screen width

		// 왼쪽 메뉴
		leftMenuPanel = (LinearLayout)findViewById(R.id.leftMenuPanel);
		FrameLayout.LayoutParams leftPanelParameters = (FrameLayout.LayoutParams)leftMenuPanel.getLayoutParams();
		leftPanelParameters.width = panelWidth;
		leftMenuPanel.setLayoutParams(leftPanelParameters);

	} // End of onCreate

	@SuppressLint({"NewApi","Deprecated"})
	private int getScreenWidth(Activity context){
		int columnWidth;
		final WindowManager windowManager = context.getWindowManager();

		// On API 30 and above, the width comes from the window bounds minus the left and right
		// system-bar insets, regardless of whether the bars are visible. For example, bounds 1080
		// with a 48 px right inset gives 1032. Older versions read widthPixels from the default
		// display's metrics.
		if (Build.VERSION.SDK_INT >= 30) {
			final WindowMetrics metrics = windowManager.getCurrentWindowMetrics();
			// Gets all excluding insets
			final WindowInsets windowInsets = metrics.getWindowInsets();
			Insets insets = windowInsets.getInsetsIgnoringVisibility(WindowInsets.Type.systemBars());

			int insetsWidth = insets.right + insets.left;
			int insetsHeight = insets.top + insets.bottom;

			// Legacy size that Display#getSize reports
			final Rect bounds = metrics.getBounds();
			final Size legacySize = new Size(bounds.width() - insetsWidth,
					bounds.height() - insetsHeight);
			columnWidth = legacySize.getWidth();
		} else {
			columnWidth = getwidthpixel();
		}

		return columnWidth;
	}



	private int getwidthpixel(){
		DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		return displayMetrics.widthPixels;
	}



	public void cmdWebViewUrl(String url){
		mWeb.loadUrl(url);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Passes RESULT_OK on to this screen's caller and closes, so an OK result from the add
		// screen closes this screen as well.
		if(requestCode == GO_HOME && resultCode == Activity.RESULT_OK){
			this.setResult(Activity.RESULT_OK);
			finish();
		}
	}

	@Override
	protected void onResume() {
		// Each call rebuilds the list, a new adapter and its click listener, and a new
		// LeftMenuSetting with a fresh database handle. The delete and selection handlers call it
		// directly to refresh the screen.
		selectUserList();
		userListView.setAdapter( new UserAdapter() );
		userListView.setOnItemClickListener( new MyOnItemClickListener() );

		dbHandler	= SQL_DBHandler.open( this );
		lms	= new LeftMenuSetting(ic_leftslidemenu, dbHandler, this);
		dbHandler.close();

		lms.cmdSetAcitivityFinish(true);
		lms.cmdSetActivityResult(true, this);

		super.onResume();
	}

	private void selectUserList() {
		// A new list is made on every call. If the query throws, the list stays empty or partly
		// filled and memberCount keeps its previous value, because that assignment sits inside the
		// try.
		userList = new ArrayList<WonderUnseUser>();

		SQL_DBHandler dbHandler	= SQL_DBHandler.open( this );
		try {
			Cursor cursor	= dbHandler.selectData(aconfig.getSql(null, 4));
			while( cursor.moveToNext() ) {
				WonderUnseUser wonderUnseUser = new WonderUnseUser();
				// Column indexes follow the order of the query aconfig returns for code 4. Column
				// 1 is not read.
				wonderUnseUser._id	= cursor.getInt(0);
				wonderUnseUser.userName	= cursor.getString(2);
				wonderUnseUser.user_solar_birthdate	= cursor.getString(3);
				wonderUnseUser.user_lunar_birthdate	= cursor.getString(4);
				wonderUnseUser.user_birth_time	= cursor.getString(5);
				wonderUnseUser.user_solunar	= cursor.getInt(6);
				wonderUnseUser.user_youn	= cursor.getInt(7);
				wonderUnseUser.userMarried = cursor.getInt(8);
				wonderUnseUser.userSex = cursor.getString(9);

				userList.add(wonderUnseUser);
			}
			memberCount = userList.size();
			cursor.close();
		} catch(Exception e) {
			Log.d(TAG, "database error");
		}
		dbHandler.close();
	}

	void menuLeftSlideAnimationToggle(){
		// Opening sets the flag and shows the left panel. It then animates the main panel from 0
		// to 0.75 of its own width to the right and disables every view under ll_fragment's parent
		// except bt_left. Finally it shows the ll_empty overlay over the main panel. Closing
		// reverses each of these steps.
		if(!isLeftExpanded){
			isLeftExpanded = true;
			leftMenuPanel.setVisibility(View.VISIBLE);
			// Expand main Layout
			new ExpandAnimation(slidingPanel, panelWidth, "left", Animation.RELATIVE_TO_SELF,
					0.0f,
					Animation.RELATIVE_TO_SELF,0.75f,
					Animation.ABSOLUTE,0.0f,
					Animation.ABSOLUTE,0.0f);

			// 메뉴열릴때 다른화면 조작금지
			FrameLayout	ll_rll_child	= (FrameLayout) findViewById(R.id.ll_fragment);
			enableDisableViewGroup((ViewGroup) ll_rll_child.getParent(), false);

			LinearLayout llempty = (LinearLayout) findViewById(R.id.ll_empty);
			llempty.setVisibility(View.VISIBLE);
			findViewById(R.id.ll_empty).setEnabled( true );
			// The overlay consumes every touch by returning true. The first event of a touch
			// closes the menu, which also hides and disables the overlay.
			findViewById(R.id.ll_empty).setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View view, MotionEvent motionEvent) {
					menuLeftSlideAnimationToggle();
					return true;
				}
			});
		}else{
			isLeftExpanded = false;
			new CloseAnimation(slidingPanel, panelWidth, Animation.RELATIVE_TO_SELF,
					0.75f,
					Animation.RELATIVE_TO_SELF, 0.0f,
					Animation.ABSOLUTE,0.0f,
					Animation.ABSOLUTE,0.0f);

			FrameLayout	ll_rll_child	= (FrameLayout) findViewById(R.id.ll_fragment);
			enableDisableViewGroup((ViewGroup) ll_rll_child.getParent(), true);

			LinearLayout llempty = (LinearLayout) findViewById(R.id.ll_empty);
			llempty.setVisibility(View.GONE);
			findViewById(R.id.ll_empty).setEnabled( false );
		}
	}

	public void menuRightSlideAnimationToggle(){

		// Works like the left toggle, but it hides the left panel and shifts the main panel to
		// -0.75 of its width, which moves it to the left.
		if(!isRightExpanded){
			isRightExpanded = true;
			leftMenuPanel.setVisibility(View.GONE);
			// Expand main Layout
			new ExpandAnimation(slidingPanel, panelWidth, "right", Animation.RELATIVE_TO_SELF,
					0.0f,
					Animation.RELATIVE_TO_SELF,-0.75f,
					Animation.ABSOLUTE,0.0f,
					Animation.ABSOLUTE,0.0f);

			// 메뉴열릴때 다른화면 조작금지
			FrameLayout	ll_rll_child	= (FrameLayout) findViewById(R.id.ll_fragment);
			enableDisableViewGroup((ViewGroup) ll_rll_child.getParent(), false);

			LinearLayout llempty = (LinearLayout) findViewById(R.id.ll_empty);
			llempty.setVisibility(View.VISIBLE);
			findViewById(R.id.ll_empty).setEnabled( true );
			findViewById(R.id.ll_empty).setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View view, MotionEvent motionEvent) {
					menuRightSlideAnimationToggle();
					return true;
				}
			});
		}else{
			isRightExpanded = false;
			new CloseAnimation(slidingPanel, panelWidth, Animation.RELATIVE_TO_SELF,
					-0.75f,
					Animation.RELATIVE_TO_SELF, 0.0f,
					Animation.ABSOLUTE,0.0f,
					Animation.ABSOLUTE,0.0f);

			FrameLayout	ll_rll_child	= (FrameLayout) findViewById(R.id.ll_fragment);
			enableDisableViewGroup((ViewGroup) ll_rll_child.getParent(), true);

			LinearLayout llempty = (LinearLayout) findViewById(R.id.ll_empty);
			llempty.setVisibility(View.GONE);
			findViewById(R.id.ll_empty).setEnabled( false );
		}
	}

	/**
	 * Recurses depth-first through the view tree. A view with id bt_left is skipped together with
	 * its whole subtree, so the menu button stays usable while the rest is disabled.
	 */
	public static void enableDisableViewGroup(ViewGroup viewGroup, boolean enabled) {
		int childCount = viewGroup.getChildCount();
		for (int i = 0; i < childCount; i++) {
			View view = viewGroup.getChildAt(i);
			if(!(view.getId() == R.id.bt_left)){
				view.setEnabled(enabled);
				if (view instanceof ViewGroup) {
					enableDisableViewGroup((ViewGroup) view, enabled);
				}
			}
		}
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.wonder_unse_main, menu);
		return true;
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.action_settings1:
				aconfig.companyInfoView(WonderUnseUserList.this);
				return true;
			// Starts the settings screen and then immediately finishes this one with RESULT_OK, so
			// the caller is told to close as well.
			case R.id.action_settings2:
				Intent intent = new Intent(this, WonderUnseSetting.class);
				startActivityForResult(intent, GO_HOME);
				this.setResult(Activity.RESULT_OK);
				finish();
				return true;
			case R.id.action_settings3:
				aconfig.finishApp(WonderUnseUserList.this);
				return true;
		}
		// 하위 메뉴가 없는 항목은 제목을 Toast 로 표시
		if (!item.hasSubMenu()) {
			Toast.makeText(this, item.getTitle(), Toast.LENGTH_SHORT).show();
			return true;
		}
		return false;
	}


	@Override
	protected void onStop() {
		// Only the left menu is closed here, because its static flag would otherwise leave the
		// next instance in the opened state.
		if (isLeftExpanded) menuLeftSlideAnimationToggle();
		super.onStop();
	}

}
