/*
 * Shows a weekly star-sign fortune screen with a slide-out menu. onCreate writes the date header
 * and finds the text views, then setUnseData resolves the user's sign. That method looks up a
 * week/sign row in the second database and uses its three values to fetch the three fortune texts.
 * The remaining setup sizes two panels that the left and right toggles slide, while the rest of
 * the screen is disabled and a touch overlay is shown. GO_HOME results are passed back up the
 * activity chain so that a whole stack of screens finishes together.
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
import android.view.animation.Animation;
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
import com.alvitia.wonderunse.util.WeekAstro;

public class WeekUnse extends AppCompatActivity implements View.OnClickListener  {
    private final int USER_OK=1;
    /**
     * Request code for screens whose RESULT_OK should close this activity too, handled in
     * onActivityResult.
     */
    private final int GO_HOME=2;
    private final String TAG = "TodayUnse";
    TextView 		tv_week_unse01, tv_week_unse02, tv_week_unse03, tv_week_unse04, tv_title;
    WebView mWeb;
    SQL_DBHandler dbHandler;
    AppConfig appConfig;
    Cursor cursor;
    String[] currentDateTime, userCheckValue;
    WonderUnseUserDataSet userDataSet;
    WeekAstro wa;
    ProgressBar progressBar;
    LeftMenuSetting lms;
    View ic_leftslidemenu;
    private ImageView bt_left;
    private LinearLayout leftMenuPanel, slidingPanel;
    /**
     * Static, so the expanded state is shared by every instance of this activity; onCreate clears
     * it, so a new instance starts with its menus closed.
     */
    private static boolean isLeftExpanded;
    public static boolean isRightExpanded;
    private FrameLayout.LayoutParams leftMenuPanelParameters, slidingPanelParameters;
    /**
     * Three quarters of the screen width, used as the width of the left menu and passed to both
     * slide animations.
     */
    private int panelWidth;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.week_unse);
        isLeftExpanded = false;
        isRightExpanded = false;
        appConfig = AppConfig.getInstance();

        TextView tv_right =  findViewById(R.id.bt_right);
        int[] currentDateTimeInt = appConfig.getCurrentDateTimeInt();
        // Builds the right-hand header from the year, month and day ints plus element 5 of the
        // string date array, shown in parentheses.
        tv_right.setText(currentDateTimeInt[0] + "년 " + currentDateTimeInt[1] + "월 " + currentDateTimeInt[2] + "일(" + appConfig.getCurrentDateTimeString()[5] + ")");

        tv_title = findViewById(R.id.tv_title);
        tv_title.setText(R.string.setting_text3);

        userDataSet = new WonderUnseUserDataSet(WeekUnse.this);
        wa = new WeekAstro();

        tv_week_unse01 = (TextView)findViewById(R.id.tv_week_unse01);
        tv_week_unse02 = (TextView)findViewById(R.id.tv_week_unse02);
        tv_week_unse03 = (TextView)findViewById(R.id.tv_week_unse03);
        tv_week_unse04 = (TextView)findViewById(R.id.tv_week_unse04);

        // Must be set before setUnseData runs, because that method builds its query keys and
        // header from these parts.
        currentDateTime = appConfig.getCurrentDateTimeString();

        // Called after the four text views are found, since it writes into them.
        setUnseData();

        // Full screen width for the sliding panel, three quarters of it for the left menu
        int panelWidth = getScreenWidth(this);
        // The local panelWidth shadows this field, e.g. a 1080 px screen gives 1080 for the
        // sliding panel and (int)(1080 * 0.75) = 810 for this field.
        this.panelWidth = (int) ((panelWidth)*0.75);
        bt_left = (ImageView) findViewById(R.id.bt_left);
        bt_left.setOnClickListener(this);

        ic_leftslidemenu = findViewById(R.id.ic_leftslidemenu);
        slidingPanel = (LinearLayout) findViewById(R.id.slidingPanel);
        slidingPanelParameters = (FrameLayout.LayoutParams) slidingPanel.getLayoutParams();
        slidingPanelParameters.width = panelWidth;
        slidingPanel.setLayoutParams(slidingPanelParameters);
        leftMenuPanel = (LinearLayout) findViewById(R.id.leftMenuPanel);
        leftMenuPanelParameters = (FrameLayout.LayoutParams) leftMenuPanel.getLayoutParams();
        leftMenuPanelParameters.width = this.panelWidth;
        leftMenuPanel.setLayoutParams(leftMenuPanelParameters);
    }

    /**
     * On API 30 and above, takes the window bounds width minus the left and right system-bar
     * insets, e.g. 1080 - (0 + 48) = 1032. Older versions fall back to the display's widthPixels
     * with no inset adjustment.
     */
    private int getScreenWidth(Activity activity) {
        if (Build.VERSION.SDK_INT >= 30) {
            WindowMetrics currentWindowMetrics = activity.getWindowManager().getCurrentWindowMetrics();
            Insets insets = currentWindowMetrics.getWindowInsets()
                    .getInsetsIgnoringVisibility(WindowInsets.Type.systemBars());
            int insetsWidth = insets.left + insets.right;
            return currentWindowMetrics.getBounds().width() - insetsWidth;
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
     * Runs two lookups in order on the second database, because the second query's selection
     * values are the columns returned by the first. If either lookup finds no row, the arrays keep
     * null entries and the matching text views are set to null.
     */
    public void setUnseData(){
        SQL_DBHandler userDbHandler = SQL_DBHandler.open(WeekUnse.this);
        int getUserid = appConfig.getUserId();
        // When no user id is set yet, setUserId is called with 0 and the still-open handler; the
        // handler is closed only after this call.
        if(getUserid == 0){
            appConfig.setUserId(0, userDbHandler);
        }
        userDbHandler.close();
        // The returned array is used at index 3 for the sign lookup and at index 2 for the name in
        // the header.
        userCheckValue = userDataSet.setUserSajuData(appConfig.getUserId());

        SQL_DB2Handler dataDbHandler = SQL_DB2Handler.open(WeekUnse.this);

        String sql, weekNo;
        String[] weekSelection;
        String[] week_textIds = new String[3];
        String[] week_unse_sangam = new String[3];

        String starName="";

        // If the sign lookup throws, the user-add screen is opened under GO_HOME and this activity
        // finishes, while starName keeps its empty default for the rest of this call.
        try {
            starName = wa.getStarName(userCheckValue[3]);
        } catch (Exception e) {
            startActivityForResult(new Intent(WeekUnse.this, WonderUnseUserAdd.class), GO_HOME);
            finish();
        }
        String thisYear = currentDateTime[0];
        // The query key is the week-of-year value of a "year-month-day" text, made from the
        // current date parts and converted by getStrDateValue.
        weekNo = String.valueOf(wa.getStrDateValue(wa.getWeekOfYear(thisYear + "-" + currentDateTime[1] + "-" + currentDateTime[2])));
        weekSelection = new String[]{weekNo, starName};
        sql = appConfig.getSql(weekSelection, 13);

        try {
            cursor = dataDbHandler.selectData(sql);
            if(cursor.moveToNext()){
                // Columns 1 to 3 of the first row are kept; these three values become the
                // selection for the second query.
                week_textIds[0] = cursor.getString(1);
                week_textIds[1] = cursor.getString(2);
                week_textIds[2] = cursor.getString(3);
            }
            cursor.close();
            cursor = null;
        } catch (Exception e) {
            Log.d(TAG, "1database error" + sql );
        }

        sql = appConfig.getSql(week_textIds, 14);
        try{
            cursor = dataDbHandler.selectData(sql);
            if(cursor.moveToNext()){
                // Columns 0 to 2 of the first row fill the three fortune text views, in that
                // order.
                week_unse_sangam[0] = cursor.getString(0);
                week_unse_sangam[1] = cursor.getString(1);
                week_unse_sangam[2] = cursor.getString(2);
            }
            cursor.close();
            cursor = null;
        }catch (Exception e) {
            Log.d(TAG, "2database error" + sql );
        }

        tv_week_unse01.setText(week_unse_sangam[0]);
        tv_week_unse02.setText(week_unse_sangam[1]);
        tv_week_unse03.setText(week_unse_sangam[2]);
        // Adds the user's name and the week period text for the current date to the fourth view.
        tv_week_unse04.setText(userCheckValue[2] + "님의 주간 별자리 운세 [ "+wa.getWeekPeriod(currentDateTime[0] + "-" + currentDateTime[1] + "-" + currentDateTime[2])+" ]");


        // Closed only after both queries, because they share this one handler.
        dataDbHandler.close();
    }

    /**
     * Recurses depth-first through child groups. Any view with the bt_left id is skipped together
     * with all its children, so that button stays usable to close the menu.
     */
    public static void enableDisableViewGroup(ViewGroup viewGroup, boolean enabled) {
        int childCount = viewGroup.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View view = viewGroup.getChildAt(i);
            if(view.getId()!=R.id.bt_left){
                view.setEnabled(enabled);
                if (view instanceof ViewGroup) {
                    enableDisableViewGroup((ViewGroup) view, enabled);
                }
            }
        }
    }

    @Override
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

    /**
     * Each call flips the shared flag, and every UI step taken on open is undone on close. The
     * left menu slides the panel right by 0.75 of its own width and back to 0, with no vertical
     * movement.
     */
    void menuLeftSlideAnimationToggle(){
        if (!isLeftExpanded) {
            isLeftExpanded = true;
            leftMenuPanel.setVisibility(View.VISIBLE);
            new ExpandAnimation(slidingPanel, this.panelWidth, "left", Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.75f, Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f);
            // Disables every view under the parent of ll_fragment except bt_left, so the content
            // cannot be used while the menu is open.
            enableDisableViewGroup((FrameLayout) findViewById(R.id.ll_fragment).getParent(), false);
            ((LinearLayout)findViewById(R.id.ll_empty)).setVisibility(View.VISIBLE);
            findViewById(R.id.ll_empty).setEnabled(true);
            findViewById(R.id.ll_empty).setOnTouchListener(new View.OnTouchListener(){
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    menuLeftSlideAnimationToggle();

                    return true;
                }
            });
        }else{
            isLeftExpanded = false;
            // Runs the opening offsets in reverse, from 0.75 back to 0, then re-enables the
            // content and hides the overlay.
            new CloseAnimation(slidingPanel, this.panelWidth, Animation.RELATIVE_TO_SELF, 0.75f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f);
            enableDisableViewGroup((FrameLayout) findViewById(R.id.ll_fragment).getParent(), true);
            ((LinearLayout)findViewById(R.id.ll_empty)).setVisibility(View.GONE);
            findViewById(R.id.ll_empty).setEnabled(false);
        }
    }
    /**
     * Mirrors the left toggle but slides the panel left by -0.75 of its width. It hides the left
     * menu first so that the left menu does not show behind the panel.
     */
    public void menuRightSlideAnimationToggle(){
        if (!isRightExpanded) {
            isRightExpanded = true;
            // Expand
            leftMenuPanel.setVisibility(View.GONE);
            new ExpandAnimation(slidingPanel, this.panelWidth, "right", Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -0.75f, Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f);
            enableDisableViewGroup((FrameLayout) findViewById(R.id.ll_fragment).getParent(), false);
            ((LinearLayout)findViewById(R.id.ll_empty)).setVisibility(View.VISIBLE);
            findViewById(R.id.ll_empty).setEnabled(true);
            findViewById(R.id.ll_empty).setOnTouchListener(new View.OnTouchListener(){
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    menuRightSlideAnimationToggle();
                    return true;
                }
            });
        }else {
            isRightExpanded = false;
            // Collapse
            new CloseAnimation(slidingPanel, this.panelWidth, Animation.RELATIVE_TO_SELF, -0.75f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f);
            enableDisableViewGroup((FrameLayout) findViewById(R.id.ll_fragment).getParent(), true);
            ((LinearLayout)findViewById(R.id.ll_empty)).setVisibility(View.GONE);
            findViewById(R.id.ll_empty).setEnabled(false);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.wonder_unse_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()){
            case R.id.action_settings1:
                appConfig.companyInfoView(this);
                return true;
            case R.id.action_settings2:
                // Starts settings under GO_HOME and also finishes right away with RESULT_OK, so
                // the screen that opened this one gets the result as well.
                startActivityForResult(new Intent(WeekUnse.this, WonderUnseSetting.class), GO_HOME);
                setResult(RESULT_OK);
                finish();
                return true;
            case R.id.action_settings3:
                appConfig.finishApp(this);
                return true;
        }
        // Items not handled above return false when they have a submenu, letting the system open
        // it; any other item only shows its title as a toast.
        if (item.hasSubMenu()) {
            return false;
        } else {
            Toast.makeText(this, item.getTitle(), Toast.LENGTH_SHORT).show();
            return true;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes a GO_HOME RESULT_OK on to the caller and finishes, so screens close in a chain
        // back to the start.
        if(requestCode==GO_HOME&&resultCode==RESULT_OK){
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Hides the loading dialog only when one exists, so it does not stay on screen after this
        // activity stops.
        if(CDialog.getDialog()!=null)
            CDialog.hideLoading();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The handler stays open only while LeftMenuSetting is built. The menu is rebuilt on every
        // resume, so its data reflects changes made on other screens.
        dbHandler = SQL_DBHandler.open(this);
        lms = new LeftMenuSetting(ic_leftslidemenu, dbHandler, this);
        dbHandler.close();
        lms.cmdSetAcitivityFinish(true);
        lms.cmdSetActivityResult(true, this);
    }
}
