/*
 * Tests WonderUnseMain, the screen that holds the main web view. It covers how inputNum and push
 * extras route to other screens, the update prompt, the double back press, the results the screen
 * handles from activities it started, the notice popup on resume, ads, subscriptions and paid
 * products. mainIntent builds a start intent with an inputNum and version_update_chk set to no.
 * The version test replaces these with cancel and a newer needLastVersion to bring up the update
 * prompt. web returns the view that loaded inspects.
 */
package com.alvitia.wonderunse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.alvitia.wonderunse.market.IAPPopup2;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import appserver.AppServer;

public class MainTest extends AppTest {

    Intent mainIntent(String inputNum) {
        return new Intent(app, WonderUnseMain.class).putExtra("inputNum", inputNum).putExtra("version_update_chk", "no");
    }

    WebView web(Activity a) {
        return a.findViewById(R.id.wv_webview1);
    }

    @Test
    public void inputNumAndPushOpenTheirPages() throws Exception {
        firstRun();
        // The three starts differ only in their extras, so each assertion ties one inputNum or
        // push payload to the activity or mode it opens.
        start(WonderUnseMain.class, mainIntent("8999"));
        assertEquals(TodayUnse.class.getName(), nextStarted().getComponent().getClassName());

        start(WonderUnseMain.class, mainIntent("9997"));
        Intent sub = nextStarted();
        assertEquals(WonderUnseSub.class.getName(), sub.getComponent().getClassName());
        assertEquals("39&user_key=" + userKey(), sub.getStringExtra("mode"));

        // With an empty inputNum, the fcm extra and mode 3 must lead to mode 97, followed by the
        // user key and faq_project_num=10.
        start(WonderUnseMain.class, mainIntent("").putExtra("fcm", "FCM_sendNotification").putExtra("mode", "3"));
        assertEquals("97&user_key=" + userKey() + "&faq_project_num=10", nextStarted().getStringExtra("mode"));
    }

