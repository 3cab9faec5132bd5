/*
 * Collects a person's name, birth date and time, calendar type, sex and marital status, then
 * inserts a new row or updates an existing one through SQL_DBHandler. onCreate wires one shared
 * touch listener to the five picker buttons and the save image; a nonzero "userKey" extra switches
 * the screen to edit mode, and setUserInfo preloads the fields from the database. Each picker or
 * choice dialog writes a user* field, and once every field holds a non-sentinel value,
 * cmdBirthDayChk opens BirthDayCheck. Saving requires aconfig's birth-check flag and both stored
 * birth dates, and the date and calendar-type choices clear that flag. A left/right sliding panel
 * disables the rest of the screen while it is open.
 */
package com.alvitia.wonderunse;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Insets;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.view.WindowMetrics;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.alvitia.wonderunse.anim.CloseAnimation;
import com.alvitia.wonderunse.anim.ExpandAnimation;
import com.alvitia.wonderunse.util.EscapeUnescape;
import com.alvitia.wonderunse.util.StringEncrypter;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.StringTokenizer;
import java.util.concurrent.Callable;

public class WonderUnseUserAdd extends AppCompatActivity {

	/**
	 * Shared singleton: supplies lookup arrays, SQL text, table metadata, server settings, the
	 * birth-check flag and the stored birth dates that this screen reads and writes.
	 */
	AppConfig aconfig;
	ScrollView svUserAdd;
	private int panelWidth;
	/**
	 * Static, so it is shared by every instance of this screen; onStop closes an open left panel,
	 * which also resets this flag.
	 */
	private static boolean isLeftExpanded = false;
	public static boolean isRightExpanded = false;
	CheckBox userAddAgreeChk;
	Button button1, button2, button3, button4, button5;
	EditText editText,editText2;
	View ic_leftslidemenu;
	LeftMenuSetting lms;
	LinearLayout slidingPanel, leftMenuPanel;
	RelativeLayout.LayoutParams svParam;
	/**
	 * Picker scratch values, seeded with the current date and time. mMonth is zero-based, as
	 * Calendar and DatePickerDialog use it.
	 */
	int mYear, mMonth, mDay, mHour, mMinute;
	/**
	 * Sentinels mark unset values: year, month and day 0; hour and minute -1; solarLunarInt -2;
	 * sex and married -1. userMonth is one-based. The completeness checks and the save validation
	 * compare against exactly these sentinels.
	 */
	int userYear, userMonth, userDay, userHour, userMinute, solarLunarInt, userSexInt, userMarriedInt ;
	/**
	 * Row id taken from the "userKey" extra; 0 means a new entry (insert), and any other value
	 * means edit (update by _id).
	 */
	int _id;
	private final String TAG = "GuideUnseUserList";
	/**
	 * Request code passed when WonderUnseSetting is started from the options menu.
	 */
	private final int GO_HOME = 2;
	String recomReceiveCode, userName;
	/**
	 * Filled at save time, index by index, to match the column array from
	 * aconfig.getTableField(7).
	 */
	String[] inputValue;
	/**
	 * Defaults to "0" for new entries and is replaced by the stored user_using_chk when editing.
	 * It is written back only when memberCount > 0.
	 */
	String userUsingChk;
	SQL_DBHandler dbHandler;
	InputMethodManager inputMethodManager;
	ListView userListView;
	ArrayList<WonderUnseUser> userList;

