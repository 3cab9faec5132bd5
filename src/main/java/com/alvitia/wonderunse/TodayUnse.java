/*
 * Shows the signed-in user's fortune for today and hosts two slide-out menus. onCreate binds the
 * views, stores today's date from AppConfig, then calls setUnseData, which chains database
 * lookups: each query's result becomes a parameter of the next, and the final row fills the text
 * and image views. menuLeftSlideAnimationToggle and menuRightSlideAnimationToggle slide
 * slidingPanel sideways by 75% of the screen width. While a menu is open, they disable the rest of
 * the layout and show a touch overlay that closes it. onResume rebuilds the left menu from a
 * briefly opened SQL_DBHandler, and menu actions that end in RESULT_OK finish this activity as
 * well.
 */
package com.alvitia.wonderunse;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Insets;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.view.WindowMetrics;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.alvitia.wonderunse.anim.CloseAnimation;
import com.alvitia.wonderunse.anim.ExpandAnimation;
import com.alvitia.wonderunse.util.Daejungsu;

public class TodayUnse extends AppCompatActivity implements View.OnClickListener{
	
	/**
	 * Request code for the settings screen; onActivityResult matches it to decide whether to
	 * finish this activity too.
	 */
	final private int GO_HOME = 2;
	
	ProgressBar progressBar;
	WebView mWeb;
	
	TextView tv_today_unse16, tv_today_unse17;
	
	AppConfig aconfig;
	Cursor cursor;
	SQL_DBHandler dbHandler;
	
	ImageView iv_today_unse1, iv_today_unse2, iv_today_unse3, iv_today_unse4, iv_today_unse5;
	TextView tv_today_unse01, tv_today_unse02, tv_today_unse03, tv_today_unse04, tv_today_unse05,
	 tv_today_unse06, tv_today_unse07, tv_today_unse08,
	 tv_today_unse09, tv_today_unse10, tv_today_unse11;
	WonderUnseUserDataSet userDataSet;
	
	/**
	 * Filled by userDataSet.setUserSajuData: index 11 is parsed as an int and added to the month total,
	 * and index 2 is shown at the start of the header line.
	 */
	String[] userCheckValue;
	
	/**
	 * Date parts from AppConfig: indices 0, 1 and 2 build the query dates and the header text. It
	 * must be set before setUnseData runs, because every query there reads it.
	 */
	String[] currentDateTime;

	private LinearLayout leftMenuPanel;
	private LinearLayout slidingPanel;
	
	View ic_leftslidemenu;
	
	private FrameLayout.LayoutParams leftMenuPanelParameters;
	private FrameLayout.LayoutParams slidingPanelParameters;
	
	private ImageView bt_left;
	TextView tv_title;
	
	private DisplayMetrics metrics;
	private int panelWidth;
	/**
	 * Static, so the open or closed state is shared by every TodayUnse instance; onCreate clears
	 * it, so a new instance starts with its menus closed.
	 */
	private static boolean isLeftExpanded;
	public static boolean isRightExpanded;
	
