/*
 * Tests the fortune screens and the menus they share. It covers today's fortune read from the
 * app's SQLite data file, the sliding side menu, the weekly star-sign texts, the sub page, every
 * side-menu entry, the agreement and notice popups, and the options menu. member runs firstRun and
 * adds one person so each screen has someone to show. touch sends a bare ACTION_DOWN, which is
 * also how PeopleTest presses the add screen's buttons.
 */
package com.alvitia.wonderunse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

public class ScreensTest extends AppTest {

    int member() throws Exception {
        firstRun();
        return addPerson("홍길동", "1990-03-05", "1990-02-09", "M", 12, "1");
    }

    static void touch(View v) {
        // Only ACTION_DOWN at (1,1) is dispatched, with no matching up event, so the handlers
        // under test must act on the down event itself.
        v.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 1, 1, 0));
    }

    @Test
    public void todaysFortuneComesFromTheDataFile() throws Exception {
        member();
        TodayUnse today = start(TodayUnse.class, null);
        String[] d = app.getCurrentDateTimeString();
        // The heading joins the person's name with the date parts from getCurrentDateTimeString.
        // The right button must end with 일 followed by d[5] in parentheses.
        assertEquals("홍길동님의 오늘의 운세입니다. [ " + d[0] + "." + d[1] + "." + d[2] + " ]", text(today, R.id.tv_today_unse10));
        assertTrue(text(today, R.id.bt_right).endsWith("일(" + d[5] + ")"));

        // The data file is opened read-only, and the query looks for a row matching the texts the
        // screen shows, with 쪽 stripped from the last one. Finding a row proves the screen took
        // them from unse_today.
        SQLiteDatabase data = SQLiteDatabase.openDatabase(app.getDatabaseDir() + app.getDbFileName() + ".db", null, SQLiteDatabase.OPEN_READONLY);
        Cursor row = data.rawQuery("select c10, c11, c12 from unse_today where c0=? and c1=? and c5=? and c7=? and c10=? and c12=?",
                new String[]{text(today, R.id.tv_today_unse01), text(today, R.id.tv_today_unse02), text(today, R.id.tv_today_unse16),
                        text(today, R.id.tv_today_unse06), text(today, R.id.tv_today_unse09), text(today, R.id.tv_today_unse11).replace("쪽", "")});
        assertTrue(row.moveToNext());
        // c11 holds a list separated by a comma and a space. Its first three entries must name the
        // num_ drawables behind the three number images, checked through the resource id the
        // shadow recorded.
        String[] numbers = row.getString(1).split(", ");
        int[] views = {R.id.iv_today_unse1, R.id.iv_today_unse2, R.id.iv_today_unse3};
        for (int i = 0; i < 3; i++) {
            int res = shadowOf(((ImageView) today.findViewById(views[i])).getBackground()).getCreatedFromResId();
            assertEquals("num_" + numbers[i], app.getResources().getResourceEntryName(res));
        }
        row.close();
        data.close();
        // The other two images only need drawables whose names start with color_ and comp_.
        assertTrue(app.getResources().getResourceEntryName(shadowOf(((ImageView) today.findViewById(R.id.iv_today_unse5)).getDrawable()).getCreatedFromResId()).startsWith("color_"));
        assertTrue(app.getResources().getResourceEntryName(shadowOf(((ImageView) today.findViewById(R.id.iv_today_unse4)).getDrawable()).getCreatedFromResId()).startsWith("comp_"));

        // a data file without today's fortune row, then without today's date: the screen opens empty
        data = SQLiteDatabase.openDatabase(app.getDatabaseDir() + app.getDbFileName() + ".db", null, SQLiteDatabase.OPEN_READWRITE);
        data.execSQL("delete from unse_today");
        assertEquals("", text(start(TodayUnse.class, null), R.id.tv_today_unse01));
        data.execSQL("delete from unse_calendar where solar_date=?", new Object[]{d[0] + "-" + d[1] + "-" + d[2]});
        assertEquals("", text(start(TodayUnse.class, null), R.id.tv_today_unse10));
        data.close();
    }

    @Test
    public void slideMenuOpensAndCloses() throws Exception {
        member();
        TodayUnse today = start(TodayUnse.class, null);
        View panel = today.findViewById(R.id.slidingPanel);
        View overlay = today.findViewById(R.id.ll_empty);
        today.findViewById(R.id.bt_left).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // After a second of looper time the slide has finished, and the panel's left margin equals
        // 75 percent of the screen width, truncated by the int cast. For example, a 320-pixel
        // width gives 240.
        assertEquals((int) (app.getResources().getDisplayMetrics().widthPixels * 0.75), ((FrameLayout.LayoutParams) panel.getLayoutParams()).leftMargin);
        assertEquals(View.VISIBLE, today.findViewById(R.id.leftMenuPanel).getVisibility());
        assertEquals(View.VISIBLE, overlay.getVisibility());
        // While the menu is open, the content under the overlay is disabled but the left button
        // stays enabled.
        assertFalse(today.findViewById(R.id.tv_today_unse01).isEnabled());
        assertTrue(today.findViewById(R.id.bt_left).isEnabled());

        // Touching the overlay closes the menu: the margin returns to 0, the overlay is hidden and
        // the content is enabled again.
        touch(overlay);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0, ((FrameLayout.LayoutParams) panel.getLayoutParams()).leftMargin);
        assertEquals(View.GONE, overlay.getVisibility());
        assertTrue(today.findViewById(R.id.tv_today_unse01).isEnabled());
    }

    @Test
    public void weeklyStarSignFortune() throws Exception {
        member();
        WeekUnse week = start(WeekUnse.class, null);
        // The three texts open with fixed phrases for the week in general, for love and for money.
        assertTrue(text(week, R.id.tv_week_unse01).startsWith("이번 주는 "));
        assertTrue(text(week, R.id.tv_week_unse02).startsWith("이번 주 사랑은 "));
        assertTrue(text(week, R.id.tv_week_unse03).startsWith("이번 주 재물은 "));
        String[] d = app.getCurrentDateTimeString();
        // The heading uses WeekAstro's period for today, so it follows the same Monday-to-Sunday
        // week.
        assertEquals("홍길동님의 주간 별자리 운세 [ " + new com.alvitia.wonderunse.util.WeekAstro().getWeekPeriod(d[0] + "-" + d[1] + "-" + d[2]) + " ]",
                text(week, R.id.tv_week_unse04));
    }

    @Test
    public void subPageLoadsItsModeAndPassesResults() throws Exception {
        member();
        WonderUnseSub sub = start(WonderUnseSub.class, new Intent(app, WonderUnseSub.class).putExtra("mode", "52&user_key=" + userKey()));
        // The mode extra is appended unchanged after /app/?mode=, user key included.
        assertEquals("http://" + app.getServerUrl(0) + "/app/?mode=52&user_key=" + userKey(), loaded(sub.findViewById(R.id.wv_webview1)));
        // Request code 2 with OK finishes the sub page and passes OK back. A back press on another
        // sub page also finishes it.
        sub.onActivityResult(2, Activity.RESULT_OK, null);
        assertTrue(sub.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(sub).getResultCode());
        sub = start(WonderUnseSub.class, new Intent(app, WonderUnseSub.class).putExtra("mode", "80"));
        sub.onBackPressed();
        assertTrue(sub.isFinishing());
    }

    @Test
    public void sideMenuEntriesOpenTheirPages() throws Exception {
        member();
        SQL_DBHandler db = SQL_DBHandler.open(app);
        // The statement from getSql(…, 7) gets 1500 as its fourth value, and every screen in the
        // loop must then show 1,500 P.
        db.cmdExecDB(app.getSql(new String[]{"", "", "", "1500"}, 7));
        db.close();
        String k = "&user_key=" + userKey();
        // Each entry pairs a clickable view with either the mode a WonderUnseSub start must carry
        // or the activity class it must start. Several icon and row pairs share a target, and only
        // some modes include the user key.
        Object[][] entries = {
                {R.id.ll_leftmenu1, "3&code2=5"}, {R.id.iv_leftmenu1, "3&code2=5"}, {R.id.ll_leftmenu2, "3&code2=4"}, {R.id.iv_leftmenu2, "3&code2=4"},
                {R.id.ll_leftmenu4, "49"}, {R.id.iv_leftmenu4, "3&code1=1&code2=0"}, {R.id.ll_leftmenu4_1, "102"}, {R.id.ll_leftmenu5, "52" + k},
                {R.id.iv_leftmenu5, "46"}, {R.id.ll_leftmenu7, "3&code2=2"}, {R.id.iv_leftmenu3, "19"}, {R.id.ll_leftmenu8, "82"},
                {R.id.iv_leftmenu6, "3&code1=&code2=1"}, {R.id.ll_leftmenu9, "31" + k}, {R.id.ll_leftmenu10, "39" + k}, {R.id.ll_leftmenu11, "37" + k},
                {R.id.ll_leftmenu13, "33"}, {R.id.ll_leftmenu14, "4" + k}, {R.id.ll_leftmenu18, "91"}, {R.id.ll_leftmenu19, "97" + k},
                {R.id.tv_point_free_charge_button, "80"}, {R.id.ll_leftmenu12, WonderUnseSetting.class}, {R.id.iv_setting_button, WonderUnseSetting.class},
                {R.id.ll_leftmenu15, WonderUnsePointCharge.class}, {R.id.tv_point_charge_button, WonderUnsePointCharge.class}};
        for (Object[] e : entries) {
            // A fresh WeekUnse is needed for each entry because every click finishes the screen
            // with RESULT_OK. The view's resource name is the assertion message, so a failure
            // names its entry.
            WeekUnse screen = start(WeekUnse.class, null);
            assertEquals("1,500 P", text(screen, R.id.tv_point1));
            screen.findViewById((Integer) e[0]).performClick();
            Intent next = nextStarted();
            String name = app.getResources().getResourceEntryName((Integer) e[0]);
            if (e[1] instanceof String) {
                assertEquals(name, WonderUnseSub.class.getName(), next.getComponent().getClassName());
                assertEquals(name, e[1], next.getStringExtra("mode"));
            } else {
                assertEquals(name, ((Class<?>) e[1]).getName(), next.getComponent().getClassName());
            }
            assertTrue(screen.isFinishing());
            assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        }

        // With the member-zero flag set, the entry that opens mode 39 for a member must instead
        // open AgreementUserAdd with mode 99 and faq_project_num, and show message1.
        app.setMemberZero(true);
        WeekUnse screen = start(WeekUnse.class, null);
        screen.findViewById(R.id.ll_leftmenu10).performClick();
        Intent next = nextStarted();
        assertEquals(AgreementUserAdd.class.getName(), next.getComponent().getClassName());
        assertEquals("99&faq_project_num=10" + k, next.getStringExtra("mode"));
        assertEquals(app.getString(R.string.message1), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void agreementAndNoticePopup() throws Exception {
        firstRun();
        AgreementUserAdd agree = start(AgreementUserAdd.class, null);
        // The agreement page loads mode 99. OK runs the page's sendit() and close finishes the
        // screen.
        assertEquals("http://" + app.getServerUrl(0) + "/app/?mode=99&user_key=" + userKey(), loaded(agree.findViewById(R.id.agree_wv_webview1)));
        agree.findViewById(R.id.agree_ok).performClick();
        assertEquals("javascript:sendit()", loaded(agree.findViewById(R.id.agree_wv_webview1)));
        agree.findViewById(R.id.agree_close).performClick();
        assertTrue(agree.isFinishing());

        PopUp popup = start(PopUp.class, new Intent(app, PopUp.class).putExtra("noid", "7"));
        // The notice popup loads mode 74 with the noid from its intent. The today-close button
        // calls cmdRejectPopUp on the page.
        assertEquals("http://" + app.getServerUrl(0) + "/app/?mode=74&noid=7", loaded(popup.findViewById(R.id.wv_webview1)));
        popup.findViewById(R.id.popup_today_close_button).performClick();
        assertEquals("javascript:cmdRejectPopUp()", loaded(popup.findViewById(R.id.wv_webview1)));
        boolean[] confirmed = {false};
        // The JsResult records whatever result its callback receives. onJsAlert must return true,
        // meaning the client shows the alert itself as a dialog. Pressing OK in that dialog must
        // confirm the result.
        JsResult result = new JsResult(r -> confirmed[0] = r.getResult());
        WebView web = popup.findViewById(R.id.wv_webview1);
        assertTrue(shadowOf(web).getWebChromeClient().onJsAlert(web, "", "포인트가 부족합니다.", result));
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("포인트가 부족합니다.", ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(confirmed[0]);
        popup.findViewById(R.id.popup_close_button).performClick();
        assertTrue(popup.isFinishing());
    }

    @Test
    public void optionsMenuOnEveryScreenThatHasIt() throws Exception {
        member();
        // Each listed screen must handle the same three menu items. The first shows company_info.
        // The second starts WonderUnseSetting for a result and finishes with RESULT_OK. The third
        // finishes a freshly started screen. The class name is the assertion message.
        for (Class<? extends Activity> cls : Arrays.asList(TodayUnse.class, WeekUnse.class, WonderUnseUserAdd.class, WonderUnseUserList.class, WonderUnseVersionCheck.class)) {
            Activity screen = start(cls, null);
            shadowOf(screen).clickMenuItem(R.id.action_settings1);
            TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
            assertEquals(cls.getName(), app.getString(R.string.company_info), message.getText().toString());
            shadowOf(screen).clickMenuItem(R.id.action_settings2);
            assertEquals(cls.getName(), WonderUnseSetting.class.getName(), shadowOf(screen).getNextStartedActivityForResult().intent.getComponent().getClassName());
            assertTrue(screen.isFinishing());
            assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());

            screen = start(cls, null);
            shadowOf(screen).clickMenuItem(R.id.action_settings3);
            assertTrue(cls.getName(), screen.isFinishing());
        }
    }
}
