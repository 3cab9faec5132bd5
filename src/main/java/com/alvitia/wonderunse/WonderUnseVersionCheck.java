/*
 * Shows the installed app version next to the latest version. The latest version is fetched off
 * the main thread, either through MarketVersionChecker or from a server text reply. If the two
 * strings differ, the version image becomes a button that opens the store page and finishes the
 * activity. The activity also hosts a sliding menu: a full-width panel is animated sideways by 75%
 * of its width to reveal a left (or right) menu. While a menu is open, the content views are
 * disabled and a touch overlay closes the menu again. Options-menu items and onActivityResult both
 * finish the activity with RESULT_OK so the caller can react.
 */
package com.alvitia.wonderunse;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Insets;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.view.WindowMetrics;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.alvitia.wonderunse.anim.CloseAnimation;
import com.alvitia.wonderunse.anim.ExpandAnimation;
import com.alvitia.wonderunse.util.EscapeUnescape;
import com.alvitia.wonderunse.util.MarketVersionChecker;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;

public class WonderUnseVersionCheck extends AppCompatActivity  {
    private final String TAG = "GuideUnseVersionCheck";
    /**
     * Static, so the open state of the right menu is shared by every instance of this activity and
     * survives recreation.
     */
    public static boolean isRightExpanded = false;
    /**
     * Request code passed to startActivityForResult for the settings screen; onActivityResult
     * matches on it.
     */
    private final int GO_HOME = 2;
    ImageView iv_version2;
    TextView tv_version2;
    TextView tv_version4;//최신버전
    LinearLayout slidingPanel;
    LinearLayout leftMenuPanel;
    View ic_leftslidemenu;
    /**
     * Width of the left menu panel and distance the sliding panel moves, set in onCreate to 75% of
     * the usable screen width.
     */
    private int panelWidth;
    /**
     * Static like isRightExpanded; onStop closes an open left menu so a new instance starts with
     * the left menu closed.
     */
    private static boolean isLeftExpanded = false;
    AlertDialog.Builder builder;
    EscapeUnescape eu;
    String currentVersion;
    String lastVersion;
    String packageName;
    ProgressBar progressBar;
    Intent intent;
    boolean mFlag = false;
    int memberCount = 0;
    SQL_DBHandler dbHandler;
    LeftMenuSetting lms;
    final Handler handler = new Handler(Looper.getMainLooper());

