/*
 * Holds app-wide constants and the values that screens pass to each other, reached through the
 * static instance stored when Application.onCreate runs. Fixed arrays describe the local database
 * schema, SQL templates picked by number, server paths, the six point products, and lookups from
 * display names to drawable ids. Mutable fields cache the current user, points and settings. The
 * push and alarm setters write through to the config table, and the loaders read from it through a
 * caller-supplied SQL_DBHandler. It also schedules and cancels the daily fortune alarm.
 */
package com.alvitia.wonderunse;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Patterns;

import androidx.appcompat.app.AlertDialog;

import java.util.Calendar;

/*
 * 앱 전체 설정과 화면끼리 주고받는 값을 가진다.
 * 매니페스트의 application 으로 등록되어 안드로이드가 만들 때 하나뿐인 인스턴스가 된다.
 */
public class AppConfig extends Application {

    /**
     * Set only in onCreate, so getInstance returns null until the framework has created the
     * application object.
     */
    private static AppConfig instance;

    // 로컬 DB: 0 사용자, 1 설정, 2/3 업그레이드용 임시 테이블
    private final String[] tableNames = {"app_user", "app_config", "app_user_tmp", "app_config_tmp"};
    /**
     * Column names for the user table; userType holds the SQL type at the same index, so both
     * arrays must stay the same length (11 each).
     */
    private final String[] userField = {"user_device_id", "user_name", "user_solar_birthdate", "user_lunar_birthdate", "user_birth_time",
            "user_solunar", "user_youn", "user_married", "user_sex", "user_regdate", "user_daejungsu"};
    private final String[] userType = {"TEXT", "TEXT", "TEXT", "TEXT", "TEXT", "TEXT", "TEXT", "TEXT", "TEXT", "TEXT", "INTEGER"};
    /**
     * Config columns paired by index with configType (15 each); push_chk and alarm_chk default to
     * 1, matching the in-memory defaults of appPushChk and appAlarmChk.
     */
    private final String[] configField = {"_id", "user_device_key", "pstate_point", "push_chk", "alarm_chk", "reg_date", "up_date",
            "today_push_time", "kakao_id", "unse_name", "unse_sex", "last_date", "member_no", "recom_code", "recom_receive_code"};
    private final String[] configType = {"INTEGER PRIMARY KEY autoincrement", "TEXT", "INTEGER DEFAULT 0", "INTEGER DEFAULT 1", "INTEGER DEFAULT 1",
            "TEXT", "TEXT", "TEXT DEFAULT '8:0'", "TEXT DEFAULT ''", "TEXT DEFAULT ''", "TEXT DEFAULT ''", "TEXT", "TEXT DEFAULT ''",
            "TEXT DEFAULT ''", "TEXT DEFAULT ''"};
    /**
     * The selection flag column is kept apart from userField. getTableField's default case appends
     * it after the 11 user columns, and the SQL templates compare it as text such as '1'.
     */
    private final String[] userStateField = {"user_using_chk"};
    private final String[] userStateType = {"TEXT DEFAULT '0'"};

    // 서버: 0 호스트, 4 생년월일 확인, 5 기기 키 등록, 6 앱 페이지 폴더, 7 푸시 토큰, 8 메인 페이지 폴더
    private final String[] serverUrl = {"", "", "", "", "/app/birth_check.asp", "/app/android/set_user_key.asp", "/app/",
            "/app/android/set_token.asp", "/main/"};

    // 포인트 충전 상품 6개 (WonderUnsePointCharge ll_charge2~7)
    private final String[] pid = {"0910001001", "0910001002", "0910001003", "0910001004", "0910001005", "0910001006"};
    /**
     * pid, pidGoogle, pPoint and pMoney are parallel, so index i names the same product in each:
     * index 0 is point_3000, worth 3000 points and priced 3300. Any index outside 0..5 throws.
     */
    private final String[] pidGoogle = {"point_3000", "point_5000", "point_10000", "point_20000", "point_30000", "point_50000"};
    private final int[] pPoint = {3000, 5000, 10000, 20000, 30000, 50000};
    private final int[] pMoney = {3300, 5500, 11000, 22000, 33000, 55000};