    @Test
    public void versionPromptBackKeyAndResults() throws Exception {
        firstRun();
        WonderUnseMain main = start(WonderUnseMain.class, mainIntent("").putExtra("needLastVersion", "1.7.0").putExtra("version_update_chk", "cancel"));
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.message44), ((TextView) prompt.findViewById(android.R.id.message)).getText().toString());
        assertNotNull(prompt.getButton(DialogInterface.BUTTON_NEGATIVE));
        // The positive button must open the URL from getMarketUrl(1). The negative button only has
        // to exist.
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(app.getMarketUrl(1), nextStarted().getDataString());

        main = start(WonderUnseMain.class, mainIntent(""));
        // The first back press only shows a toast asking for one more press to exit and keeps the
        // screen open. The second press finishes it.
        main.onBackPressed();
        assertEquals("'뒤로'버튼을 한번 더 누르시면 종료됩니다.", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());

        main = start(WonderUnseMain.class, mainIntent(""));
        // Request code 5 makes the page run playNum(), 2 reloads main with market_num=2, and 4
        // finishes the screen.
        main.onActivityResult(5, Activity.RESULT_OK, null);
        assertEquals("javascript:playNum()", loaded(web(main)));
        main.onActivityResult(2, Activity.RESULT_OK, null);
        assertEquals("http://" + app.getServerUrl(0) + "/main/?market_num=2&user_key=" + userKey(), loaded(web(main)));
        main.onActivityResult(4, Activity.RESULT_OK, null);
        assertTrue(main.isFinishing());
    }

    @Test
    public void everySixthResumeAsksForANoticeAndTokenIsPosted() throws Exception {
        firstRun();
        AppServer.User user = server.users.get(app.getUserInfoDeviceId());
        server.settings.setProperty("popup.noid", "17");
        try {
            // setup resumes the screen once, and four pause/resume pairs bring it to five resumes
            // with no popup started. The next pair is the sixth resume, which must start PopUp
            // with the noid taken from the server settings.
            ActivityController<WonderUnseMain> c = Robolectric.buildActivity(WonderUnseMain.class, mainIntent("")).setup();
            for (int i = 0; i < 4; i++) c.pause().resume();
            idle();
            assertNull(nextStarted());
            c.pause().resume();
            Intent[] popup = new Intent[1];
            waitFor(() -> (popup[0] = nextStarted()) != null);
            assertEquals(PopUp.class.getName(), popup[0].getComponent().getClassName());
            assertEquals("17", popup[0].getStringExtra("noid"));
            // By then the server user must hold a non-empty token equal to the one cmdGetRegId
            // returns.
            assertFalse(user.token.isEmpty());
            assertEquals(user.token, c.get().ab.cmdGetRegId());
        } finally {
            server.settings.setProperty("popup.noid", "0");
        }
    }

    @Test
    public void adsShowThroughTheStandIn() throws Exception {
        firstRun();
        addPerson("홍길동", "1990-03-05", "1990-02-09", "M", 12, "1");
        WonderUnseMain main = start(WonderUnseMain.class, mainIntent(""));
        idle();
        // The ad view is expected to be a TextView whose text is AD.
        assertEquals("AD", ((TextView) main.findViewById(R.id.adView)).getText().toString());
        AndroidBridge bridge = main.ab;

        bridge.cmdSetAdID("front", "123");
        idle();
        bridge.cmdSubOpen("?tab=2&wc_isfree=1", "WonderUnseMain", 0);
        idle();
        // No toast may have appeared. Passing the latest toast as the assertion message shows it
        // if one did.
        assertNull(ShadowToast.getTextOfLatestToast(), ShadowToast.getLatestToast());
        assertTrue(loaded(web(main)).startsWith("http://" + app.getServerUrl(0) + "/main/?tab=2&wc_isfree=1&faq_project_num=10&user_key="));
        // cmdAdShowCall must end by running the given script on the page, with a semicolon
        // appended.
        bridge.cmdAdShowCall("afterAd()");
        idle();
        assertEquals("javascript:afterAd();", loaded(web(main)));

        AppServer.User user = server.users.get(app.getUserInfoDeviceId());
        int points = user.points;
        bridge.cmdSetAdID("reward", "456");
        idle();
        // Crediting the reward is asynchronous, so the test waits for the 100-point toast before
        // checking that the server user gained exactly 100.
        bridge.cmdAdShow("rewarded()");
        waitFor(() -> "100 포인트가 적립되었습니다.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("100 포인트가 적립되었습니다.", ShadowToast.getTextOfLatestToast());
        assertEquals(points + 100, user.points);
    }

    @Test
    public void subscriptionIsUnpaidUnlessTheStorePays() throws Exception {
        firstRun();
        WonderUnseMain main = start(WonderUnseMain.class, mainIntent(""));
        idle();
        main.ab.cmdOpenSubscribe("membership_cp_01_02");
        idle();
        // With no store answer set, opening a subscription must end in the payment-cancelled
        // toast.
        assertEquals("결제 진행을 취소하였습니다.", ShadowToast.getTextOfLatestToast());

        // Setting the static BillingClient.store to a lambda that returns a Purchase with token
        // token-<sku> makes the purchase succeed. It is reset to null in finally so no other test
        // sees it. The page must then load with that token as paytoken.
        BillingClient.store = sku -> new Purchase("token-" + sku.getSku());
        try {
            main.ab.cmdOpenSubscribe("membership_cp_01_03");
            idle();
        } finally {
            BillingClient.store = null;
        }
        assertTrue(loaded(web(main)).endsWith("&user_key=" + userKey() + "&paytoken=token-membership_cp_01_03"));
    }

    @Test
    public void payProductGoesThroughThePriceDialog() throws Exception {
        firstRun();
        WonderUnseMain main = start(WonderUnseMain.class, mainIntent(""));
        main.ab.cmdOpenPayProduct(2);
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Product 2 must be offered at 11,000 through message16_1. Accepting starts IAPPopup2 for
        // PID point_10000, carrying the product number.
        assertEquals(app.getString(R.string.message16_1, "11,000"), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent pay = nextStarted();
        assertEquals(IAPPopup2.class.getName(), pay.getComponent().getClassName());
        assertEquals("point_10000", pay.getStringExtra("PID"));
        assertEquals(2, pay.getIntExtra("number", -1));
        // receiveResult delivers an OK result for the recorded intent back to main, as the system
        // would, and main must answer by running playNum() on the page.
        shadowOf(main).receiveResult(pay, Activity.RESULT_OK, null);
        assertEquals("javascript:playNum()", loaded(web(main)));
    }
}