    /* Android Bridge */
    AndroidBridge ab;
    AppConfig aconfig;
    String userKey;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wonder_unse_version);

        aconfig = AppConfig.getInstance();
        iv_version2 = (ImageView) findViewById(R.id.iv_version2);
        tv_version2 = (TextView) findViewById(R.id.tv_version2);
        tv_version4 = (TextView) findViewById(R.id.tv_version4);

        try {
            // If the package lookup fails, currentVersion and packageName stay null, tv_version2
            // keeps its layout text, and the market lookup gets a null package name.
            PackageInfo pi = getPackageManager().getPackageInfo(getPackageName(), 0);
            currentVersion = pi.versionName;
            packageName = pi.packageName;
            tv_version2.setText(currentVersion);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        //Init screen widths
        // Top Slide Menu [S]

        int width = getScreenWidth(this);
        // Truncating cast, e.g. a 1080 px usable width gives 810 px, and 1079 gives 809 (809.25
        // truncated).
        panelWidth = (int) (width * 0.75);
        ImageView bt_left = (ImageView)findViewById(R.id.bt_left);
        // Only bt_left gets this listener, so in practice the bt_left branch is the one that runs.
        bt_left.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                switch(v.getId()){
                    case R.id.bt_left:
                        menuLeftSlideAnimationToggle();
                        break;
                    case R.id.bt_right:
                        menuRightSlideAnimationToggle();
                        break;
                }
            }
        });

        // The callable runs on an io-scheduler thread because of subscribeOn, and doOnSuccess runs
        // on the main thread because of observeOn, so views are only touched on the main thread.
        Single.fromCallable(new Callable<String>() {
            @Override
            public String call() throws Exception {
                // Reset before each lookup so that every failure path below returns an empty
                // string instead of an earlier value.
                lastVersion = "";
                try {
                    // Market number 2 takes the version from MarketVersionChecker using the
                    // package name; every other market number asks the configured server instead.
                    if(aconfig.getMarketNum() == 2){
                        MarketVersionChecker mvc = new MarketVersionChecker();
                        lastVersion = mvc.getMarketVersionFast(packageName);
                    }else {
                        // The address joins config server entries 0 and 6 with a fixed path and
                        // passes the market number as a query parameter.
                        String url = "http://" + aconfig.getServerUrl(0) + aconfig.getServerUrl(6) + "android/version_check_ok.asp?market_num=" + aconfig.getMarketNum();

                        URL requestUrl = new URL(url);
                        HttpURLConnection conn = (HttpURLConnection) requestUrl.openConnection();

                        try {
                            String retVal = "";
                            // 연결된 Connection 으로 부터 전달될 값이 있다면 아래와 같이 처리한다.
                            BufferedInputStream buf = new BufferedInputStream(conn.getInputStream());
                            // BufferReader 를 통해 EUC-KR 형식으로 데이터를 읽겠다.
                            BufferedReader bufreader = new BufferedReader(new InputStreamReader(buf, "EUC-KR"));
                            String line = null;
                            // Lines are joined with no separator, so a multi-line reply becomes
                            // one string before splitting.
                            while ((line = bufreader.readLine()) != null) {
                                retVal = retVal + line;
                            }
                            // The reply is split on the "<>" delimiter and the second field is
                            // taken; a reply with fewer than two fields throws, which the catch
                            // below swallows, leaving lastVersion empty.
                            String[] retVals = retVal.split("<>");
                            lastVersion = retVals[1];//최신버전
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            // Runs on success and failure alike, so the connection is always
                            // released once opened.
                            conn.disconnect();
                        }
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
                    public void accept(String s) throws Exception {
                        try {
                            // The fetched text is shown first; the branches below only override it
                            // or change the icon.
                            tv_version4.setText(s);
                            // A null or empty result (the lookup failed) falls back to showing the
                            // installed version text.
                            if (s == null || "".equals(s)) {
                                tv_version4.setText(tv_version2.getText());
                            } else if (!s.equals(currentVersion)) {//새 버전 업데이트
                                iv_version2.setImageResource(R.drawable.btn_new_version_down_on);
                                iv_version2.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent intent = new Intent(Intent.ACTION_VIEW);
                                        // Store URLs are indexed from zero while market numbers
                                        // start at one, so market 2 opens entry 1.
                                        intent.setData(Uri.parse(aconfig.getMarketUrl(aconfig.getMarketNum()-1)));
                                        startActivity(intent);
                                        // RESULT_OK is set before finishing so the caller learns
                                        // that this screen closed after sending the user to the
                                        // store.
                                        setResult(Activity.RESULT_OK);
                                        finish();
                                    }
                                });

                            }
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

        ic_leftslidemenu = findViewById(R.id.ic_leftslidemenu);
        slidingPanel = (LinearLayout)findViewById(R.id.slidingPanel);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) slidingPanel.getLayoutParams();
        // The sliding panel is given the full usable width, so its relative translations of 0.75
        // equal panelWidth.
        layoutParams.width = width;
        slidingPanel.setLayoutParams(layoutParams);
        leftMenuPanel = (LinearLayout)findViewById(R.id.leftMenuPanel);
        FrameLayout.LayoutParams leftParams = (FrameLayout.LayoutParams) leftMenuPanel.getLayoutParams();
        // The menu panel sits under the sliding panel at 75% width, exactly the strip the slide
        // uncovers.
        leftParams.width = panelWidth;
        leftMenuPanel.setLayoutParams(leftParams);
        // Top Slide Menu [F]

    }
    /**
     * On API 30 and later, returns the window bounds width minus the left and right system-bar
     * insets. Insets are counted even while the bars are hidden because visibility is ignored.
     * Older versions fall back to the default display's widthPixels, with no insets removed.
     */
    private int getScreenWidth(Activity context) {

        //Check API level
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            //R: 30
            final WindowMetrics metrics = context.getWindowManager().getCurrentWindowMetrics();
            // Gets all possible insets from system bars
            WindowInsets windowInsets = metrics.getWindowInsets();
            Insets insets = windowInsets.getInsetsIgnoringVisibility(
                    WindowInsets.Type.systemBars());

            int insetsWidth = insets.right + insets.left;


            return metrics.getBounds().width() - insetsWidth;
        } else {
            return getwidthpixel();
        }
    }
    private int getwidthpixel(){
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics.widthPixels;
    }
    /**
     * When the settings screen returns RESULT_OK, this activity passes RESULT_OK up and finishes
     * too, so the close chains back through the stack.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode,resultCode,data);
        switch(requestCode)
        {
            case GO_HOME:
                if (resultCode == Activity.RESULT_OK) {
                    setResult(Activity.RESULT_OK);
                    finish();
                }
                break;
        }
    }

    /**
     * A fresh LeftMenuSetting is built on every resume over the included menu view. The database
     * handle is opened only around its construction and closed right after. The flags set next are
     * applied before super.onResume.
     */
    protected void onResume() {
        dbHandler = SQL_DBHandler.open(this);
        lms = new LeftMenuSetting(ic_leftslidemenu, dbHandler, this);
        dbHandler.close();
        lms.cmdSetAcitivityFinish(true);
        lms.cmdSetActivityResult(true, this);
        super.onResume();
    }

    /**
     * The static flag chooses the direction: closed means expand, open means close, and the flag
     * is flipped first so the next call does the opposite.
     */
    void menuLeftSlideAnimationToggle() {

        if (!isLeftExpanded) {
            isLeftExpanded = true;
            leftMenuPanel.setVisibility(View.VISIBLE);
            // Moves the sliding panel from 0 to 0.75 of its own width to the right, uncovering
            // leftMenuPanel beneath it.
            new ExpandAnimation(slidingPanel,
                    panelWidth,
                    "left",
                    Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.75f,
                    Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f);
            // Disables every view under the parent of ll_fragment, except bt_left, so content
            // cannot be tapped while the menu is open.
            ViewGroup vg=(ViewGroup) findViewById(R.id.ll_fragment).getParent();
            enableDisableViewGroup(vg,false);
            // The ll_empty overlay is shown and enabled; any touch on it runs the toggle again,
            // which closes the menu, and the touch is consumed.
            LinearLayout llempty = (LinearLayout)findViewById(R.id.ll_empty);
            llempty.setVisibility(View.VISIBLE);
            findViewById(R.id.ll_empty).setEnabled(true);
            findViewById(R.id.ll_empty).setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    menuLeftSlideAnimationToggle();
                    return true;
                }
            });
        } else {
            isLeftExpanded = false;
            // Reverses the expand, sliding from 0.75 of the width back to 0, then re-enables the
            // content and hides the overlay.
            new CloseAnimation(slidingPanel,
                    panelWidth,
                    Animation.RELATIVE_TO_SELF, 0.75f, Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f);
            ViewGroup vg=(ViewGroup) findViewById(R.id.ll_fragment).getParent();
            enableDisableViewGroup(vg,true);
            LinearLayout llempty = (LinearLayout)findViewById(R.id.ll_empty);
            llempty.setVisibility(View.GONE);
            findViewById(R.id.ll_empty).setEnabled(false);
        }
    }
    // Right Slide Menu [S]
    public void menuRightSlideAnimationToggle() {
        if (!isRightExpanded) {
            // Right menu
            isRightExpanded = true;
            // The left menu is hidden because the panel slides left by 0.75 of its width,
            // uncovering the other side instead.
            leftMenuPanel.setVisibility(View.GONE);
            new ExpandAnimation(slidingPanel,
                    panelWidth,
                    "right",
                    Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -0.75f,
                    Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f);
            ViewGroup vg=(ViewGroup) findViewById(R.id.ll_fragment).getParent();
            enableDisableViewGroup(vg,false);
            LinearLayout llempty = (LinearLayout)findViewById(R.id.ll_empty);
            llempty.setVisibility(View.VISIBLE);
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
            new CloseAnimation(slidingPanel,
                    panelWidth,
                    Animation.RELATIVE_TO_SELF, -0.75f, Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f);
            ViewGroup vg=(ViewGroup) findViewById(R.id.ll_fragment).getParent();
            enableDisableViewGroup(vg,true);

            LinearLayout llempty = (LinearLayout)findViewById(R.id.ll_empty);
            llempty.setVisibility(View.GONE);
            findViewById(R.id.ll_empty).setEnabled(false);
        }
    }
    /**
     * Recursive walk that sets the enabled state on each child and its descendants. Any view with
     * the bt_left id is skipped along with its whole subtree, so the menu button stays usable to
     * close the menu.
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
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.wonder_unse_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        switch (item.getItemId()) {
            case R.id.action_settings1:
                // Handled inside AppConfig; the activity stays open.
                aconfig.companyInfoView(this);
                return true;
            case R.id.action_settings2:
                // The settings screen is started for a result, but this activity then sets
                // RESULT_OK and finishes at once, so the result the caller sees is this RESULT_OK.
                startActivityForResult(new Intent(this, WonderUnseSetting.class), GO_HOME);
                setResult(Activity.RESULT_OK);
                finish();
                return true;
            case R.id.action_settings3:
                aconfig.finishApp(this);
                return true;

            default:
                // Items without a submenu just show their title in a toast; items with a submenu
                // fall through to return false so the system can open the submenu.
                if(!item.hasSubMenu()){
                    Toast.makeText(this, item.getTitle(), Toast.LENGTH_SHORT).show();
                    return true;
                }
        }

        return false;
    }

    @Override
    protected void onStop() {
        // Only the left menu is closed here; isRightExpanded keeps its value.
        if (isLeftExpanded) menuLeftSlideAnimationToggle();
        super.onStop();
    }

}