	/**
	 * Holds the device id that becomes the first column of the saved row.
	 */
	String userKey = "";
	/**
	 * Count from the caller. 0 marks the first registration, which sends data to the server,
	 * stores the recommender code and sets RESULT_OK.
	 */
	int memberCount= 0;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wonder_unse_user_add);

		aconfig = AppConfig.getInstance();
		svUserAdd = (ScrollView) findViewById(R.id.sv_user_add);
		userAddAgreeChk = (CheckBox) findViewById(R.id.userAddAgreeChk);

		editText = (EditText) findViewById(R.id.txtName); // 이름 입력
		// Replaces the layout's input type with only the no-suggestions flag, which turns off the
		// spell-check underline on names.
		editText.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS); // 모르는 단어 입력시 빨간줄 방지

		button1 = (Button) findViewById(R.id.btnBirthDay); // 날짜 선택버튼
		button2 = (Button) findViewById(R.id.btnBirthTime); // 시간 선택버튼
		button3 = (Button) findViewById(R.id.btnSolunar); // 양력음력 선택버튼
		button4 = (Button) findViewById(R.id.btnSex); // 성별 선택버튼
		button5 = (Button) findViewById(R.id.btnMarried);// 결혼여부 선택버튼
		editText2 = (EditText) findViewById(R.id.txtRecomName); //추천인 이름 입력
		// class 생성후 리스너 등록
		UserAddTouchListener touchListener = new UserAddTouchListener(this);
		// 날짜등록 버튼
		button1.setOnTouchListener(touchListener);
		// The one listener instance serves all five buttons and the save image, and dispatches on
		// the touched view's id.
		button2.setOnTouchListener(touchListener);
		button3.setOnTouchListener(touchListener);
		button4.setOnTouchListener(touchListener);
		button5.setOnTouchListener(touchListener);

		// The current date and time become the picker defaults: the time picker opens at now, and
		// the date picker opens 20 years before today when no birth date has been set.
		final Calendar c = Calendar.getInstance();
		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH);
		mDay = c.get(Calendar.DAY_OF_MONTH);
		mHour = c.get(Calendar.HOUR_OF_DAY);
		mMinute = c.get(Calendar.MINUTE);

		// Start every user field at its sentinel, so the save checks can tell which values the
		// user has not chosen yet.
		userYear = 0;
		userMonth = 0;
		userDay = 0;
		userHour = -1;
		userMinute = -1;
		solarLunarInt = -2;
		userSexInt = -1;
		userMarriedInt = -1;

		recomReceiveCode = "";
		userName = "";
		userUsingChk = "0";
		ImageView imageViewSave = (ImageView) findViewById(R.id.imageViewSave);
		imageViewSave.setOnTouchListener(touchListener);
		Intent intent = getIntent();
		// When the extra is absent, 0 is returned and the screen runs in insert mode.
		_id = intent.getIntExtra("userKey", 0); // id 값 넘김
		memberCount = intent.getIntExtra("memberCount", 0);

		TableRow tr = (TableRow) findViewById(R.id.tr_recom_name);
		// The recommender row is hidden for later members, because the recommender code is read
		// and stored only in the memberCount < 1 branch of save.
		if(this.memberCount > 0){
			tr.setVisibility(View.GONE);
		}

		// In edit mode the loaded row is treated as already checked, so it can be saved directly
		// unless the date or calendar type is changed, which clears the flag.
		if (_id != 0) {
			this.setUserInfo(_id);
			aconfig.setBirthChk(true);
		}

		// The menu panel takes 75% of the usable width: for example, 1080 px gives 810 px.
		int width = getScreenWidth(this);
		panelWidth = (int) (width * 0.75);

		userListView = (ListView) findViewById(R.id.userListView);

		// Slide menu (Bare minimum start side) -------------------------------------------------
		((ImageView) findViewById(R.id.bt_left)).setOnClickListener(new View.OnClickListener() {
			// Dispatches on the clicked view's id; a bt_left tap toggles the left panel.
			public void onClick(View v) {
				switch (v.getId()) {
					case R.id.bt_left:
						WonderUnseUserAdd.this.menuLeftSlideAnimationToggle();
						break;
					case R.id.bt_right:
						WonderUnseUserAdd.this.menuRightSlideAnimationToggle();
						break;
				}
			}
		});

		((TextView) findViewById(R.id.userAddAgree1)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Inflates the privacy notice with a null parent and shows it in a dialog whose
				// only button dismisses it.
				LayoutInflater inflater = LayoutInflater.from(WonderUnseUserAdd.this);
				final View protectView = inflater.inflate(R.layout.user_info_protect2, null);
				AlertDialog.Builder protectAlert = new AlertDialog.Builder(WonderUnseUserAdd.this);
				protectAlert.setPositiveButton(R.string.button1, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

				protectAlert.setView(protectView);
				protectAlert.show();
			}
		});

		ic_leftslidemenu = findViewById(R.id.ic_leftslidemenu);
		slidingPanel = (LinearLayout) findViewById(R.id.slidingPanel);
		// The sliding content is forced to the full screen width so it can be shifted sideways,
		// while the left menu underneath is sized to panelWidth.
		FrameLayout.LayoutParams params1 = (FrameLayout.LayoutParams) slidingPanel.getLayoutParams();
		params1.width = width;
		slidingPanel.setLayoutParams(params1);

		leftMenuPanel = (LinearLayout) findViewById(R.id.leftMenuPanel);
		FrameLayout.LayoutParams params2 = (FrameLayout.LayoutParams) leftMenuPanel.getLayoutParams();
		params2.width = panelWidth;
		leftMenuPanel.setLayoutParams(params2);
		// Slide menu (Bare minimum end side) --------------------------------------------------------------------------
	}

	//OS version 30 이상일때 width값 계산하는 메서드
	private int getScreenWidth(Activity activity) {
		// On API 30 and later, the width is the window bounds minus the left and right system-bar
		// insets. Insets are taken ignoring visibility, so hidden bars are still subtracted:
		// bounds 1080 with insets 0 and 0 gives 1080.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
			WindowMetrics windowMetrics = activity.getWindowManager().getCurrentWindowMetrics();
			WindowInsets windowInsets = windowMetrics.getWindowInsets();

			Insets insets = windowInsets.getInsetsIgnoringVisibility(WindowInsets.Type.systemBars());

			int insetsWidth = insets.right + insets.left;

			Rect bounds = windowMetrics.getBounds();
			int width = bounds.width();
			return width - insetsWidth;
		} else {
			return getwidthpixel();
		}
	}

	//OS version 30 미만일때 width값 계산하는 메서드
	private int getwidthpixel() {
		// Used below API 30: fills DisplayMetrics from the default display and returns its pixel
		// width.
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int width = metrics.widthPixels;
		return width;
	}

	/**
	 * Reads the row for _id through aconfig.getSql(...,5), by fixed column positions and by column
	 * names. It restores the text fields, the button labels and the user* indices, and pushes the
	 * daejungsu value and both birth dates into aconfig.
	 */
	public void setUserInfo(int id) {
		dbHandler = SQL_DBHandler.open(this);
		String[] selectionArg = {_id + ""};
		String sql = aconfig.getSql(selectionArg,5);
		Cursor cursor = dbHandler.selectData(sql);

		String radioString = null;
		// Only the first row is read. If there is none, every field keeps its sentinel, and the
		// cursor and handler are still closed below.
		if (cursor.moveToNext()) {
			editText.setText(cursor.getString(2));
			radioString = cursor.getString(6);
			String user_solar_birthdate = cursor.getString(cursor.getColumnIndex("user_solar_birthdate"));
			String user_lunar_birthdate = cursor.getString(cursor.getColumnIndex("user_lunar_birthdate"));
			this.userUsingChk = cursor.getString(cursor.getColumnIndex("user_using_chk"));
			int user_daejungsu = cursor.getInt(cursor.getColumnIndex("user_daejungsu"));
			aconfig.setDaejungsu(user_daejungsu);

			String userBirthDate="";
			// Column 6 holds the calendar code. A match with the first code reads the solar date
			// from column 3 and sets index 0. Otherwise the lunar date comes from column 4, and
			// column 7 equal to "1" picks index 2 rather than 1.
			if(radioString.equals(aconfig.getSolarLunarArr2()[0])){
				userBirthDate = cursor.getString(3);
				// Splits "YYYY-MM-DD" on '-': "1990-05-07" gives 1990, 5 and 7, so userMonth stays
				// one-based, as updateDisplay_2 stores it. A value with more than three parts
				// overflows splitDate, and one with fewer leaves a null that parseInt rejects.
				StringTokenizer tokens = new StringTokenizer(userBirthDate, "-");
				String[] splitDate = new String[3];
				int splitCnt = 0;
				while (tokens.hasMoreTokens()) {
					splitDate[splitCnt++] = tokens.nextToken();
				}
				userYear = Integer.parseInt(splitDate[0]);
				userMonth = Integer.parseInt(splitDate[1]);
				userDay = Integer.parseInt(splitDate[2]);
				button3.setText(aconfig.getSolarLunarArr()[0]);
				solarLunarInt = 0;
			} else {
				userBirthDate = cursor.getString(4);
				StringTokenizer tokens = new StringTokenizer(userBirthDate, "-");
				String[] splitDate = new String[3];
				int splitCnt = 0;
				while (tokens.hasMoreTokens()) {
					splitDate[splitCnt++] = tokens.nextToken();
				}
				userYear = Integer.parseInt(splitDate[0]);
				userMonth = Integer.parseInt(splitDate[1]);
				userDay = Integer.parseInt(splitDate[2]);
				String regular = cursor.getString(7);
				if(regular.equals("1")){
					button3.setText(aconfig.getSolarLunarArr()[2]);
					solarLunarInt = 2;
				} else {
					button3.setText(aconfig.getSolarLunarArr()[1]);
					solarLunarInt = 1;
				}
			}

			// Both stored dates go into aconfig, so the save check on getBirthDate passes, and
			// inputValue[2] and [3] reuse them.
			aconfig.setBirthDate(user_solar_birthdate, user_lunar_birthdate);
			button1.setText(userBirthDate);

			String userBirthTime = cursor.getString(5);

			// The time is read as fixed-position "HH:MM": "07:30" gives hour 7 and minute 30.
			userHour = Integer.parseInt(userBirthTime.substring(0,2));
			userMinute = Integer.parseInt(userBirthTime.substring(3,5));

			button2.setText(userBirthTime);

			String user_sex = cursor.getString(9);
			// Sex maps to index 0 only on an exact match with the first code; any other value
			// becomes index 1.
			if(user_sex.equals(aconfig.getUserSexArr2()[0])){
				button4.setText(aconfig.getUserSexArr()[0]);
				userSexInt = 0;
			}else{
				button4.setText(aconfig.getUserSexArr()[1]);
				userSexInt = 1;
			}

			String user_married = cursor.getString(8);
			// Married codes 1 and 2 map to their indices; anything else falls back to index 0.
			if(user_married.equals(aconfig.getUserMarriedArr2()[1])){
				button5.setText(aconfig.getUserMarriedArr()[1]);
				userMarriedInt = 1;
			}else if(user_married.equals(aconfig.getUserMarriedArr2()[2])){
				button5.setText(aconfig.getUserMarriedArr()[2]);
				userMarriedInt = 2;
			}else{
				button5.setText(aconfig.getUserMarriedArr()[0]);
				userMarriedInt = 0;
			}

		}
		cursor.close();
		dbHandler.close();

	}

	/**
	 * Touch handler for the pickers and the save image. It extends View only so it can be built
	 * with a context. It acts on ACTION_DOWN and consumes that event; every other action returns
	 * false so that normal handling continues.
	 */
	protected class UserAddTouchListener extends View implements
	                                                  View.OnTouchListener {
		public UserAddTouchListener(Context context) {
			super(context);
		}

		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				switch (v.getId()) {

					case R.id.btnBirthDay:
						// Any new birth date invalidates the earlier check, so the save path sends
						// the user through cmdBirthDayChk again.
						aconfig.setBirthChk(false);
						// DatePickerDialog takes a zero-based month, so the one-based userMonth is
						// reduced by 1.
						if (_id > 0 || userYear > 0) {
							// 생년월일 지정 ----
							new DatePickerDialog(WonderUnseUserAdd.this,
									mDateSetListener, userYear, userMonth - 1,
									userDay).show();
						} else {
							new DatePickerDialog(WonderUnseUserAdd.this,
									mDateSetListener, mYear - 20, mMonth, mDay)
									.show();
						}
						break;

					case R.id.btnBirthTime:
						// Opens a 24-hour picker at the stored time when one exists, otherwise at
						// the current time.
						if (_id > 0 || userHour > -1) {
							new TimePickerDialog(WonderUnseUserAdd.this,
									mTimeSetListener, userHour, userMinute,
									true).show();
						} else {
							new TimePickerDialog(WonderUnseUserAdd.this,
									mTimeSetListener, mHour, mMinute, true)
									.show();
						}
						break;

					case R.id.imageViewSave:
						// The first failing check picks the message, in this order: name, year,
						// hour, calendar type, sex, marital status, birth-check flag, consent box,
						// then both stored birth dates. Only when all pass is the completion
						// marker chosen.
						String validEditText = "";
						String editTxt = editText.getText().toString();
						if (editTxt.equals("")) {
							validEditText = "성함을 입력해주세요.";
						} else if (userYear < 1) {
							validEditText = "생년월일을 입력해주세요.";
						} else if (userHour < 0) {
							validEditText = "태어난시를 입력해주세요.";
						} else if (solarLunarInt < -1) {
							validEditText = "양력/음력 을 선택해주세요.";
						} else if (userSexInt < 0) {
							validEditText = "성별을 선택해주세요.";
						} else if (userMarriedInt < 0) {
							validEditText = "결혼여부를 선택해주세요.";
						} else if (!aconfig.getBirthChk()) {
							validEditText = getResources().getString(R.string.message12); //공통 메세지
						} else if(!userAddAgreeChk.isChecked()){
							validEditText = "입력하는 사용자 정보는 해당 운세를 이용하는 목적으로만 사용됩니다. \n\n확인을 체크해 주세요.";
						} else if(!(aconfig.getBirthDate(1).equals("") || aconfig.getBirthDate(0).equals(""))){
							validEditText = "입력이 완료되었습니다.";
						} else {
							validEditText = "생년월일이 올바르지 않습니다. \n\n다시 입력해주세요.";
						}

						// There are three outcomes. A birth-check message reruns cmdBirthDayChk
						// without showing a dialog, once all fields are set. Any other failure is
						// shown in an alert. The completion marker falls through to the database
						// write.
						if (validEditText.equals(getResources().getString(R.string.message12))) {
							if (userYear > 0 && userMonth > 0 && userDay > 0 && solarLunarInt > -2 && userHour > -1 && userSexInt > -1 && userMarriedInt > -1) {
								cmdBirthDayChk();
							}
						} else if (!validEditText.equals("입력이 완료되었습니다.")) {
							AlertDialog.Builder ad = new AlertDialog.Builder(WonderUnseUserAdd.this);
							ad.setTitle(R.string.title1);
							ad.setMessage(validEditText);
							ad.setPositiveButton(R.string.button1,
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface arg0, int arg1) {
											return;
										}
									});
							ad.show();

						} else {

								/* 1. Column */
							String[] column = aconfig.getTableField(7);
								/* 2. Column별 입력(update)값 */
							inputValue = new String[column.length];

							// The code-array indices line up with the dialog list indices stored
							// in the *Int fields. Filling inputValue up to index 11 needs at least
							// twelve columns from getTableField(7).
							String[] solarLunarArr2 = aconfig.getSolarLunarArr2();
							String[] userSexArr2 = aconfig.getUserSexArr2();
							String[] userMarriedArr2 = aconfig.getUserMarriedArr2();

							// These locals shadow the m* fields and only build the "yyyy-MM-dd
							// HH:mm:ss" timestamp; the month is shifted by 1 and each part is
							// zero-padded through aconfig.pad.
							Calendar c = Calendar.getInstance();
							int mYear = c.get(Calendar.YEAR);
							int mMonth = c.get(Calendar.MONTH);
							int mDay = c.get(Calendar.DAY_OF_MONTH);
							int mHour = c.get(Calendar.HOUR_OF_DAY);
							int mMinute = c.get(Calendar.MINUTE);
							int mSecond = c.get(Calendar.SECOND);
							String nowDate = mYear + "-" + aconfig.pad(mMonth + 1) + "-" + aconfig.pad(mDay) + " " + aconfig.pad(mHour) + ":" + aconfig.pad(mMinute) + ":" + aconfig.pad(mSecond);

							String user_solar = solarLunarArr2[solarLunarInt]=="1" ? "1" : "0";
							String user_lunar = solarLunarArr2[solarLunarInt]=="-1" ? "1" : "0";

							// This handler stays open through the write, the device-id refresh and
							// the recommender update, and is closed just before finish.
							dbHandler = SQL_DBHandler.open(WonderUnseUserAdd.this);

							if(aconfig.getUserInfoDeviceId()=="null"||aconfig.getUserInfoDeviceId()==""){
								aconfig.setUserInfoDeviceId(dbHandler);
							}

							// The same device id is stored as the key column of every row this
							// screen writes.
							userKey = aconfig.getUserInfoDeviceId();
							inputValue[0] = userKey;
							inputValue[1] = editText.getText().toString();
							userName = inputValue[1];
							inputValue[2] = aconfig.getBirthDate(1);
							inputValue[3] = aconfig.getBirthDate(0);
							inputValue[4] = aconfig.pad(userHour) + ":" + aconfig.pad(userMinute);
							inputValue[5] = user_solar;
							inputValue[6] = user_lunar;
							inputValue[7] = userMarriedArr2[userMarriedInt];
							inputValue[8] = userSexArr2[userSexInt];
							inputValue[9] = nowDate;
							inputValue[10] = aconfig.getDaejungsu() + ""; // 대정수
							// A first registration forces the using flag to "1"; later members
							// keep the loaded value, which is "0" for new entries.
							if(memberCount>0){
								inputValue[11] = userUsingChk;
							} else {
								inputValue[11] = "1"; //첫가입시
							}

							// A nonzero _id updates the row with that _id in place; otherwise a
							// new row is inserted into the first table name.
							if (_id != 0) {  // update
								dbHandler.update(column, inputValue, aconfig.getTableNames(0), " _id='" + _id + "'");
								Toast.makeText(WonderUnseUserAdd.this, R.string.message42, Toast.LENGTH_LONG).show();
							} else { // insert

								dbHandler.insert(column, inputValue, aconfig.getTableNames(0));
								Toast.makeText(WonderUnseUserAdd.this, R.string.message41, Toast.LENGTH_LONG).show();
							}
							// Only for the first member: clears memberZero, refreshes the device
							// id, reads the recommender code, sends the data to the server in the
							// background, stores a non-empty code through SQL template 7 and
							// reports RESULT_OK.
							if(memberCount<1){ // 첫번째 멤버만 recomReceiveCode를 DB저장한다.
								aconfig.setMemberZero(false);// memberZero 값을 false로 변환

								aconfig.setUserInfoDeviceId(dbHandler);
								recomReceiveCode = editText2.getText().toString();
								cmdSendKeyUrl(); // 서버로 사용자 정보 전송

								if (!"".equals(recomReceiveCode)) {
									String[] selectionValue3 = {"", "", recomReceiveCode, ""};
									String sql = aconfig.getSql(selectionValue3, 7);
									dbHandler.cmdExecDB(sql);
								}
								setResult(RESULT_OK); // DB등록완료(activity결과)
							}
							// Closed before finish, so the handler is not left open once the
							// screen goes away.
							dbHandler.close();
							finish(); // DB등록완료(activity finish)

						}
						break;
					case R.id.btnSolunar:
						// Changing the calendar type also invalidates the earlier birth check.
						aconfig.setBirthChk(false);
						final String items[] = aconfig.getSolarLunarArr();
						AlertDialog.Builder alertDialog = new AlertDialog.Builder(WonderUnseUserAdd.this);
						alertDialog.setTitle(R.string.title3);
						alertDialog.setItems(items, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// The list index is stored directly and later indexes
								// getSolarLunarArr2, so that array must line up with
								// getSolarLunarArr.
								solarLunarInt = which;
								button3.setText(items[which]);
								// As soon as this choice completes the set of fields, the check
								// screen opens.
								if (userYear > 0
										&& userMonth > 0
										&& userDay > 0
										&& solarLunarInt > -2
										&& userHour > -1
										&& userSexInt > -1
										&& userMarriedInt > -1) {
									cmdBirthDayChk();
								}
							}
						});
						alertDialog.show();
						break;
					case R.id.btnSex:
						final String items2[] = aconfig.getUserSexArr();
						AlertDialog.Builder alertDialog2 = new AlertDialog.Builder(WonderUnseUserAdd.this);
						alertDialog2.setTitle(R.string.title4);
						alertDialog2.setItems(items2, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// The index later selects from getUserSexArr2 for the saved row
								// and the extras.
								userSexInt = which;
								button4.setText(items2[which]);
								if (userYear > 0
										&& userMonth > 0
										&& userDay > 0
										&& solarLunarInt > -2
										&& userHour > -1
										&& userSexInt > -1
										&& userMarriedInt > -1) {
									cmdBirthDayChk();
								}

							}
						});
						alertDialog2.show();
						break;

					case R.id.btnMarried:
						final String items3[] = aconfig.getUserMarriedArr();
						AlertDialog.Builder alertDialog3 = new AlertDialog.Builder(WonderUnseUserAdd.this);
						alertDialog3.setTitle(R.string.title5);
						alertDialog3.setItems(items3, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// The index later selects from getUserMarriedArr2 at save time;
								// cmdBirthDayChk passes it unmapped.
								userMarriedInt = which;
								button5.setText(items3[which]);
								if (userYear > 0
										&& userMonth > 0
										&& userDay > 0
										&& solarLunarInt > -2
										&& userHour > -1
										&& userSexInt > -1
										&& userMarriedInt > -1) {
									cmdBirthDayChk();
								}

							}
						});
						alertDialog3.show();
						break;

				}
				// Consumes the press, so no other touch handling runs for these views.
				return true;
			} else {

				return false;
			}
		}
	}

	// DatePickerDialog 에서 Date를 셋팅하여 버튼의
	// Text 를 수정해 주기 위한 Listener
	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {

		// Copies the picked values into the m* fields, then updateDisplay_2 turns them into user*
		// values.
		public void onDateSet(DatePicker view, int year, int monthOfYear,
		                      int dayOfMonth) {
			mYear = year;
			mMonth = monthOfYear;
			mDay = dayOfMonth;
			updateDisplay_2(1);
		}
	};

	// TimePickerDialog 에서 Time을 셋팅하여 버튼의
	// Text 를 수정해 주기 위한 Listener
	private TimePickerDialog.OnTimeSetListener mTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
		// Copies the picked hour and minute, then hands off to updateDisplay_2.
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			mHour = hourOfDay;
			mMinute = minute;
			updateDisplay_2(2);
		}
	};

	/*
	 * state - 1 DatePickerDialog 결과 처리 - 2 TimePickerDialog 결과 처리
	 * ********************/
	private void updateDisplay_2(int state) {

		// State 1 converts the zero-based month: picker month 4 becomes userMonth 5, and the label
		// becomes "YYYY-05-DD " with a trailing space. State 2 stores the time and pads it as
		// "HH:MM ". Each state opens the check screen once every field is set.
		switch (state) {
			case 1:
				userYear = mYear;
				userMonth = mMonth + 1;
				userDay = mDay;
				button1.setText(new StringBuilder().append(mYear).append("-")
						.append(aconfig.pad(mMonth+1)).append("-")
						.append(aconfig.pad(mDay)).append(" "));
				if (userYear > 0
						&& userMonth > 0
						&& userDay > 0
						&& solarLunarInt > -2
						&& userHour > -1
						&& userSexInt > -1
						&& userMarriedInt > -1) {
					cmdBirthDayChk();
				}
				break;
			case 2:
				userHour = mHour;
				userMinute = mMinute;
				button2
						.setText(new StringBuilder()
								.append(aconfig.pad(mHour))
								.append(":").append(aconfig.pad(mMinute))
								.append(" "));

				if (userYear > 0
						&& userMonth > 0
						&& userDay > 0
						&& solarLunarInt > -2
						&& userHour > -1
						&& userSexInt > -1
						&& userMarriedInt > -1) {
					cmdBirthDayChk();
				}
				break;
		}

	}

	/**
	 * Builds unpadded comma strings: year 1990, month 5, day 7 with the calendar code gives
	 * "1990,5,7,<code>", and 7:30 gives "7,30". These are passed with the name, the sex code and
	 * the married index as extras when BirthDayCheck starts.
	 */
	public void cmdBirthDayChk() {

		Intent intent = new Intent(this, BirthDayCheck.class);
		String birthDate = userYear + "," + userMonth + "," + userDay + "," + aconfig.getSolarLunarArr2()[solarLunarInt];
		String birthTime =  userHour + "," + userMinute;
		String userSex = aconfig.getUserSexArr2()[userSexInt];

		try {
			StringEncrypter encrypter = new StringEncrypter(aconfig.getConKey(), aconfig.getConIV());
		} catch (Exception e) {
			e.printStackTrace();
		}

		// 넘길 정보--------------------------------------------
		intent.putExtra("userSex", userSex);
		intent.putExtra("userName", editText.getText().toString());
		intent.putExtra("birthDate", birthDate);
		intent.putExtra("birthTime", birthTime);
		// The married index is sent as its decimal string, not as a code.
		intent.putExtra("userMarriedInt",userMarriedInt+"");
		// 설정 값 전달 --------------------------------------------------------------------------
		startActivity(intent);
	}


	/**
	 * Runs on the io scheduler. It builds a GET query in which the device id, recommender code and
	 * name are encrypted and escaped, while regid and the indices go plain. Opening and closing
	 * the stream sends the request without reading the reply. Errors are printed, "" is always
	 * returned, and the callbacks do nothing.
	 */
	public void cmdSendKeyUrl(){
		Single.fromCallable(
				new Callable<String>(){
					@Override
					public String call() throws Exception {
						String serverUrl = "http://" + aconfig.getServerUrl(0) + aconfig.getServerUrl((5));
						try {
							EscapeUnescape escapeUnescape = new EscapeUnescape();
							StringEncrypter encrypter = new StringEncrypter(aconfig.getConKey(), aconfig.getConIV());
							// Padding uses the last two characters of "0"+n: 5 gives "05", and 12
							// gives "012", then "12". The birth time is joined with '-'. If
							// encryption throws, the request goes to the URL without this query.
							serverUrl += "?userMarriedInt=" + userMarriedInt
									+ "&user_key=" + escapeUnescape.escape(encrypter.encrypt(aconfig.getUserInfoDeviceId()))
									+ "&recom_receive_code=" + escapeUnescape.escape(encrypter.encrypt(recomReceiveCode))
									+ "&regid="+aconfig.getRegId()
									+ "&user_name=" + escapeUnescape.escape(encrypter.encrypt(userName))
									+ "&user_sex=" + userSexInt
									+ "&userBirth=" + userYear + "-" + ("0" + userMonth).substring(("0" + userMonth).length() - 2) + "-" + ("0" + userDay).substring(("0" + userDay).length() - 2)
									+ "&userBirthTime=" + ("0" + userHour).substring(("0" + userHour).length() - 2) + "-" + ("0" + userMinute).substring(("0" + userMinute).length() - 2)
									+ "&user_solar_lunar=" + solarLunarInt
							;

						} catch (Exception e) {
							e.printStackTrace();
						}
						try {
							new URL(serverUrl).openStream().close();
						} catch (IOException e) {
							e.printStackTrace();
						}
						return "";
					}
				})
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.doOnSuccess(new Consumer<String>() {
					@Override
					public void accept(String msg) throws Exception { }
				})
				.doOnError(new Consumer<Throwable>() {
					@Override
					public void accept(Throwable e) throws Exception {
					}
				})
				.subscribe();
	}
	//ing=====[[[좌측 슬라이딩메뉴]]]==============================
	void menuLeftSlideAnimationToggle() {
		// Opening shows the left menu, shifts the content right by 0.75 of its width, disables
		// everything under ll_fragment's parent except bt_left, and shows ll_empty, whose touch
		// closes the panel again. Closing undoes each of these steps.
		if (!isLeftExpanded) {
			isLeftExpanded = true;
			leftMenuPanel.setVisibility(View.VISIBLE);
			new ExpandAnimation(slidingPanel, this.panelWidth, "left", Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.75f, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0);
			// 스크린 비활성화
			enableDisableViewGroup((FrameLayout) this.findViewById(R.id.ll_fragment).getParent(), false);
			// 빈 화면 클릭 처리 : 슬라이딩 메뉴 닫기
			((LinearLayout) this.findViewById(R.id.ll_empty)).setVisibility(View.VISIBLE);
			this.findViewById(R.id.ll_empty).setEnabled(true);
			this.findViewById(R.id.ll_empty).setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					menuLeftSlideAnimationToggle();
					return true;
				}
			});
		} else {
			isLeftExpanded = false;
			new CloseAnimation(slidingPanel, this.panelWidth, Animation.RELATIVE_TO_SELF, 0.75f, Animation.RELATIVE_TO_SELF, 0, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0);
			// 스크린 활성화
			enableDisableViewGroup((FrameLayout) this.findViewById(R.id.ll_fragment).getParent(), true);
			// 빈 화면 클릭 처리 제거
			((LinearLayout) this.findViewById(R.id.ll_empty)).setVisibility(View.GONE);
			this.findViewById(R.id.ll_empty).setEnabled(false);
		}
	}

	/**
	 * Mirrors the left toggle: hides the left menu, shifts the content left by 0.75 of its width,
	 * and uses ll_empty to close the panel.
	 */
	public void menuRightSlideAnimationToggle() {
		if (!isRightExpanded) {
			isRightExpanded = true;
			leftMenuPanel.setVisibility(View.GONE);
			new ExpandAnimation(slidingPanel, this.panelWidth, "right", Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -0.75f, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0);
			// 스크린 비활성화
			enableDisableViewGroup((FrameLayout) this.findViewById(R.id.ll_fragment).getParent(), false);
			// 빈 화면 클릭 처리 : 슬라이딩 메뉴 닫기
			((LinearLayout) this.findViewById(R.id.ll_empty)).setVisibility(View.VISIBLE);
			this.findViewById(R.id.ll_empty).setEnabled(true);
			this.findViewById(R.id.ll_empty).setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					menuRightSlideAnimationToggle();
					return true;
				}
			});
		} else {
			isRightExpanded = false;
			new CloseAnimation(slidingPanel, this.panelWidth, Animation.RELATIVE_TO_SELF, -0.75f, Animation.RELATIVE_TO_SELF, 0, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0);
			// 스크린 활성화
			enableDisableViewGroup((FrameLayout) this.findViewById(R.id.ll_fragment).getParent(), true);
			// 빈 화면 클릭 처리 제거
			((LinearLayout) this.findViewById(R.id.ll_empty)).setVisibility(View.GONE);
			this.findViewById(R.id.ll_empty).setEnabled(false);
		}
	}

	/**
	 * Walks the tree depth-first and sets enabled on each child. bt_left and anything inside it
	 * are skipped, so the toggle button stays usable while the panel is open.
	 */
	public static void enableDisableViewGroup(ViewGroup viewGroup, boolean enabled) {
		int childCount = viewGroup.getChildCount();
		for (int i = 0; i < childCount; i++) {
			View view = viewGroup.getChildAt(i);
			if (view.getId() != R.id.bt_left) {
				view.setEnabled(enabled);
				if (view instanceof ViewGroup) {
					enableDisableViewGroup((ViewGroup) view, enabled);
				}
			}
		}
	}

	//ing=====[[[좌측 슬라이딩메뉴]]]==============================END

