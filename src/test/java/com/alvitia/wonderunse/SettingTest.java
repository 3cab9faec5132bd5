package com.alvitia.wonderunse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.alvitia.wonderunse.market.IAPPopup;
import com.alvitia.wonderunse.market.IAPPopup2;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import appserver.AppServer;

public class SettingTest extends AppTest {

    /**
     * Robolectric shadow of the app's alarm manager, used to read which alarm the settings screen
     * scheduled.
     */
    ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app.getSystemService(AlarmManager.class));
    }

    /**
     * Encodes the next alarm as hour * 100 + minute, so 21:30 gives 2130 and 08:00 gives 800. Call
     * it only while an alarm is scheduled, because peekNextScheduledAlarm gives null otherwise.
     */
    int alarmHour() {
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarms().peekNextScheduledAlarm().triggerAtTime);
        return at.get(Calendar.HOUR_OF_DAY) * 100 + at.get(Calendar.MINUTE);
    }

    /** Starts the screen while the server says 1.7.0 is the latest version, once it shows that. */
    <T extends Activity> T startWithLatest170(Class<T> cls) throws Exception {
        server.settings.setProperty("version.name", "1.7.0");
        try {
            T screen = start(cls, null);
            // Waiting until tv_version4 shows 1.7.0 proves the screen has read the server's answer
            // before the setting is reset.
            waitFor(() -> "1.7.0".equals(text(screen, R.id.tv_version4)));
            return screen;
        } finally {
            // Runs even when start or waitFor fails, so later tests again see 1.6.3, the installed
            // version, as the latest.
            server.settings.setProperty("version.name", "1.6.3");
        }
    }

    AppServer.User member() throws Exception {
        firstRun();
        addPerson("홍길동", "1990-03-05", "1990-02-09", "M", 12, "1");
        // The server keys users by the plain device id, which it decrypts from the user_key the
        // app sends.
        return server.users.get(app.getUserInfoDeviceId());
    }

    @Test
    public void switchesAlarmTimeMarksAndPoints() throws Exception {
        AppServer.User user = member();
        // Set on the server record before the screen starts, so the screen's first fetch reports
        // 4200 points and 2 coupons.
        user.points = 4200;
        user.coupons = 2;
        WonderUnseSetting setting = start(WonderUnseSetting.class, null);
        waitFor(() -> "4200".equals(setting("pstate_point")));
        assertEquals(View.VISIBLE, setting.findViewById(R.id.iv_icon_new1).getVisibility());
        assertEquals(View.INVISIBLE, setting.findViewById(R.id.iv_icon_new2).getVisibility());
        assertEquals("4,200 P", text(setting, R.id.tv_point1));
        assertEquals(4200, app.getUserPoint());

        // Turning push off stores "0" locally at once, but the server hears of it through a later
        // request, hence the wait on user.pushChk.
        setting.findViewById(R.id.tr_setting1).performClick();
        assertEquals(app.getString(R.string.setting_text12), text(setting, R.id.tv_setting1));
        assertEquals("0", setting("push_chk"));
        waitFor(() -> "0".equals(user.pushChk));
        assertEquals("0", user.pushChk);

        // The first click turns the alarm off, which clears the alarm and hides the time row; the
        // second click turns it on again at 08:00.
        setting.findViewById(R.id.tr_setting1_1).performClick();
        assertEquals("0", setting("alarm_chk"));
        assertNull(alarms().peekNextScheduledAlarm());
        assertEquals(View.GONE, setting.findViewById(R.id.tr_setting1_2).getVisibility());
        setting.findViewById(R.id.tr_setting1_1).performClick();
        assertEquals(800, alarmHour());

        setting.findViewById(R.id.tr_setting1_2).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        Spinner hour = dialog.findViewById(R.id.spinner_hour);
        Spinner minute = dialog.findViewById(R.id.spinner_minute);
        hour.setSelection(21);
        minute.setSelection(30);
        // The activity's listener is called directly with the same positions; position 21 stands
        // for hour 21 and 30 for minute 30, giving 21:30.
        setting.onItemSelected(hour, null, 21, 21);
        setting.onItemSelected(minute, null, 30, 30);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the work posted by the OK button run before the stored time, the label and the
        // alarm are checked.
        idle();
        assertEquals("21:30", setting("today_push_time"));
        assertEquals("21:30      >", text(setting, R.id.tv_setting1_2));
        assertEquals(2130, alarmHour());
    }

    @Test
    public void versionLinksAndRewardRow() throws Exception {
        AppServer.User user = member();
        WonderUnseSetting setting = startWithLatest170(WonderUnseSetting.class);
        assertEquals("1.6.3", text(setting, R.id.tv_version2));
        setting.findViewById(R.id.tv_version5).performClick();
        assertEquals(app.getMarketUrl(1), nextStarted().getDataString());

        setting.findViewById(R.id.tr_setting2).performClick();
        assertEquals("52&user_key=" + userKey(), shadowOf(setting).getNextStartedActivityForResult().intent.getStringExtra("mode"));
        setting.findViewById(R.id.tr_setting5).performClick();
        assertEquals(WonderUnsePointCharge.class.getName(), shadowOf(setting).getNextStartedActivityForResult().intent.getComponent().getClassName());
        setting.findViewById(R.id.tr_setting6).performClick();
        assertEquals("32&project_num=10", shadowOf(setting).getNextStartedActivityForResult().intent.getStringExtra("mode"));

        // The server credits a fixed reward per take, 100 points here, and allows two takes per
        // calendar day. Three clicks therefore give points + 100 and then points + 200, and the
        // third click credits nothing.
        int points = user.points;
        setting.findViewById(R.id.tr_setting10).performClick();
        idle();
        assertEquals(points + 100, user.points);
        setting.findViewById(R.id.tr_setting10).performClick();
        idle();
        setting.findViewById(R.id.tr_setting10).performClick();
        idle();
        assertEquals(points + 200, user.points);
    }

    @Test
    public void versionScreenOffersTheUpdate() throws Exception {
        member();
        WonderUnseVersionCheck version = startWithLatest170(WonderUnseVersionCheck.class);
        assertEquals("1.6.3", text(version, R.id.tv_version2));
        // With 1.7.0 newer than the installed 1.6.3, the button opens the market page and the
        // screen reports RESULT_OK.
        version.findViewById(R.id.iv_version2).performClick();
        assertEquals(app.getMarketUrl(1), nextStarted().getDataString());
        assertEquals(Activity.RESULT_OK, shadowOf(version).getResultCode());

        // When the latest version equals the installed one, the same button starts nothing.
        WonderUnseVersionCheck same = start(WonderUnseVersionCheck.class, null);
        waitFor(() -> "1.6.3".equals(text(same, R.id.tv_version4)));
        same.findViewById(R.id.iv_version2).performClick();
        assertNull(nextStarted());

        // With an empty latest version, the screen falls back to showing 1.6.3 and offers no
        // update.
        server.settings.setProperty("version.name", "");
        try {
            WonderUnseVersionCheck failed = start(WonderUnseVersionCheck.class, null);
            waitFor(() -> "1.6.3".equals(text(failed, R.id.tv_version4)));
            assertEquals("1.6.3", text(failed, R.id.tv_version4));
            failed.findViewById(R.id.iv_version2).performClick();
            assertNull(nextStarted());
        } finally {
            server.settings.setProperty("version.name", "1.6.3");
        }
    }

    @Test
    public void pointChargeSyncTabsPackagesAndReward() throws Exception {
        AppServer.User user = member();
        user.points = 2000;
        start(WonderUnseMain.class, new Intent(app, WonderUnseMain.class).putExtra("version_update_chk", "no"));
        WonderUnsePointCharge charge = start(WonderUnsePointCharge.class, null);
        waitFor(() -> "2,000 P".equals(text(charge, R.id.tv_charge4)));
        assertEquals("2000", setting("pstate_point"));
        assertEquals("2,000 P", text(charge, R.id.tv_point1));
        // The reward table appears only once the server reports that a reward is still open today.
        waitFor(() -> charge.findViewById(R.id.tl_reward).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, charge.findViewById(R.id.tl_reward).getVisibility());

        charge.findViewById(R.id.tv_charge2).performClick();
        assertEquals(View.VISIBLE, charge.findViewById(R.id.ll_charge1).getVisibility());
        assertEquals("http://" + app.getServerUrl(0) + "/app/?mode=63&user_key=" + userKey(), loaded(charge.findViewById(R.id.wv_webview1)));

        charge.findViewById(R.id.ll_charge4).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog names the package's points and price, both formatted with thousands
        // separators.
        assertEquals(app.getString(R.string.message16, "10,000", "11,000"), PeopleTest.message(dialog));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent pay = shadowOf(charge).getNextStartedActivityForResult().intent;
        assertEquals(IAPPopup2.class.getName(), pay.getComponent().getClassName());
        assertEquals("point_10000", pay.getStringExtra("PID"));
        // Passing RESULT_OK back from the payment popup makes the charge screen finish with
        // RESULT_OK as well.
        shadowOf(charge).receiveResult(pay, Activity.RESULT_OK, null);
        assertTrue(charge.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(charge).getResultCode());

        WonderUnsePointCharge free = start(WonderUnsePointCharge.class, null);
        free.findViewById(R.id.tv_charge3).performClick();
        assertEquals("80", shadowOf(free).getNextStartedActivityForResult().intent.getStringExtra("mode"));
        assertTrue(free.isFinishing());
    }

    /**
     * Builds the popup intent. pTid joins the product id and device id with a comma, for example
     * "point_5000,<device id>".
     */
    Intent purchase(Class<?> popup, String pid, int number) {
        return new Intent(app, popup).putExtra("PID", pid).putExtra("pName", "포인트 충전").putExtra("number", number)
                .putExtra("pTid", pid + "," + app.getUserInfoDeviceId()).putExtra("pBpInfo", app.getUserInfoDeviceId());
    }

    @Test
    public void purchasePopupsCreditOnlyWhatIsPaid() throws Exception {
        AppServer.User user = member();
        int points = user.points;
        // With no Store installed, the billing stub ends every purchase as USER_CANCELED, so the
        // popup cancels and no points are added.
        IAPPopup2 unpaid = start(IAPPopup2.class, purchase(IAPPopup2.class, "point_5000", 1));
        assertEquals("포인트 충전\n5,000 P / 5,500원", ((TextView) unpaid.findViewById(R.id.iap_product)).getText().toString());
        idle();
        assertTrue(unpaid.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(unpaid).getResultCode());
        assertEquals(points, user.points);

        List<String> consumed = new ArrayList<>();
        // A Store that pays for any product with the token "paid-<sku>" and records each consumed
        // token in order.
        BillingClient.store = new BillingClient.Store() {
            public Purchase buy(SkuDetails sku) {
                return new Purchase("paid-" + sku.getSku());
            }

            public void consumed(String token) {
                consumed.add(token);
            }
        };
        try {
            IAPPopup2 paid = start(IAPPopup2.class, purchase(IAPPopup2.class, "point_5000", 1));
            waitFor(paid::isFinishing);
            assertEquals(Activity.RESULT_OK, shadowOf(paid).getResultCode());
            assertEquals(points + 5000, user.points);
            IAPPopup market1 = start(IAPPopup.class, purchase(IAPPopup.class, "0910001001", 0));
            waitFor(market1::isFinishing);
            assertEquals(Activity.RESULT_OK, shadowOf(market1).getResultCode());
            // The second purchase, 0910001001, adds 3000 points: 8000 in total minus the 5000 from
            // point_5000.
            assertEquals(points + 8000, user.points);
            assertEquals(Arrays.asList("paid-point_5000", "paid-0910001001"), consumed);

            // With the user removed, iap_result.asp answers -1, so the popup cancels and never
            // consumes the purchase; the list stays at 2.
            server.users.remove(app.getUserInfoDeviceId());
            IAPPopup2 refused = start(IAPPopup2.class, purchase(IAPPopup2.class, "point_3000", 0));
            waitFor(refused::isFinishing);
            assertEquals(Activity.RESULT_CANCELED, shadowOf(refused).getResultCode());
            assertEquals(2, consumed.size());
        } finally {
            // Resets the static store so that purchases in other tests end unpaid again.
            BillingClient.store = null;
        }
    }
}