    /**
     * colorName and colorRes are matched by index in getColorRes, so an entry must be added to
     * both at the same position; compName and compRes work the same way.
     */
    private final String[] colorName = {"빨간색", "주황색", "노란색", "초록색", "파란색", "남색", "보라색", "흰색", "검은색"};
    private final int[] colorRes = {R.drawable.color_red, R.drawable.color_orange, R.drawable.color_yellow, R.drawable.color_green,
            R.drawable.color_blue, R.drawable.color_navy, R.drawable.color_purple, R.drawable.color_white, R.drawable.color_black};
    private final String[] compName = {"동", "서", "남", "북", "동남", "동북", "서남", "서북"};
    private final int[] compRes = {R.drawable.comp_east, R.drawable.comp_west, R.drawable.comp_south, R.drawable.comp_north,
            R.drawable.comp_southeast, R.drawable.comp_northeast, R.drawable.comp_southwest, R.drawable.comp_northwest};
    /**
     * Digit drawables indexed by the digit itself, so getNumImg(7) returns num_7; only 0 through 9
     * are valid.
     */
    private final int[] numRes = {R.drawable.num_0, R.drawable.num_1, R.drawable.num_2, R.drawable.num_3, R.drawable.num_4,
            R.drawable.num_5, R.drawable.num_6, R.drawable.num_7, R.drawable.num_8, R.drawable.num_9};

    private String userInfoDeviceId = "";
    private int userId = 0;
    private int userPoint = 0;
    private int couponCount = 0;
    private boolean memberZero = false;
    private boolean birthChk = false;
    private int daejungsu = 0;
    private final String[] birthDate = {"", ""};
    /**
     * Both start at 1, the same as the config table defaults, and are overwritten when
     * setUserInfoDeviceId finds a config row.
     */
    private int appPushChk = 1;
    private int appAlarmChk = 1;
    private String sendMail = "";
    private boolean sendMailFlag = false;
    private String[] sendMailInfo = {"", ""};
    private String contentCode = "";
    private String regId = "";

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static AppConfig getInstance() {
        return instance;
    }

    public String getTableNames(int i) {
        return tableNames[i];
    }

    // 1/2 사용자 컬럼과 형, 3/4 설정 컬럼과 형, 5/6 사용자 상태 컬럼과 형, 7 사용자 입력 컬럼 12개
    public String[] getTableField(int i) {
        // Indexes 1 to 6 return the live arrays, not copies, so writing into the result changes
        // what every later caller sees. Any other index builds a new array of the 11 user columns
        // followed by user_using_chk.
        switch (i) {
            case 1: return userField;
            case 2: return userType;
            case 3: return configField;
            case 4: return configType;
            case 5: return userStateField;
            case 6: return userStateType;
            default:
                String[] field = new String[userField.length + 1];
                System.arraycopy(userField, 0, field, 0, userField.length);
                field[userField.length] = userStateField[0];
                return field;
        }
    }

    /**
     * Quotes a value as an SQL string literal with DatabaseUtils.sqlEscapeString and treats null
     * as the empty string, so q(null) yields ''.
     */
    private static String q(String value) {
        return DatabaseUtils.sqlEscapeString(value == null ? "" : value);
    }