//  ing=====[[[메뉴]]]==============================

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.wonder_unse_main,
				menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Settings2 relaunches this screen as a first member when memberZero is set, and opens
		// WonderUnseSetting otherwise. Either way this screen sets RESULT_OK and finishes. Unknown
		// items without a submenu show their title.
		switch (item.getItemId()) {
			case R.id.action_settings1:
				aconfig.companyInfoView(this);
				return true;
			case R.id.action_settings2:
				if (aconfig.getMemberZero()) {
					Intent intent = new Intent(this, WonderUnseUserAdd.class);
					intent.putExtra("memberCount", 0);
					this.startActivity(intent);
					Toast.makeText(this, R.string.message1, Toast.LENGTH_LONG).show();
				} else {
					startActivityForResult(new Intent(this,WonderUnseSetting.class), GO_HOME);
				}

				this.setResult(RESULT_OK);
				this.finish();
				return true;
			case R.id.action_settings3:
				aconfig.finishApp(this);
				return true;
			default:
				if (item.hasSubMenu()) {
					return false;
				} else {
					Toast.makeText(this,item.getTitle(), Toast.LENGTH_SHORT).show();
					return true;
				}
		}
	}
//   ing=====[[[메뉴]]]==============================END

	@Override
	protected void onResume() {
		super.onResume();
		// The handler is open only while LeftMenuSetting is constructed; after that the menu is
		// told to finish this activity and report a result.
		dbHandler = SQL_DBHandler.open(this);
		lms = new LeftMenuSetting(ic_leftslidemenu, dbHandler, this);
		dbHandler.close();
		lms.cmdSetAcitivityFinish(true);
		lms.cmdSetActivityResult(true, this);
	}

	@Override
	protected void onStop() {

		// Closes an open left panel before stopping, so the shared static flag is false when the
		// screen is next shown.
		if (isLeftExpanded) menuLeftSlideAnimationToggle();
		super.onStop();
	}


}
