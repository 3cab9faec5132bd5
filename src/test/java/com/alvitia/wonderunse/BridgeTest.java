/*
 * Calls AndroidBridge the way pages do, through the ab field of WonderUnseSub and WonderUnseMain,
 * and checks the effects. These include stored settings and people, replies loaded into
 * wv_webview1 as javascript: URLs, started activities, dialogs, toasts, share links and the mail
 * request. Most calls act through the main looper, so the tests idle before asserting.
 */
package com.alvitia.wonderunse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.alvitia.wonderunse.util.Base64;
import com.alvitia.wonderunse.util.StringEncrypter;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class BridgeTest extends AppTest {

    /**
     * Registers the device first, then opens the sub screen in mode 32, which the tests use as
     * their page.
     */
    WonderUnseSub sub() throws Exception {
        firstRun();
        return start(WonderUnseSub.class, new Intent(app, WonderUnseSub.class).putExtra("mode", "32"));
    }

    String js(Activity a) throws InterruptedException {
        // Idles so posted replies run, then returns the last URL the main webview loaded, which is
        // how each reply reaches the page.
        idle();
        return loaded((WebView) a.findViewById(R.id.wv_webview1));
    }

    @Test
    public void signUpFromAPageAndPersonData() throws Exception {
        WonderUnseSub sub = sub();
        AndroidBridge ab = sub.ab;
        // Adding a person from the page finishes the sub screen with RESULT_OK and writes push_chk
        // and unse_name into the settings.
        ab.cmdSetAppUserAdd("김철수", "철수", "0", "1988-11-02", "13:45", "1", "0");
        idle();
        assertTrue(sub.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(sub).getResultCode());
        assertEquals("0", setting("push_chk"));
        assertEquals("철수", setting("unse_name"));

        // Opens a new sub screen, because the first one has finished.
        sub = start(WonderUnseSub.class, new Intent(app, WonderUnseSub.class).putExtra("mode", "32"));
        ab = sub.ab;
        ab.cmdGetUserInfo();
        // The stored date and time come back split: "1988-11-02" becomes '1988','11','2', with the
        // day's leading zero dropped, and "13:45" becomes '13','45'.
        assertEquals("javascript:androidGetUserInfo('철수','1988','11','2','13','45','1','0','김철수','M')", js(sub));
        ab.cmdGetUserInfoList(1);
        idle();
        // The list call shows a picker, and choosing item 0 sends that person back through
        // androidGetPartInfo.
        AlertDialog pick = (AlertDialog) ShadowDialog.getLatestDialog();
        pick.getListView().performItemClick(null, 0, 0);
        assertTrue(js(sub).startsWith("javascript:androidGetPartInfo('철수','1988',"));
        ab.getUnseUserInfo();
        assertEquals("javascript:androidGetUnseUserInfo('철수','M')", js(sub));
        ab.cmdGetUserKey();
        assertEquals("javascript:androidGetUserKey('" + userKey() + "')", js(sub));
        ab.cmdGetVersion();
        String enc = new StringEncrypter(app.getConKey(), app.getConIV()).encrypt(app.getUserInfoDeviceId());
        // The version reply encodes the encrypted device id twice: StringEncrypter already returns
        // Base64 text, and that text is Base64-encoded again.
        assertEquals("javascript:androidGetVersion('1.6.3','" + Base64.encode(enc.getBytes()) + "')", js(sub));
        ab.cmdCouponCount(4);
        assertEquals(4, app.getCouponCount());

        ab.setPoint("1234");
        idle();
        // setPoint stores the raw value and shows it with a thousands separator and " P", so 1234
        // appears as "1,234 P".
        assertEquals("1234", setting("pstate_point"));
        assertEquals("1,234 P", ((TextView) sub.findViewById(R.id.tv_point1)).getText().toString());
        ab.cmdGetUserPoint();
        assertEquals("javascript:androidGetUserPoint('1234')", js(sub));
        ab.cmdDeleteUser();
        idle();
        // After the deletion, query 15 counts no rows.
        assertEquals(0, count(app.getSql(null, 15)));
    }

    @Test
    public void pointFromTheMainPageIsStored() throws Exception {
        firstRun();
        WonderUnseMain main = start(WonderUnseMain.class, new Intent(app, WonderUnseMain.class).putExtra("version_update_chk", "no"));
        main.ab.setPoint("5678");
        idle();
        assertEquals("5678", setting("pstate_point"));
        // From the main page, the point also updates the app's integer point.
        assertEquals(5678, app.getUserPoint());
    }

    @Test
    public void subOpenSendsEachKindWhereItBelongs() throws Exception {
        WonderUnseSub sub = sub();
        AndroidBridge ab = sub.ab;
        // While the member flag is set, opening WeekUnse goes to AgreementUserAdd in mode 99 with
        // the usual parameters and shows a message1 toast. The flag is cleared afterwards so later
        // opens go through.
        app.setMemberZero(true);
        ab.cmdSubOpen("5", "com.alvitia.wonderunse.WeekUnse", 0);
        idle();
        Intent next = nextStarted();
        assertEquals(AgreementUserAdd.class.getName(), next.getComponent().getClassName());
        assertEquals("99&faq_project_num=10&user_key=" + userKey(), next.getStringExtra("mode"));
        assertEquals(app.getString(R.string.message1), ShadowToast.getTextOfLatestToast());
        app.setMemberZero(false);

        // A full class name starts the activity directly, while the short name
        // WonderUnsePointCharge is started for a result.
        ab.cmdSubOpen("", "com.alvitia.wonderunse.WonderUnseSetting", 0);
        idle();
        assertEquals(WonderUnseSetting.class.getName(), nextStarted().getComponent().getClassName());
        ab.cmdSubOpen("", "WonderUnsePointCharge", 0);
        idle();
        assertEquals(WonderUnsePointCharge.class.getName(), shadowOf(sub).getNextStartedActivityForResult().intent.getComponent().getClassName());

        // With 1 as the last argument, WeekUnse is started for a result, and faq_project_num and
        // user_key are appended to the given mode.
        ab.cmdSubOpen("3&code2=7", "com.alvitia.wonderunse.WeekUnse", 1);
        idle();
        Intent week = shadowOf(sub).getNextStartedActivityForResult().intent;
        assertEquals("3&code2=7&faq_project_num=10&user_key=" + userKey(), week.getStringExtra("mode"));
        // Confirms through the package manager that the intent resolves to the WeekUnse activity.
        ResolveInfo target = app.getPackageManager().resolveActivity(week, 0);
        assertEquals(WeekUnse.class.getName(), target.activityInfo.name);

        addPerson("홍길동", "1990-03-05", "1990-02-09", "M", 12, "1");
        // With a main screen open, WonderUnsePageMove makes the main webview load /main/ with the
        // given query plus the usual parameters. The sub screen then finishes with RESULT_OK.
        WonderUnseMain main = start(WonderUnseMain.class, new Intent(app, WonderUnseMain.class).putExtra("version_update_chk", "no"));
        sub = start(WonderUnseSub.class, new Intent(app, WonderUnseSub.class).putExtra("mode", "32"));
        sub.ab.cmdSubOpen("?page=next", "WonderUnsePageMove", 0);
        idle();
        assertTrue(loaded(main.findViewById(R.id.wv_webview1)).startsWith("http://" + app.getServerUrl(0) + "/main/?page=next&faq_project_num=10&user_key="));
        assertTrue(sub.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(sub).getResultCode());
    }

    @Test
    public void navigationAndUiCalls() throws Exception {
        WonderUnseSub sub = sub();
        AndroidBridge ab = sub.ab;
        ab.cmdTitle("운세");
        // The second title call wins, so the title view shows the small title.
        ab.cmdTitle2("작은 제목", 12);
        idle();
        TextView title = sub.findViewById(R.id.tv_title);
        assertEquals("작은 제목", title.getText().toString());
        ab.cmdToast("안녕");
        idle();
        assertEquals("안녕", ShadowToast.getTextOfLatestToast());
        // The message is unescaped in the EscapeUnescape format before the dialog shows it, so
        // "%uC548%uB155%20%21" becomes "안녕 !". alert shows its text unchanged.
        ab.sendMessage("%uC548%uB155%20%21");
        idle();
        assertEquals("안녕 !", ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        ab.alert("경고");
        assertEquals("경고", ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        ab.cmdWebViewVisibility(View.INVISIBLE);
        // Removing the cache leaves the visibility set just before unchanged.
        ab.cmdCacheRemove();
        idle();
        assertEquals(View.INVISIBLE, sub.findViewById(R.id.wv_webview1).getVisibility());
        // The given URI, here a tel: URI, is started unchanged.
        ab.cmdActionView("tel:0212345678");
        idle();
        assertEquals("tel:0212345678", nextStarted().getDataString());
        ab.cmdSetResultOk(Activity.RESULT_OK);
        idle();
        assertEquals(Activity.RESULT_OK, shadowOf(sub).getResultCode());
        // cmdFinish and cmdExit each leave their screen finishing.
        ab.cmdFinish();
        assertTrue(sub.isFinishing());
        WonderUnseSub other = start(WonderUnseSub.class, new Intent(app, WonderUnseSub.class).putExtra("mode", "32"));
        other.ab.cmdExit();
        assertTrue(other.isFinishing());

        WonderUnseMain main = start(WonderUnseMain.class, new Intent(app, WonderUnseMain.class).putExtra("version_update_chk", "no"));
        // The main screen handles title calls the same way.
        main.ab.cmdTitle("메인");
        idle();
        assertEquals("메인", text(main, R.id.tv_title));
    }

    @Test
    public void shareFallsBackToStorePagesWithoutTheApps() throws Exception {
        WonderUnseSub sub = sub();
        AndroidBridge ab = sub.ab;
        ab.cmdKakaoStoryShare("원더운세", "http://back", "http://now", "s", "제목", "설명", "http://img", "article");
        // When no app accepts storylink posting, sharing opens the story app's store page instead.
        assertEquals("market://details?id=com.kakao.story", nextStarted().getDataString());

        ResolveInfo story = new ResolveInfo();
        story.activityInfo = new android.content.pm.ActivityInfo();
        story.activityInfo.packageName = "com.kakao.story";
        story.activityInfo.name = "com.kakao.story.Posting";
        // Registers an activity for the exact intent that StoryLink.isAvailableIntent queries, so
        // the next share builds a posting link with the package name and version 1.6.3.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND, android.net.Uri.parse("storylink://posting")), story);
        ab.cmdKakaoStoryShare("원더운세", "http://back", "http://now", "s", "제목", "설명", "http://img", "article");
        String link = nextStarted().getDataString();
        assertTrue(link.startsWith("storylink://posting?post="));
        assertTrue(link.contains("&appid=com.alvitia.wonderunse&appver=1.6.3&"));

        ab.cmdFacebook("메시지", "http://page");
        idle();
        // Both web-share calls open the sharer page with the page URL appended unencoded.
        assertEquals("https://www.facebook.com/sharer/sharer.php?u=http://page", nextStarted().getDataString());
        ab.cmdFacebook2("메시지", "http://page2");
        assertEquals("https://www.facebook.com/sharer/sharer.php?u=http://page2", nextStarted().getDataString());
        ab.cmdTweeter("메시지", "http://page");
        idle();
        // Without a matching app, the tweet call shows message50 and opens the store page.
        assertEquals(app.getString(R.string.message50), ShadowToast.getTextOfLatestToast());
        assertEquals("market://details?id=com.twitter.android", nextStarted().getDataString());

        ResolveInfo twitter = new ResolveInfo();
        twitter.activityInfo = new android.content.pm.ActivityInfo();
        twitter.activityInfo.name = "com.twitter.composer.ComposerActivity";
        twitter.activityInfo.applicationInfo = new android.content.pm.ApplicationInfo();
        twitter.activityInfo.applicationInfo.packageName = "com.twitter.android";
        twitter.activityInfo.applicationInfo.className = "com.twitter.android.TwitterApplication";
        // A text/plain ACTION_SEND handler from the com.twitter.android package makes the call
        // target that composer activity. The message goes in as the subject and the URL as the
        // text.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), twitter);
        ab.cmdTweeter("메시지", "http://page");
        idle();
        Intent tweet = nextStarted();
        assertEquals("com.twitter.composer.ComposerActivity", tweet.getComponent().getClassName());
        assertEquals("메시지", tweet.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("http://page", tweet.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void mailGoesOnlyToAValidAddress() throws Exception {
        firstRun();
        WonderUnseMain main = start(WonderUnseMain.class, new Intent(app, WonderUnseMain.class).putExtra("version_update_chk", "no"));
        WebView background = main.findViewById(R.id.wv_webview_background);
        // On the main screen, the mail call asks for an address in a dialog.
        main.ab.cmdSendMail("11", "22");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText input = dialog.findViewById(R.id.toolEvent_popup_input);
        input.setText("not-an-address");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // An address that fails the check gets a toast and leaves the stored address empty.
        assertEquals("정확한 이메일 주소를 입력 해 주세요.", ShadowToast.getTextOfLatestToast());
        assertEquals("", app.getSendMail());

        main.ab.cmdSendMail("11", "22");
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.toolEvent_popup_input)).setText("me@example.com");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("me@example.com", app.getSendMail());
        // A valid address is stored and sent from the background webview. The first argument goes
        // into wupl_noid and the second into wm_noid.
        assertEquals("http://" + app.getServerUrl(0) + "/app/include/sendmail.asp?wm_noid=22&wupl_noid=11&send_email=me@example.com", loaded(background));
        assertFalse(background.getUrl() == null);

        WonderUnseSub sub = start(WonderUnseSub.class, new Intent(app, WonderUnseSub.class).putExtra("mode", "32"));
        sub.ab.cmdSendMail("11", "22");
        // From the sub screen, the call only shows a cannot-send toast, and the screen stays open.
        assertEquals("메일을 보낼 수가 없습니다.", ShadowToast.getTextOfLatestToast());
        assertFalse(sub.isFinishing());
    }
}