    /**
     * Builds the SQL for template number n from the values in v; numbers without a case, such as
     * 3, 6 or 12, return an empty string. Templates that read no value, such as 0, 15 and 16,
     * accept a null v.
     */
    public String getSql(String[] v, int n) {
        String user = tableNames[0];
        String config = tableNames[1];
        switch (n) {
            case 0: return "select * from " + config + " order by _id limit 1";
            // Selects the first user whose user_using_chk equals v[0]; setUserId passes "1" to
            // find the representative user.
            case 1: return "select * from " + user + " where user_using_chk=" + q(v[0]) + " order by _id limit 1";
            case 2: return "delete from " + user + " where _id=" + q(v[0]);
            // Sorting user_using_chk descending as text puts rows flagged '1' ahead of '0', then
            // orders by id.
            case 4: return "select * from " + user + " order by user_using_chk desc, _id";
            case 5: return "select * from " + user + " where _id=" + q(v[0]);
            case 7:
                // Starting with the no-op _id=_id lets each optional column be appended with a
                // leading comma. Empty or null values are skipped, so v = {"12", "", null, "500"}
                // gives update app_config set _id=_id, member_no='12', pstate_point='500'. With no
                // where clause, every config row is updated.
                String sql = "update " + config + " set _id=_id";
                String[] field = {"member_no", "recom_code", "recom_receive_code", "pstate_point"};
                for (int i = 0; i < field.length && i < v.length; i++) {
                    if (v[i] != null && !"".equals(v[i])) sql += ", " + field[i] + "=" + q(v[i]);
                }
                return sql;
            // v[1] is inserted as-is, so the caller passes a complete where condition rather than
            // a value.
            case 8: return "update " + user + " set user_using_chk=" + q(v[0]) + " where " + v[1];
            case 9: return "select lunar_date from unse_calendar where solar_date=" + q(v[0]);
            case 10: return "select jaehwa from unse_key where gwae=" + q(v[0]) + " and lunar_day=" + q(v[1]);
            case 11: return "select c0, c1, c2, c3, c4, c5, c6, c7, c8, c9, c10, c11, c12, c13, c14, c15, c16, c17 from unse_today where jaehwa="
                    + q(v[0]) + " and ab=" + q(v[1]);
            case 13: return "select week_no, unse1, unse2, unse3 from week_star where week_no=" + q(v[0]) + " and star_name=" + q(v[1]);
            case 14: return "select (select txt from week_text where tid=" + q(v[0]) + "), (select txt from week_text where tid=" + q(v[1])
                    + "), (select txt from week_text where tid=" + q(v[2]) + ")";
            case 15: return "select count(*) from " + user;
            case 16: return "delete from " + user;
            case 17: return "select year_ganji, month_ganji from unse_month where solar_date=" + q(v[0]);
            case 18: return "select cw from unse_cw where ji1=" + q(v[0]) + " and ji2=" + q(v[1]);
            // Like cases 7 and 24, this update has no where clause and applies to every config
            // row.
            case 19: return "update " + config + " set kakao_id=" + q(v[0]) + ", unse_name=" + q(v[1]);
            // Picks one random unused message of the given type; case 22 marks a message used by
            // id, and case 23 clears the flag for every message of a type.
            case 21: return "select _id, msg from alarm_msg where msg_type=" + q(v[0]) + " and used=0 order by random() limit 1";
            case 22: return "update alarm_msg set used=1 where _id=" + q(v[0]);
            case 23: return "update alarm_msg set used=0 where msg_type=" + q(v[0]);
            case 24: return "update " + config + " set unse_name=" + q(v[0]) + ", unse_sex=" + q(v[1]);
            default: return "";
        }
    }

    public String getServerUrl(int i) {
        return i == 0 ? getString(R.string.server_host) : serverUrl[i];
    }

    public String getConKey() {
        return "wonderunse_key16";
    }

    public String getConIV() {
        return "alvitia_iv_16byt";
    }

    // 1 원스토어, 2 구글 플레이
    public int getMarketNum() {
        return 2;
    }

    public String getMarketUrl(int i) {
        return i == 0 ? getString(R.string.store_url) + getPackageName() : "market://details?id=" + getPackageName();
    }

    public String getPID(int i) {
        return pid[i];
    }

    public String getPIDGoogle(int i) {
        return pidGoogle[i];
    }

    public int getPPointArr(int i) {
        return pPoint[i];
    }

    public int getPMoneyArr(int i) {
        return pMoney[i];
    }

    public String getAppDbName() {
        return "wonderunse.db";
    }

    // assets 의 <이름>.mp3 를 <이름>.db 로 복사해서 쓰는 운세 데이터 파일
    public String getDbFileName() {
        return "wonderunse_data";
    }

    public String getDatabaseDir() {
        // The directory holding the app database, with a trailing slash so a file name can be
        // appended directly.
        return getDatabasePath(getAppDbName()).getParent() + "/";
    }