	LeftMenuSetting lms;
	private final String TAG = "TodayUnse";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.today_unse);
		isLeftExpanded = false;
		isRightExpanded = false;
		
		aconfig = AppConfig.getInstance();

		TextView bt_right = (TextView) findViewById(R.id.bt_right);
		int[] c = aconfig.getCurrentDateTimeInt();
		// Builds the label from the integer year, month and day, followed by element 5 of the
		// string date array in parentheses.
		bt_right.setText(""+c[0]+"년 "+c[1]+"월 "+c[2]+"일("+aconfig.getCurrentDateTimeString()[5]+")");

		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(R.string.setting_text2);
		
		userDataSet = new WonderUnseUserDataSet(TodayUnse.this);
		
		tv_today_unse01 = (TextView) findViewById(R.id.tv_today_unse01);
		tv_today_unse02 = (TextView) findViewById(R.id.tv_today_unse02);
		tv_today_unse03 = (TextView) findViewById(R.id.tv_today_unse03);
		tv_today_unse04 = (TextView) findViewById(R.id.tv_today_unse04);
		tv_today_unse05 = (TextView) findViewById(R.id.tv_today_unse05);
		
		tv_today_unse06 = (TextView) findViewById(R.id.tv_today_unse06);
		tv_today_unse07 = (TextView) findViewById(R.id.tv_today_unse07);
		tv_today_unse08 = (TextView) findViewById(R.id.tv_today_unse08);
		
		tv_today_unse09 = (TextView) findViewById(R.id.tv_today_unse09);
		tv_today_unse10 = (TextView) findViewById(R.id.tv_today_unse10);
		tv_today_unse11 = (TextView) findViewById(R.id.tv_today_unse11);

		tv_today_unse16 = (TextView) findViewById(R.id.tv_today_unse16);
		tv_today_unse17 = (TextView) findViewById(R.id.tv_today_unse17);
		
		
		iv_today_unse1 = (ImageView) findViewById(R.id.iv_today_unse1);
		iv_today_unse2 = (ImageView) findViewById(R.id.iv_today_unse2);
		iv_today_unse3 = (ImageView) findViewById(R.id.iv_today_unse3);
		iv_today_unse4 = (ImageView) findViewById(R.id.iv_today_unse4);
		iv_today_unse5 = (ImageView) findViewById(R.id.iv_today_unse5);
		
		currentDateTime = aconfig.getCurrentDateTimeString();
		
		setUnseData();
		
		
		// The left menu takes 75% of the usable width, for example 810 px on a 1080 px screen.
		// This matches the 0.75f offsets passed to the slide animations.
		panelWidth = (int) (getScreenWidth(this) * 0.75);

		bt_left = (ImageView) findViewById(R.id.bt_left);
		bt_left.setOnClickListener(this);

		
		ic_leftslidemenu = findViewById(R.id.ic_leftslidemenu);
		
		// leftMenu animation-------------------------------------------------
		metrics = getResources().getDisplayMetrics();
		slidingPanel = (LinearLayout) findViewById(R.id.slidingPanel);
	    slidingPanelParameters = (android.widget.FrameLayout.LayoutParams) slidingPanel
	            .getLayoutParams();
	    // The sliding content is forced to the full display width, so sliding it sideways uncovers
	    // the menu panel beneath it instead of shrinking it.
	    slidingPanelParameters.width = metrics.widthPixels;
	    slidingPanel.setLayoutParams(slidingPanelParameters);

	    
	    leftMenuPanel = (LinearLayout) findViewById(R.id.leftMenuPanel);
	    leftMenuPanelParameters = (android.widget.FrameLayout.LayoutParams) leftMenuPanel
	            .getLayoutParams();
	    leftMenuPanelParameters.width = panelWidth;
	    leftMenuPanel.setLayoutParams(leftMenuPanelParameters);
	}
	
	//화면 폭(시스템 바 제외)을 OS 버전에 맞게 구한다.
	private int getScreenWidth(Activity activity) {
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
			WindowMetrics windowMetrics = activity.getWindowManager().getCurrentWindowMetrics();
			Insets insets = windowMetrics.getWindowInsets()
					.getInsetsIgnoringVisibility(WindowInsets.Type.systemBars());
			return windowMetrics.getBounds().width() - insets.left - insets.right;
		} else {
			return getwidthpixel();
		}
	}
	
	private int getwidthpixel() {
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		return metrics.widthPixels;
	}
	
	/**
	 * Each step's query output is the next step's input: query 17 gives two characters, query 18
	 * gives a number added to the user's value, query 9 gives a date string, and query 10 gives
	 * the key for query 11, whose row fills the views. A failed query only logs, leaving its
	 * default ("" or 0) for the next step; without a date from query 9 or a row from query 11 the
	 * views keep their empty texts.
	 */
	public void setUnseData() {
		SQL_DB2Handler dataDbHandler = SQL_DB2Handler.open(TodayUnse.this);
		SQL_DBHandler userDbHandler = SQL_DBHandler.open(TodayUnse.this);
		
		// A user id of 0 is passed to setUserId with the open handler, so it must happen before
		// userDbHandler is closed and before userDataSet reads the id.
		if (aconfig.getUserId() == 0) {
			aconfig.setUserId(0, userDbHandler);
		}
		
		userDbHandler.close();
		userCheckValue = userDataSet.setUserSajuData(aconfig.getUserId());
		
		String dn1 = "";
		String dn2 = "";
		
		// The day is always fixed at 10, so the lookup depends only on the current year and month.
		String[] sql = new String[]{currentDateTime[0]+"-"+currentDateTime[1]+"-10"};
		try {
			cursor = dataDbHandler.selectData(aconfig.getSql(sql, 17));
			if (cursor.moveToNext()) {
				// Only the second character of each column is kept; for example, a value "XY"
				// gives "Y".
				dn1 = cursor.getString(0).substring(1, 2);
				dn2 = cursor.getString(1).substring(1, 2);
				
			}
			cursor.close();
			cursor = null;
		} catch (Exception e) {
			Log.d("TodayUnse", "3database error");
		}
		
		String[] sql2 = new String[]{dn1, dn2};
		int cw_total = 0;
		try {
			cursor = dataDbHandler.selectData(aconfig.getSql(sql2, 18));
			if (cursor.moveToNext()) {
				cw_total = cursor.getInt(0);
			}
			cursor.close();
			cursor = null;
		} catch (Exception e) {
			Log.d("TodayUnse", "4database error");
		}
		
		
		// The sum is passed to Daejungsu as a decimal string; for example, a user value "12" plus
		// cw_total 5 gives "17".
		int cwTot = Integer.parseInt(userCheckValue[11])+cw_total;
		Daejungsu daejungsu = new Daejungsu(""+cwTot);
		
		String[] raData = new String[18];
		
		String mlPositive = "";
		
		String[] sql3 = new String[]{currentDateTime[0]+"-"+currentDateTime[1]+"-"+currentDateTime[2]};
		try {
			cursor = dataDbHandler.selectData(aconfig.getSql(sql3, 9));
			if (cursor.moveToNext()) {
				mlPositive = cursor.getString(0);
			}
			cursor.close();
			cursor = null;
		} catch (Exception e) {
			Log.d("TodayUnse", "1database error");
		}
		// No date row for today: there is no fortune to show.
		if ("".equals(mlPositive)) {
			dataDbHandler.close();
			return;
		}
		
		// The first parameter concatenates digits 2 and 3 from Daejungsu as text, not as a sum.
		// The second is the last two characters of the date string from query 9.
		String[] sql4 = new String[]{""+daejungsu.getDaejungsu(2)+daejungsu.getDaejungsu(3), mlPositive.substring(mlPositive.length()-2)};
		String jaehwa = "";
		
		try {
			cursor = dataDbHandler.selectData(aconfig.getSql(sql4, 10));
			if (cursor.moveToNext()) {
				jaehwa = cursor.getString(0);
			}
			cursor.close();
			cursor = null;
		} catch (Exception e) {
			Log.d("TodayUnse", "2database error");
		}
		
		// The second dash-separated field of mlPositive is read as the month; for example,
		// "...-07-..." gives 7, which is odd and selects "B".
		int monthTmp = Integer.parseInt(mlPositive.split("-")[1]);
		
		Log.d("#@#", monthTmp+";");
		
		// 짝수 달은 A, 홀수 달은 B
		String[] sql5 = new String[]{jaehwa, (monthTmp%2==0? "A" : "B")};
		try {
			cursor = dataDbHandler.selectData(aconfig.getSql(sql5, 11));
			if (cursor.moveToNext()) {

				// Columns map out of order: 0 to 4 go to raData[0..4], 7 to 17 go to
				// raData[5..15], and columns 5 and 6 go to raData[16] and raData[17]. If no row
				// matches, every entry stays null.
				raData[0] = cursor.getString(0);
				raData[1] = cursor.getString(1);
				raData[2] = cursor.getString(2);
				raData[3] = cursor.getString(3);
				raData[4] = cursor.getString(4);

				raData[5] = cursor.getString(7);
				raData[6] = cursor.getString(8);
				raData[7] = cursor.getString(9);
				raData[8] = cursor.getString(10);
				raData[9] = cursor.getString(11);
				raData[10] = cursor.getString(12);

				raData[11] = cursor.getString(13);
				raData[12] = cursor.getString(14);
				raData[13] = cursor.getString(15);
				raData[14] = cursor.getString(16);
				raData[15] = cursor.getString(17);

				raData[16] = cursor.getString(5);
				raData[17] = cursor.getString(6);
				

			}
			cursor.close();
			cursor = null;
		} catch (Exception e) {
			Log.d("TodayUnse", "2database error");
		}
		dataDbHandler.close();
		// No fortune row for today's key: there is nothing to show.
		if (raData[9] == null) {
			return;
		}
		
		tv_today_unse01.setText(raData[0]);
		tv_today_unse02.setText(raData[1]);
		tv_today_unse03.setText(raData[2]);
		tv_today_unse04.setText(raData[3]);
		tv_today_unse05.setText(raData[4]);

		tv_today_unse16.setText(raData[16]);
		tv_today_unse17.setText(raData[17]);

		tv_today_unse06.setText(raData[5]);
		tv_today_unse07.setText(raData[6]);
		tv_today_unse08.setText(raData[7]);
		// Only the first resource id returned for the value in raData[8] is used, as the image of
		// iv_today_unse5.
		int[] color_tmp = aconfig.getColorRes(raData[8]);
		// raData[9] must hold at least three comma-separated integers; for example, "3, 7, 9" is
		// trimmed to 3, 7 and 9, and each picks a number image.
		String[] tmp_num = raData[9].split(",");
		iv_today_unse1.setBackgroundResource(aconfig.getNumImg(Integer.parseInt(tmp_num[0].trim())));
		iv_today_unse2.setBackgroundResource(aconfig.getNumImg(Integer.parseInt(tmp_num[1].trim())));
		iv_today_unse3.setBackgroundResource(aconfig.getNumImg(Integer.parseInt(tmp_num[2].trim())));
		// raData[10] drives both the image from getCompImgRes and the suffixed text in
		// tv_today_unse11.
		iv_today_unse4.setImageResource(aconfig.getCompImgRes(raData[10]));
		
		tv_today_unse11.setText(raData[10]+"쪽");
		
		iv_today_unse5.setImageResource(color_tmp[0]);
		
		tv_today_unse09.setText(raData[8]);
		
		tv_today_unse10.setText(userCheckValue[2]+"님의 오늘의 운세입니다. [ "+currentDateTime[0]+"."+currentDateTime[1]+"."+currentDateTime[2]+" ]");
		
	}
	
	/**
	 * Recursively sets the enabled state of every descendant except bt_left. The subtree under
	 * bt_left is skipped as well, so the menu button keeps working while the rest is locked.
	 */
	public static void enableDisableViewGroup(ViewGroup viewGroup, boolean enabled) {
	    int childCount = viewGroup.getChildCount();
	    for (int i = 0; i < childCount; i++) {
	        View view = viewGroup.getChildAt(i);
	        if(view.getId() != R.id.bt_left) {
	        	view.setEnabled(enabled);
	        	if (view instanceof ViewGroup) {
	        		enableDisableViewGroup((ViewGroup) view, enabled);
	        	}
	        }
	    }
	}

	
	@Override
	public void onClick(View v) {
		// left right menu animation
		switch(v.getId()) {
			case R.id.bt_left:
			    menuLeftSlideAnimationToggle();
			    
			    break;
			case R.id.bt_right:
				menuRightSlideAnimationToggle();
				
				break;
			
		}
	}
	
	/**
	 * The flag is flipped first, and the overlay's touch listener calls this method again, so a
	 * touch outside the open menu runs the collapse branch.
	 */
	void menuLeftSlideAnimationToggle() {
		if (!isLeftExpanded) {
			isLeftExpanded = true;
			// Expand
			leftMenuPanel.setVisibility(View.VISIBLE);
			
			// Slides the content right by 0.75 of its width, uncovering leftMenuPanel, which was
			// just made visible.
			new ExpandAnimation(slidingPanel, panelWidth, "left", 1, 0.0f, 1, 0.75f, 0, 0.0f, 0, 0.0f);
			
			//Disable outer touch event
			enableDisableViewGroup(((FrameLayout)findViewById(R.id.ll_fragment).getParent()),false);
			((LinearLayout)findViewById(R.id.ll_empty)).setVisibility(View.VISIBLE);
			findViewById(R.id.ll_empty).setEnabled(true);
			findViewById(R.id.ll_empty).setOnTouchListener(new View.OnTouchListener() {
			    @Override
			    public boolean onTouch(View v, MotionEvent event) {
			    	menuLeftSlideAnimationToggle();
			    	// Returning true consumes the touch, so nothing under the overlay receives it.
			    	return true;
			    }
			});
		} else {
			isLeftExpanded = false;
			// Collapse
			new CloseAnimation(slidingPanel,  panelWidth, 1, 0.75f, 1, 0.0f, 0, 0.0f, 0, 0.0f);
			
			//Enable outer touch event
			enableDisableViewGroup(((FrameLayout)findViewById(R.id.ll_fragment).getParent()),true);
			((LinearLayout)findViewById(R.id.ll_empty)).setVisibility(View.GONE);
			findViewById(R.id.ll_empty).setEnabled(false);
		}
	 }

    /**
     * Mirrors the left toggle, but hides leftMenuPanel and slides the content left by -0.75, so
     * the right-hand area shows instead.
     */
    public void menuRightSlideAnimationToggle() {
    	if (!isRightExpanded) {
    		isRightExpanded = true;
    		leftMenuPanel.setVisibility(View.GONE);
    		
    		new ExpandAnimation(slidingPanel, panelWidth, "right", 1, 0.0f, 1, -0.75f, 0, 0.0f, 0, 0.0f);
    		
    		//disable outer touch event
    		enableDisableViewGroup(((FrameLayout)findViewById(R.id.ll_fragment).getParent()),false);
			((LinearLayout)findViewById(R.id.ll_empty)).setVisibility(View.VISIBLE);
			findViewById(R.id.ll_empty).setEnabled(true);
			findViewById(R.id.ll_empty).setOnTouchListener(new View.OnTouchListener() {
			    @Override
			    public boolean onTouch(View v, MotionEvent event) {
			    	menuRightSlideAnimationToggle();
			    	return true;
			    }
			});
    	} else {
    		isRightExpanded = false;
    		
    		new CloseAnimation(slidingPanel, panelWidth, 1, -0.75f, 1, 0.0f, 0, 0.0f, 0, 0.0f);
    		
    		// enable outer touch event
    		enableDisableViewGroup(((FrameLayout)findViewById(R.id.ll_fragment).getParent()),true);
			((LinearLayout)findViewById(R.id.ll_empty)).setVisibility(View.GONE);
			findViewById(R.id.ll_empty).setEnabled(false);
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
		
		// Handle item selection
		switch (item.getItemId()) {
		case R.id.action_settings1:
			aconfig.companyInfoView(this);
			return true;
		case R.id.action_settings2:
			// The settings screen is started for a result, and this activity then reports
			// RESULT_OK and finishes immediately.
			Intent intent = new Intent(TodayUnse.this, WonderUnseSetting.class);
			startActivityForResult(intent, GO_HOME);
			setResult(RESULT_OK);
			finish();
			return true;
		case R.id.action_settings3:
			aconfig.finishApp(TodayUnse.this);
			return true;
		default:
			break;
		}
		
		// Unhandled items without a submenu show their title as a toast and are consumed; items
		// with a submenu fall through and return false.
		if (item.hasSubMenu()) {
			
		} else {
			Toast.makeText(this, item.getTitle(), Toast.LENGTH_SHORT).show();
			return true;
		}

		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		super.onActivityResult(requestCode, resultCode, data);
		
		// When settings returns RESULT_OK, that result is passed up and this activity finishes, so
		// the chain of screens closes together.
		if(requestCode == GO_HOME && resultCode == RESULT_OK) {
			
			setResult(RESULT_OK);
			finish();
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// A loading dialog left showing is hidden when the activity stops, so it does not stay
		// attached to a window that is no longer visible.
		if (CDialog.getDialog() != null) {
			CDialog.hideLoading();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The handler is closed as soon as the LeftMenuSetting constructor returns, so the handler
		// is available only during construction. The menu is rebuilt on every resume.
		dbHandler = SQL_DBHandler.open(this);

		lms = new LeftMenuSetting(ic_leftslidemenu, dbHandler, this);
		dbHandler.close();
		lms.cmdSetAcitivityFinish(true);
		lms.cmdSetActivityResult(true, this);
	}
	

}
