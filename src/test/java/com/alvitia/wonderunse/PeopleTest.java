/*
 * Covers adding, checking, editing, listing and deleting the people whose birth data the app
 * keeps. Adding goes through WonderUnseUserAdd, whose save touch names the first missing field in
 * a dialog. Once every field is set, it starts BirthDayCheck, whose page answers through the
 * AndroidBridge JavaScript interface. After that answer, saving writes the person into the local
 * app_user table and to the server user. saveSays, pick and answer drive these steps: a save touch
 * read back as dialog text, a list item chosen after a button touch, and a direct call of the
 * bridge's sendMessage.
 */
package com.alvitia.wonderunse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;

import appserver.AppServer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.time.Duration;

public class PeopleTest extends AppTest {

    /**
     * Works only when the given dialog has a standard message view. Otherwise findViewById yields
     * null and the cast call throws.
     */
    static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    String saveSays(WonderUnseUserAdd add) {
        ScreensTest.touch(add.findViewById(R.id.imageViewSave));
        return message(ShadowDialog.getLatestDialog());
    }

    static void pick(WonderUnseUserAdd add, int button, int item) throws InterruptedException {
        ScreensTest.touch(add.findViewById(button));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, item, item);
        idle();
    }

    /** The check page's answer, as the page calls it through the bridge. */
    static void answer(BirthDayCheck check, String arg, int daejungsu, String solar, String lunar, String recom) throws Exception {
        // The interface is found under the name the page uses, and sendMessage is looked up by its
        // signature so the test does not depend on the interface's type. setAccessible lets the
        // call through even if that type is not public.
        Object bridge = shadowOf((WebView) check.findViewById(R.id.webviewDbCon)).getJavascriptInterface("AndroidBridge");
        Method send = bridge.getClass().getMethod("sendMessage", String.class, int.class, String.class, String.class, String.class);
        send.setAccessible(true);
        send.invoke(bridge, arg, daejungsu, solar, lunar, recom);
        idle();
    }

    @Test
    public void firstPersonIsCheckedSavedAndRegistered() throws Exception {
        firstRun();
        WonderUnseUserAdd add = start(WonderUnseUserAdd.class, null);
        assertEquals(View.VISIBLE, add.findViewById(R.id.tr_recom_name).getVisibility());
        // Each save touch names the first missing field in this order: name, birth date, birth
        // time, solar/lunar, sex, then married state. Filling one field moves the prompt to the
        // next.
        assertEquals("성함을 입력해주세요.", saveSays(add));
        ((EditText) add.findViewById(R.id.txtName)).setText("홍길동");
        assertEquals("생년월일을 입력해주세요.", saveSays(add));
        ScreensTest.touch(add.findViewById(R.id.btnBirthDay));
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so 2 here is March, which the check intent then
        // carries as 1990,3,5.
        date.updateDate(1990, 2, 5);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("태어난시를 입력해주세요.", saveSays(add));
        ScreensTest.touch(add.findViewById(R.id.btnBirthTime));
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(7, 30);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("양력/음력 을 선택해주세요.", saveSays(add));
        pick(add, R.id.btnSolunar, 0);
        assertEquals("성별을 선택해주세요.", saveSays(add));
        pick(add, R.id.btnSex, 0);
        assertEquals("결혼여부를 선택해주세요.", saveSays(add));
        pick(add, R.id.btnMarried, 1);

        // Once the married state is chosen, no field is missing, and the screen must have started
        // BirthDayCheck with the collected values.
        Intent check = nextStarted();
        assertEquals(BirthDayCheck.class.getName(), check.getComponent().getClassName());
        assertEquals("1990,3,5,1", check.getStringExtra("birthDate"));
        assertEquals("7,30", check.getStringExtra("birthTime"));
        assertEquals("M", check.getStringExtra("userSex"));
        assertEquals("1", check.getStringExtra("userMarriedInt"));
        // The answer is sent to a separate BirthDayCheck started from that intent. After it,
        // saving only asks for the consent box.
        answer(start(BirthDayCheck.class, check), "1", 27, "1990-03-05", "1990-02-09", "0");

        assertEquals("입력하는 사용자 정보는 해당 운세를 이용하는 목적으로만 사용됩니다. \n\n확인을 체크해 주세요.", saveSays(add));
        // Tapping the agree text must open a dialog, but the consent itself comes only from the
        // checkbox, which is set directly.
        add.findViewById(R.id.userAddAgree1).performClick();
        assertNotNull(ShadowDialog.getLatestDialog());
        ((CheckBox) add.findViewById(R.id.userAddAgreeChk)).setChecked(true);
        ((EditText) add.findViewById(R.id.txtRecomName)).setText("R9");
        ScreensTest.touch(add.findViewById(R.id.imageViewSave));
        assertEquals(app.getString(R.string.message41), ShadowToast.getTextOfLatestToast());
        assertTrue(add.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        assertFalse(app.getMemberZero());
        assertEquals("R9", setting("recom_receive_code"));

        int id = count("select _id from app_user");
        WonderUnseUserDataSet people = new WonderUnseUserDataSet(app);
        // setUserSajuData returns the stored row as strings. Index 2 holds the name, 3 and 4 the
        // two birth dates, and 5 the time padded to 07:30. Index 11 holds the 27 sent in the check
        // answer. Index 10 holds a date that must start with the current year and the zero-padded
        // month.
        String[] row = people.setUserSajuData(id);
        assertEquals("홍길동", row[2]);
        assertEquals("1990-03-05", row[3]);
        assertEquals("1990-02-09", row[4]);
        assertEquals("07:30", row[5]);
        assertEquals("1", row[6]);
        assertEquals("1", row[8]);
        assertEquals("27", row[11]);
        assertEquals("1", row[12]);
        int[] now = app.getCurrentDateTimeInt();
        assertTrue(row[10], row[10].startsWith(now[0] + "-" + app.pad(now[1]) + "-"));

        AppServer.User user = server.users.get(app.getUserInfoDeviceId());
        // The server update is asynchronous, so the test waits for the name before checking the
        // birth date and recommender code.
        waitFor(() -> "홍길동".equals(user.details.get("user_name")));
        assertEquals("1990-03-05", user.details.get("userBirth"));
        assertEquals("R9", user.recomReceiveCode);

        // Reopening with userKey and memberCount 1 loads the saved person: the birth button shows
        // the stored date and the recommender row is hidden. Saving a changed name must rewrite
        // the name in the same row, and query 15 must count 1.
        WonderUnseUserAdd edit = start(WonderUnseUserAdd.class, new Intent(app, WonderUnseUserAdd.class).putExtra("userKey", id).putExtra("memberCount", 1));
        assertEquals("1990-03-05", ((TextView) edit.findViewById(R.id.btnBirthDay)).getText().toString());
        assertEquals(View.GONE, edit.findViewById(R.id.tr_recom_name).getVisibility());
        ((EditText) edit.findViewById(R.id.txtName)).setText("홍길순");
        ((CheckBox) edit.findViewById(R.id.userAddAgreeChk)).setChecked(true);
        ScreensTest.touch(edit.findViewById(R.id.imageViewSave));
        assertEquals(app.getString(R.string.message42), ShadowToast.getTextOfLatestToast());
        assertEquals("홍길순", people.setUserSajuData(id)[2]);
        assertEquals(1, count(app.getSql(null, 15)));
    }

    @Test
    public void birthDateCheckAnswersFailureAndSilence() throws Exception {
        firstRun();
        // The intent carries the extras the add screen would send, so the check can be run three
        // times: answered, refused and left unanswered.
        Intent intent = new Intent(app, BirthDayCheck.class).putExtra("birthDate", "1990,3,5,1").putExtra("birthTime", "7,30")
                .putExtra("userSex", "M").putExtra("userName", "홍길동").putExtra("userMarriedInt", "0");
        BirthDayCheck check = start(BirthDayCheck.class, intent);
        // The page URL must carry every extra, the user key, an empty regid and the name
        // parameter.
        assertTrue(loaded(check.findViewById(R.id.webviewDbCon)).startsWith("http://" + app.getServerUrl(0)
                + "/app/birth_check.asp?userMarriedInt=0&date=1990,3,5,1&birthTime=7,30&userSex=M&user_key=" + userKey() + "&regid=&userName2="));
        // A first argument of 1 finishes the screen and stores the birth check flag, daejungsu,
        // both dates and the recommender code. Idling 21 seconds afterwards must not bring up the
        // timeout dialog that the unanswered case below shows.
        answer(check, "1", 31, "1990-03-05", "1990-02-09", "R4");
        assertTrue(check.isFinishing());
        assertTrue(app.getBirthChk());
        assertEquals(31, app.getDaejungsu());
        assertEquals("1990-03-05", app.getBirthDate(1));
        assertEquals("1990-02-09", app.getBirthDate(0));
        assertEquals("R4", setting("recom_code"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
        assertFalse(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());

        check = start(BirthDayCheck.class, intent);
        // A first argument of 0 clears the birth check flag and shows message12.
        answer(check, "0", 0, "", "", "0");
        assertFalse(app.getBirthChk());
        assertEquals(app.getString(R.string.message12), message(ShadowDialog.getLatestDialog()));

        check = start(BirthDayCheck.class, intent);
        // With no answer at all, 21 seconds of looper time must bring up message35, and confirming
        // it finishes the screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
        assertEquals(app.getString(R.string.message35), message(ShadowDialog.getLatestDialog()));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(check.isFinishing());
    }

    @Test
    public void peopleListPicksDeletesEditsAndSyncsPoints() throws Exception {
        firstRun();
        int first = addPerson("홍길동", "1990-03-05", "1990-02-09", "M", 12, "1");
        int second = addPerson("김영희", "1992-07-01", "1992-06-01", "F", 20, "0");
        // Points are placed on the server user before the list opens. The list must fetch them
        // into pstate_point and show them with a thousands separator, as 2,500 P.
        server.users.get(app.getUserInfoDeviceId()).points = 2500;
        WonderUnseUserList list = start(WonderUnseUserList.class, null);
        waitFor(() -> "2500".equals(setting("pstate_point")));
        assertEquals("2,500 P", ((TextView) list.findViewById(R.id.tv_point1)).getText().toString());
        ListView people = list.findViewById(R.id.userListView);
        assertEquals(2, people.getAdapter().getCount());
        // getView builds row 0 outside any layout so its views can be inspected and clicked. The
        // first person is shown with sex and married-state labels and the selected marker.
        View row = people.getAdapter().getView(0, null, people);
        assertEquals("홍길동(남) , 미혼", ((TextView) row.findViewById(R.id.user_text_name)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.iv_user_list_chkbx_on).getVisibility());

        row.findViewById(R.id.userImgButtonDel).performClick();
        // The first person is the representative user, so deleting it is refused with a dialog
        // instead of a confirmation.
        assertEquals("대표 사용자는 삭제할 수 없습니다.", message(ShadowDialog.getLatestDialog()));
        // Clicking position 1 selects the second person, and the toast, getUserId and query 1 must
        // all agree on it.
        people.performItemClick(null, 1, 0);
        assertEquals(app.getString(R.string.message40), ShadowToast.getTextOfLatestToast());
        assertEquals(second, app.getUserId());
        assertEquals(second, count(app.getSql(new String[]{"1"}, 1)));

        // The row is rebuilt after the switch, and position 1 now holds the first person. Its edit
        // button starts the editor with that key. Its delete button, no longer blocked, asks for
        // confirmation, and confirming leaves query 15 at 1.
        row = people.getAdapter().getView(1, null, people);
        row.findViewById(R.id.userImgButtonEdit).performClick();
        Intent edit = nextStarted();
        assertEquals(first, edit.getIntExtra("userKey", 0));
        row.findViewById(R.id.userImgButtonDel).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(app.getString(R.string.message43), ShadowToast.getTextOfLatestToast());
        assertEquals(1, count(app.getSql(null, 15)));

        // The add button starts WonderUnseUserAdd for a result. tv_user_list3 loads mode 5 into
        // the list's own web view and makes its container visible.
        list.findViewById(R.id.iv_user_add).performClick();
        assertEquals(WonderUnseUserAdd.class.getName(), shadowOf(list).getNextStartedActivityForResult().intent.getComponent().getClassName());
        list.findViewById(R.id.tv_user_list3).performClick();
        assertEquals("http://" + app.getServerUrl(0) + "/app/?mode=5&user_key=" + userKey(), loaded(list.findViewById(R.id.wv_webview1)));
        assertEquals(View.VISIBLE, list.findViewById(R.id.ll_user_list1).getVisibility());
    }
}
