/*
 * Shows a server page chosen by the mode extra in a web view, with a JavaScript bridge that can
 * set the title text and reach the left menu. The left menu opens by shifting the full-width
 * content panel right by three quarters of the screen. While it is open, the content is disabled
 * and the ll_empty view closes the menu on touch. The menu settings are rebuilt from the local
 * database on each resume and handed to the bridge.
 */
package com.alvitia.wonderunse;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.alvitia.wonderunse.anim.CloseAnimation;
import com.alvitia.wonderunse.anim.ExpandAnimation;
import com.alvitia.wonderunse.util.CustomeWebChromeClient;
import com.alvitia.wonderunse.util.CustomeWebView;
import com.alvitia.wonderunse.util.CustomeWebViewClient;

/*
 * 서브 페이지 화면: extra "mode" 의 서버 페이지(?mode=...)를 웹뷰에 띄운다.
 */
public class WonderUnseSub extends AppCompatActivity {
	private final int GO_HOME = 2;
	/**
	 * Static, so it is shared by every instance of this screen; onStop closes an open menu so the
	 * flag is reset before the screen is left.
	 */
	private static boolean isLeftExpanded = false;

	AppConfig aconfig;
	WebView mWeb;
	AndroidBridge ab;
	LeftMenuSetting lms;
	View ic_leftslidemenu;
	LinearLayout slidingPanel, leftMenuPanel;
	private int panelWidth;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wonder_unse_sub);

		aconfig = AppConfig.getInstance();

		ProgressBar progressBar = (ProgressBar) findViewById(R.id.pb1);
		WebView wv_webview1 = (WebView) findViewById(R.id.wv_webview1);
		wv_webview1.setWebChromeClient(new CustomeWebChromeClient(this, this, progressBar));
		wv_webview1.setWebViewClient(new CustomeWebViewClient(this, this, progressBar));

		CustomeWebView customeWebView = new CustomeWebView();
		customeWebView.setWebView(wv_webview1);
		mWeb = customeWebView.getWebView();

		ab = new AndroidBridge(mWeb, this, this, null);
		ab.setTextView((TextView) findViewById(R.id.tv_title));
		mWeb.addJavascriptInterface(ab, "AndroidBridge");

		// A missing mode extra is concatenated as the text null.
		mWeb.loadUrl("http://" + aconfig.getServerUrl(0) + aconfig.getServerUrl(6) + "?mode=" + getIntent().getStringExtra("mode"));

		int width = getResources().getDisplayMetrics().widthPixels;
		// The content panel is widened to the full screen and the menu to 75 percent of it. On a
		// 1080-pixel screen the menu is 810 pixels, and the expand animation's 0.75 of the panel's
		// own width also moves it 810 pixels, matching the margin set when it ends.
		panelWidth = (int) (width * 0.75);
		((ImageView) findViewById(R.id.bt_left)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				menuLeftSlideAnimationToggle();
			}
		});

		ic_leftslidemenu = findViewById(R.id.ic_leftslidemenu);
		slidingPanel = (LinearLayout) findViewById(R.id.slidingPanel);
		FrameLayout.LayoutParams params1 = (FrameLayout.LayoutParams) slidingPanel.getLayoutParams();
		params1.width = width;
		slidingPanel.setLayoutParams(params1);
		leftMenuPanel = (LinearLayout) findViewById(R.id.leftMenuPanel);
		FrameLayout.LayoutParams params2 = (FrameLayout.LayoutParams) leftMenuPanel.getLayoutParams();
		params2.width = panelWidth;
		leftMenuPanel.setLayoutParams(params2);
	}

	void menuLeftSlideAnimationToggle() {
		View empty = findViewById(R.id.ll_empty);
		if (!isLeftExpanded) {
			isLeftExpanded = true;
			leftMenuPanel.setVisibility(View.VISIBLE);
			new ExpandAnimation(slidingPanel, panelWidth, "left", Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.75f, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0);
			// Passes false for the parent of ll_fragment while the menu is open. ll_empty becomes
			// visible, and any touch on it closes the menu, returning true to consume the touch.
			TodayUnse.enableDisableViewGroup((ViewGroup) findViewById(R.id.ll_fragment).getParent(), false);
			empty.setVisibility(View.VISIBLE);
			empty.setEnabled(true);
			empty.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					menuLeftSlideAnimationToggle();
					return true;
				}
			});
		} else {
			isLeftExpanded = false;
			// CloseAnimation resets the margins at once and animates back from 0.75 of the panel
			// width to 0.
			new CloseAnimation(slidingPanel, panelWidth, Animation.RELATIVE_TO_SELF, 0.75f, Animation.RELATIVE_TO_SELF, 0, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0);
			TodayUnse.enableDisableViewGroup((ViewGroup) findViewById(R.id.ll_fragment).getParent(), true);
			empty.setVisibility(View.GONE);
			empty.setEnabled(false);
		}
	}

	@Override
	public void onBackPressed() {
		// Back first walks the web view's history and only leaves the screen when there is none.
		if (mWeb.canGoBack()) {
			mWeb.goBack();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// When a screen started with request code GO_HOME returns OK, this screen also returns OK
		// and finishes, passing the result down to its own caller.
		if (requestCode == GO_HOME && resultCode == RESULT_OK) {
			setResult(RESULT_OK);
			finish();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The handle is closed right after the LeftMenuSetting constructor, so only work done
		// inside that constructor can use it. Each resume replaces the bridge's previous instance.
		SQL_DBHandler dbHandler = SQL_DBHandler.open(this);
		lms = new LeftMenuSetting(ic_leftslidemenu, dbHandler, this);
		dbHandler.close();
		lms.cmdSetAcitivityFinish(true);
		lms.cmdSetActivityResult(true, this);
		ab.setLeftMenuSetting(lms);
	}

	@Override
	protected void onStop() {
		if (isLeftExpanded) menuLeftSlideAnimationToggle();
		super.onStop();
	}
}