    public String getDeviceNumber(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public String getPhoneNumber(Context context) {
        try {
            // A null line number and any exception from the lookup both give an empty string, so
            // callers never receive null.
            String number = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getLine1Number();
            return number == null ? "" : number;
        } catch (Exception e) {
            return "";
        }
    }

    public String getProjectNum() {
        // Also parsed as the PendingIntent request code in setTodayUnseAlarm, so changing it makes
        // cancel miss an alarm that was scheduled under the old value.
        return "10";
    }

    public String getRegId() {
        return regId;
    }

    // WonderUnseMain 이 받은 이 설치의 푸시 토큰
    public void setRegId(String token) {
        regId = token;
    }

    // 0 번은 검사하지 않는다.
    public String[] getAppPermission() {
        return new String[]{Manifest.permission.INTERNET};
    }

    public int getDelaySecond() {
        return 20000;
    }

    public String pad(int c) {
        // Adds a leading zero to values below 10: 7 becomes 07, and 12 stays 12.
        return c >= 10 ? String.valueOf(c) : "0" + c;
    }

    // 0 년, 1 월, 2 일, 3 시, 4 분, 5 요일
    public String[] getCurrentDateTimeString() {
        int[] c = getCurrentDateTimeInt();
        String[] week = {"일", "월", "화", "수", "목", "금", "토"};
        // Month is shifted by one because Calendar months start at 0. DAY_OF_WEEK runs from 1 for
        // Sunday to 7 for Saturday, so subtracting one indexes the week array that starts at 일.
        return new String[]{String.valueOf(c[0]), pad(c[1]), pad(c[2]), pad(c[3]), pad(c[4]),
                week[Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1]};
    }

    public int[] getCurrentDateTimeInt() {
        Calendar c = Calendar.getInstance();
        return new int[]{c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH),
                c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE)};
    }

    public String[] getDateHour() {
        // Hour choices 00 through 23 built by padded; getDateMinute gives 00 through 59.
        return padded(24);
    }

    public String[] getDateMinute() {
        return padded(60);
    }

    private String[] padded(int n) {
        String[] s = new String[n];
        for (int i = 0; i < n; i++) s[i] = pad(i);
        return s;
    }

    /**
     * The labels in getSolarLunarArr, getUserSexArr and getUserMarriedArr line up by index with
     * the stored codes from the matching Arr2 method; for example, 음력(윤달) is stored as -1.
     */
    public String[] getSolarLunarArr() {
        return new String[]{"양력", "음력", "음력(윤달)"};
    }

    public String[] getSolarLunarArr2() {
        return new String[]{"1", "0", "-1"};
    }

    public String[] getUserSexArr() {
        return new String[]{"남자", "여자"};
    }

    public String[] getUserSexArr2() {
        return new String[]{"M", "F"};
    }

    public String[] getUserMarriedArr() {
        return new String[]{"미혼", "기혼", "기타"};
    }

    public String[] getUserMarriedArr2() {
        return new String[]{"0", "1", "2"};
    }

    public static boolean isValidEmail(String email) {
        // Null gives false instead of throwing; otherwise the whole string must match Android's
        // EMAIL_ADDRESS pattern.
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public int getNumImg(int n) {
        return numRes[n];
    }

    public int[] getColorRes(String name) {
        for (int i = 0; i < colorName.length; i++) {
            // Returns a one-element array, and an unknown name gives {0} rather than null;
            // getCompImgRes likewise returns 0 for an unknown name.
            if (colorName[i].equals(name)) return new int[]{colorRes[i]};
        }
        return new int[]{0};
    }

    public int getCompImgRes(String name) {
        for (int i = 0; i < compName.length; i++) {
            if (compName[i].equals(name)) return compRes[i];
        }
        return 0;
    }

    // 매일 같은 시각의 운세 알림. 알림을 받은 TodayUnseAlarmReceive 가 같은 요청 코드로 다음 날을 다시 잡는다.
    public void setTodayUnseAlarm(String mode, int hour, int minute, Context context) {
        // Every call builds the PendingIntent with the same request code and intent, and
        // FLAG_UPDATE_CURRENT reuses it. So cancel matches the alarm set earlier, and a new set
        // replaces it instead of adding a second one. Any mode other than cancel schedules an
        // alarm.
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent alarmIntent = new Intent(context.getApplicationContext(), TodayUnseAlarmReceive.class);
        PendingIntent sender = PendingIntent.getBroadcast(context.getApplicationContext(), Integer.parseInt(getProjectNum()), alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        if ("cancel".equals(mode)) {
            am.cancel(sender);
            return;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 0);
        // A time already reached today moves to tomorrow: at 09:30, a request for 8:00 fires at
        // 08:00 the next day, while one for 10:00 fires today.
        if (calendar.getTimeInMillis() <= System.currentTimeMillis()) {
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        // From API 23, the exact idle-allowed call is used so the one-shot alarm still fires
        // during doze; older versions use set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), sender);
        } else {
            am.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), sender);
        }
    }

    public void finishApp(Activity activity) {
        // Sends the task to the background, then finishes this activity together with the
        // activities below it in the task that share its affinity.
        activity.moveTaskToBack(true);
        activity.finishAffinity();
    }

    public void companyInfoView(Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.title_company)
                .setMessage(R.string.company_info)
                .setPositiveButton(R.string.button1, null)
                .show();
    }

    // 설정 테이블에서 기기 키와 푸시/알림 설정을 읽는다.
    public void setUserInfoDeviceId(SQL_DBHandler dbHandler) {
        // Cleared first so that an empty config table leaves an empty key instead of a stale one;
        // in that case the push and alarm flags keep their previous values.
        userInfoDeviceId = "";
        Cursor cursor = dbHandler.selectData(getSql(null, 0));
        if (cursor.moveToNext()) {
            userInfoDeviceId = cursor.getString(cursor.getColumnIndex("user_device_key"));
            appPushChk = cursor.getInt(cursor.getColumnIndex("push_chk"));
            appAlarmChk = cursor.getInt(cursor.getColumnIndex("alarm_chk"));
        }
        cursor.close();
    }

    public String getUserInfoDeviceId() {
        return userInfoDeviceId;
    }

    // 0 이면 대표 사용자를 찾는다.
    public void setUserId(int id, SQL_DBHandler dbHandler) {
        if (id == 0) {
            // If no user has user_using_chk '1', id stays 0.
            Cursor cursor = dbHandler.selectData(getSql(new String[]{"1"}, 1));
            if (cursor.moveToNext()) id = cursor.getInt(0);
            cursor.close();
        }
        userId = id;
    }

    public int getUserId() {
        return userId;
    }

    public void setAppPushChk(int chk, SQL_DBHandler dbHandler) {
        appPushChk = chk;
        // The memory value and every config row are updated together, so the getter and a later
        // setUserInfoDeviceId agree.
        dbHandler.cmdExecDB("update " + tableNames[1] + " set push_chk=" + chk);
    }

    public int getAppPushChk() {
        return appPushChk;
    }

    public void setAppAlarmChk(int chk, SQL_DBHandler dbHandler) {
        appAlarmChk = chk;
        dbHandler.cmdExecDB("update " + tableNames[1] + " set alarm_chk=" + chk);
    }

    public int getAppAlarmChk() {
        return appAlarmChk;
    }

    public void setUserPoint(int point) {
        userPoint = point;
    }

    public int getUserPoint() {
        return userPoint;
    }

    public void setCouponCount(int count) {
        couponCount = count;
    }

    public int getCouponCount() {
        return couponCount;
    }

    public void setMemberZero(boolean zero) {
        memberZero = zero;
    }

    public boolean getMemberZero() {
        return memberZero;
    }

    public void setBirthChk(boolean chk) {
        birthChk = chk;
    }

    public boolean getBirthChk() {
        return birthChk;
    }

    public void setDaejungsu(int value) {
        daejungsu = value;
    }

    public int getDaejungsu() {
        return daejungsu;
    }

    // 1 양력, 0 음력
    public void setBirthDate(String solarDate, String lunarDate) {
        birthDate[1] = solarDate;
        birthDate[0] = lunarDate;
    }

    public String getBirthDate(int i) {
        return birthDate[i];
    }

    public void setSendMail(String mail) {
        sendMail = mail;
    }

    public String getSendMail() {
        return sendMail;
    }

    public void setSendMailFlag(boolean flag) {
        sendMailFlag = flag;
    }

    public void setSendMailInfo(String guplNoid, String gmNoid) {
        sendMailInfo = new String[]{guplNoid, gmNoid};
    }

    public void setContentCode(String code) {
        contentCode = code;
    }
}
