/*
 * Binds the side menu's views inside a given root view, fills the point label and member state
 * from the local database, and routes each menu tap to an activity. The constructor does all
 * loading first: it shows the point total and stores it in AppConfig, counts members, and then
 * either runs statement 19 (count zero) or reads kakao_id. onClick sends every tap to the
 * agreement screen while AppConfig reports zero members. Otherwise it maps the view id to an
 * Intent whose "mode" extra selects the page, and some entries also get an encrypted user_key. Two
 * cmdSet setters decide whether each tap also sets RESULT_OK and finishes the host activity.
 */
package com.alvitia.wonderunse;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.alvitia.wonderunse.util.EscapeUnescape;
import com.alvitia.wonderunse.util.StringEncrypter;

public class LeftMenuSetting implements View.OnClickListener{
	WonderUnseMain wum;
	AppCompatActivity activity;
			
	View view;
	Context context;
	AppConfig aconfig;
	TextView tv_point1;
	Cursor cursor;
	ImageView iv_home_button;
	ImageView iv_setting_button;
	TextView tv_point_charge_button;
	TextView tv_point_free_charge_button;
	
	LinearLayout ll_leftmenu1;
	LinearLayout ll_leftmenu2;
	LinearLayout ll_leftmenu4;
	LinearLayout ll_leftmenu4_1;
	LinearLayout ll_leftmenu5;
	LinearLayout ll_leftmenu7;
	LinearLayout ll_leftmenu8;
	LinearLayout ll_leftmenu9;
	LinearLayout ll_leftmenu10;
	LinearLayout ll_leftmenu11;
	LinearLayout ll_leftmenu12;
	LinearLayout ll_leftmenu13;
	LinearLayout ll_leftmenu14;
	LinearLayout ll_leftmenu15;
	LinearLayout ll_leftmenu18;
	LinearLayout ll_leftmenu19;
	
	ImageView ivIconNew;	
	
	ImageView iv_leftmenu1;
	ImageView iv_leftmenu2;
	ImageView iv_leftmenu3;
	ImageView iv_leftmenu4;
	ImageView iv_leftmenu5;
	ImageView iv_leftmenu6;
	
	AlertDialog.Builder builder;	
	/**
	 * Shared by the menu cases of onClick; each case overwrites it before starting its activity.
	 */
	Intent intent;
	
	private final int RESTART_CHK = 3;
	private final int SHUT_DOWN = 4;
	
	boolean autoClose = false;
	/**
	 * When true, every onClick ends by finishing context, which must then be an AppCompatActivity.
	 */
	Boolean activityFinish = false;
	/**
	 * When true, every onClick ends by setting RESULT_OK on activity, so a non-null activity must
	 * have been supplied with the flag.
	 */
	Boolean setResult = false;
	
	int _id=0;
	
	/**
	 * First column of query 15, read once in the constructor; zero, including when that query
	 * fails or returns no row, selects the statement 19 branch.
	 */
	int memberCount=0;
	
	String kakaoId = "";
	
	/**
	 * V must contain every view id looked up below, since each lookup is used directly; dbHandler
	 * serves all queries except the retry of statement 19.
	 */
	public LeftMenuSetting(View V, SQL_DBHandler dbHandler, Context context){
		this.view = V;
		this.context = context;
		
		aconfig = AppConfig.getInstance();
		
		tv_point1 = (TextView)V.findViewById(R.id.tv_point1);
		
		  try{
			  // Only the first row of query 0 is used; with no row the label keeps its layout text
			  // and AppConfig's point is left as it was.
			  cursor = dbHandler.selectData(aconfig.getSql(null,0));
			  
		   	 if(cursor.moveToNext()){
		   		int point = cursor.getInt(cursor.getColumnIndex("pstate_point"));
		   		
		   		// The integer goes through a double and Math.round only to feed "%,d", which
		   		// groups digits in the default locale, e.g. 12345 becomes "12,345" and the label
		   		// reads "12,345 P".
		   		String pointhangul = String.format("%,d", Math.round(Double.parseDouble(point+"")));
			   	
			   	aconfig.setUserPoint(point);
		   		
	  			tv_point1.setText(pointhangul +" P");
		   	 }
		   	 
		   	 cursor.close();
		   	 
		  }catch(Exception e){
		   	 // Any database or column error is logged and swallowed, so view binding below still
		   	 // runs.
		   	 Log.d("#@#","2 database error");
		   	 e.printStackTrace();
		  }
		
		  iv_home_button = (ImageView)V.findViewById(R.id.iv_home_button);
		  iv_setting_button = (ImageView)V.findViewById(R.id.iv_setting_button);
		  
		  iv_home_button.setOnClickListener(this);
		  iv_setting_button.setOnClickListener(this);
		  
		  tv_point_charge_button = (TextView)V.findViewById(R.id.tv_point_charge_button);
		  tv_point_free_charge_button = (TextView)V.findViewById(R.id.tv_point_free_charge_button);
		  
		  tv_point_charge_button.setOnClickListener(this);
		  tv_point_free_charge_button.setOnClickListener(this);
		  
		  ll_leftmenu1 = (LinearLayout)V.findViewById(R.id.ll_leftmenu1); ll_leftmenu2 = (LinearLayout)V.findViewById(R.id.ll_leftmenu2);
		  ll_leftmenu4 = (LinearLayout)V.findViewById(R.id.ll_leftmenu4); ll_leftmenu4_1 = (LinearLayout)V.findViewById(R.id.ll_leftmenu4_1);  ll_leftmenu5 = (LinearLayout)V.findViewById(R.id.ll_leftmenu5);  ll_leftmenu7 = (LinearLayout)V.findViewById(R.id.ll_leftmenu7);  
		  ll_leftmenu8 = (LinearLayout)V.findViewById(R.id.ll_leftmenu8); ll_leftmenu9 = (LinearLayout)V.findViewById(R.id.ll_leftmenu9);  ll_leftmenu10 = (LinearLayout)V.findViewById(R.id.ll_leftmenu10);  ll_leftmenu11 = (LinearLayout)V.findViewById(R.id.ll_leftmenu11);  
		  ll_leftmenu12 = (LinearLayout)V.findViewById(R.id.ll_leftmenu12); ll_leftmenu13 = (LinearLayout)V.findViewById(R.id.ll_leftmenu13);  ll_leftmenu14 = (LinearLayout)V.findViewById(R.id.ll_leftmenu14);  ll_leftmenu15 = (LinearLayout)V.findViewById(R.id.ll_leftmenu15);
		  ll_leftmenu18 = (LinearLayout)V.findViewById(R.id.ll_leftmenu18); ll_leftmenu19 = (LinearLayout)V.findViewById(R.id.ll_leftmenu19);
		  
		  
		  ivIconNew = (ImageView)V.findViewById(R.id.iv_icon_new);	
		  // INVISIBLE rather than GONE keeps the icon's layout space, so the menu row does not
		  // shift with the coupon count.
		  if(aconfig.getCouponCount()>0) ivIconNew.setVisibility(View.VISIBLE);
		  else ivIconNew.setVisibility(View.INVISIBLE);
		 

		  ll_leftmenu1.setOnClickListener(this); ll_leftmenu2.setOnClickListener(this);
		  ll_leftmenu4.setOnClickListener(this); ll_leftmenu4_1.setOnClickListener(this); ll_leftmenu5.setOnClickListener(this); ll_leftmenu7.setOnClickListener(this);  
		  ll_leftmenu8.setOnClickListener(this); ll_leftmenu9.setOnClickListener(this); ll_leftmenu10.setOnClickListener(this); ll_leftmenu11.setOnClickListener(this);
		  ll_leftmenu12.setOnClickListener(this); ll_leftmenu13.setOnClickListener(this); ll_leftmenu14.setOnClickListener(this); ll_leftmenu15.setOnClickListener(this);
		  ll_leftmenu18.setOnClickListener(this);  ll_leftmenu19.setOnClickListener(this);
		  
		  iv_leftmenu1 = (ImageView)V.findViewById(R.id.iv_leftmenu1);
		  iv_leftmenu2 = (ImageView)V.findViewById(R.id.iv_leftmenu2);
		  iv_leftmenu3 = (ImageView)V.findViewById(R.id.iv_leftmenu3);
		  iv_leftmenu4 = (ImageView)V.findViewById(R.id.iv_leftmenu4);
		  iv_leftmenu5 = (ImageView)V.findViewById(R.id.iv_leftmenu5);
		  iv_leftmenu6 = (ImageView)V.findViewById(R.id.iv_leftmenu6);
		  
		  iv_leftmenu1.setOnClickListener(this);
		  iv_leftmenu2.setOnClickListener(this);
		  iv_leftmenu3.setOnClickListener(this);
		  iv_leftmenu4.setOnClickListener(this);
		  iv_leftmenu5.setOnClickListener(this);
		  iv_leftmenu6.setOnClickListener(this);
		  
		  try {
				// memberCount stays 0 when there is no row or the query throws.
				cursor = dbHandler.selectData(aconfig.getSql(null,15));
				if(cursor.moveToNext()) {
					memberCount = cursor.getInt(0);
				}
				cursor.close();	
			} catch (Exception e) {
				 Log.d("#@#","3 database error");
			   	e.printStackTrace();
			}
			cursor = null;
		  
			if(memberCount==0) {
				// Statement 19 is built with two empty parameters.
				String []params = {"",""};
				try {
					dbHandler.cmdExecDB(aconfig.getSql(params,19));
				}catch(Exception e){
					// If the passed handler throws, the statement is retried once on a newly
					// opened handler; an exception from the retry leaves the constructor.
					SQL_DBHandler dbHandler1 = SQL_DBHandler.open(context);
					dbHandler1.cmdExecDB(aconfig.getSql(params,19));
					
				}
			}else {
				
				try {
					// Query 0 is read a second time here for kakao_id; a missing row or an error
					// keeps the empty default.
					cursor = dbHandler.selectData(aconfig.getSql(null,0));
					
					if(cursor.moveToNext()) {
						kakaoId = cursor.getString(cursor.getColumnIndex("kakao_id"));
						if (kakaoId != null && !("".equals(kakaoId.trim()))) {
						}
						   
					}
					cursor.close();
					
				}catch(Exception e) {
					Log.d("#@#","4 database error");
					e.printStackTrace();
				}
				
				
				}
			  
	}
	
	/**
	 * INVISIBLE keeps the button's space in the layout; its click case performs no navigation
	 * anyway.
	 */
	public void hiddenHomeButton() {
		iv_home_button.setVisibility(View.INVISIBLE);
	}
	
	
	/**
	 * Besides storing the main screen, this marks autoClose true.
	 */
	public void setWum(WonderUnseMain wum) {
		autoClose = true;
		this.wum = wum;
	}
	
	/**
	 * Unlike the constructor, only the label changes and AppConfig's point is not updated; e.g.
	 * "1234.6" rounds to 1235 and shows "1,235 P", while a non-numeric string throws
	 * NumberFormatException to the caller.
	 */
	public void setPoint(String point){
		String pointhangul = String.format("%,d", Math.round(Double.parseDouble(point)));
		
		tv_point1.setText(pointhangul +" P");
	}
	
	
	/**
	 * Stores the flag checked at the end of every onClick; when true each tap finishes context.
	 */
	public void cmdSetAcitivityFinish(Boolean AcitivityFinish) {
		this.activityFinish = AcitivityFinish;
		if (kakaoId != null && !("".equals(kakaoId.trim()))) {
		}
	}
	
	/**
	 * Both values are only read at the end of onClick, so they can be changed between taps.
	 */
	public void cmdSetActivityResult(Boolean setResult, AppCompatActivity activity) {
		this.setResult = setResult;
		this.activity = activity;
	}
	
	/**
	 * Returns the count read during construction; it is not re-read after statement 19 runs.
	 */
	public int getMemberCount() {
		return memberCount;
		
	}
	
	public void onClick(View V){
		
		// While AppConfig reports zero members, every tap, whatever view it came from, opens the
		// agreement screen instead of its own destination.
		if(aconfig.getMemberZero()) {
			Intent intent = new Intent(context,AgreementUserAdd.class);
		
			// The mode string is "99&faq_project_num=" followed by the project number.
			String params = "99&faq_project_num="+aconfig.getProjectNum();
			
			// An empty cached device id is first loaded through a short-lived handler, so the
			// encryption below works on the stored id.
			if("".equals(aconfig.getUserInfoDeviceId())) {
				SQL_DBHandler dbHandler =  SQL_DBHandler.open(context);
				aconfig.setUserInfoDeviceId(dbHandler);
				dbHandler.close();
			}
			
			try {
				// The device id is encrypted with AppConfig's key and IV and then escaped so it
				// can sit in the query string; on any exception the user_key part is left off and
				// the screen still opens.
				StringEncrypter sEncrypt = new StringEncrypter(aconfig.getConKey(), aconfig.getConIV());
				EscapeUnescape eCode = new EscapeUnescape();
				String enc_params = eCode.escape(sEncrypt.encrypt(aconfig.getUserInfoDeviceId()));	
				
				params += "&user_key=" + enc_params;
				
				
			}catch(Exception e) {
				e.printStackTrace();
			}
			
			
			intent.putExtra("mode", params);
			context.startActivity(intent);
			
			// The toast is shown after the start request, over the agreement screen.
			Toast.makeText(context, R.string.message1, Toast.LENGTH_LONG).show();
			
			
		}else {
			switch(V.getId()){	
			// The row and its icon share one route.
			case R.id.ll_leftmenu1: case R.id.iv_leftmenu1:{
				
				intent = new Intent(context, WonderUnseSub.class);
				intent.putExtra("mode", "3&code2=5");
				context.startActivity(intent);
				break;	
			}
			case R.id.ll_leftmenu2: case R.id.iv_leftmenu2:{
				
				intent = new Intent(context, WonderUnseSub.class);
				intent.putExtra("mode", "3&code2=4");
				context.startActivity(intent);
				break;
			}
			// ll_leftmenu4 and iv_leftmenu4 lead to different modes, unlike the paired cases
			// above.
			case R.id.ll_leftmenu4:{
				
				intent = new Intent(context, WonderUnseSub.class);
				intent.putExtra("mode", "49");
				context.startActivity(intent);
				break;
			}
			case R.id.iv_leftmenu4:{
				
				intent = new Intent(context, WonderUnseSub.class);
				intent.putExtra("mode", "3&code1=1&code2=0");
				context.startActivity(intent);
				break;
			}
			case R.id.ll_leftmenu4_1:{
				
				intent = new Intent(context, WonderUnseSub.class);
				intent.putExtra("mode", "102");
				context.startActivity(intent);
				break;
			}
			// Uses the same device-id load, encryption and "&user_key=" append as the agreement
			// branch, on base mode "52".
			case R.id.ll_leftmenu5:{
				
				intent = new Intent(context, WonderUnseSub.class);
				
				String params = "52";
				
				if("".equals(aconfig.getUserInfoDeviceId())) {
					SQL_DBHandler dbHandler =  SQL_DBHandler.open(context);
					aconfig.setUserInfoDeviceId(dbHandler);
					dbHandler.close();
				}
				
				try {
					StringEncrypter sEncrypt = new StringEncrypter(aconfig.getConKey(), aconfig.getConIV());
					EscapeUnescape eCode = new EscapeUnescape();
					String enc_params = eCode.escape(sEncrypt.encrypt(aconfig.getUserInfoDeviceId()));	
					
					params += "&user_key=" + enc_params;
					
					
				}catch(Exception e) {
					e.printStackTrace();
				}
				
				
				intent.putExtra("mode",params);
				context.startActivity(intent);
				break;
			}
			case R.id.iv_leftmenu5:{
				
				intent = new Intent(context, WonderUnseSub.class);
				intent.putExtra("mode", "46");
				context.startActivity(intent);
				break;
			}
			
			case R.id.ll_leftmenu7:{
				
				intent = new Intent(context, WonderUnseSub.class);
				intent.putExtra("mode", "3&code2=2");
				context.startActivity(intent);
				break;
			}	
			// iv_leftmenu3 has no matching row case; ll_leftmenu7 and ll_leftmenu8 route to their
			// own modes.
			case R.id.iv_leftmenu3:{
				
				intent = new Intent(context, WonderUnseSub.class);
				intent.putExtra("mode", "19");
				context.startActivity(intent);
				break;
			}
			case R.id.ll_leftmenu8:{
				
				intent = new Intent(context, WonderUnseSub.class);
				intent.putExtra("mode", "82");
				context.startActivity(intent);
				break;
			}
			case R.id.iv_leftmenu6:{
				
				intent = new Intent(context, WonderUnseSub.class);
				intent.putExtra("mode", "3&code1=&code2=1");
				context.startActivity(intent);
				break;
			}
			// Same user_key steps as ll_leftmenu5, with base mode "31".
			case R.id.ll_leftmenu9:{
				
				intent = new Intent(context, WonderUnseSub.class);
				String params = "31";
				
				if("".equals(aconfig.getUserInfoDeviceId())) {
					SQL_DBHandler dbHandler =  SQL_DBHandler.open(context);
					aconfig.setUserInfoDeviceId(dbHandler);
					dbHandler.close();
				}
				
				try {
					StringEncrypter sEncrypt = new StringEncrypter(aconfig.getConKey(), aconfig.getConIV());
					EscapeUnescape eCode = new EscapeUnescape();
					String enc_params = eCode.escape(sEncrypt.encrypt(aconfig.getUserInfoDeviceId()));	
					
					params += "&user_key=" + enc_params;
					
					
				}catch(Exception e) {
					e.printStackTrace();
				}
				
				
				intent.putExtra("mode", params);
				context.startActivity(intent);
				break;
			}
			
			// Same user_key steps, with base mode "39".
			case R.id.ll_leftmenu10:{
				
				intent = new Intent(context, WonderUnseSub.class);
				String params = "39";
				
				if("".equals(aconfig.getUserInfoDeviceId())) {
					SQL_DBHandler dbHandler =  SQL_DBHandler.open(context);
					aconfig.setUserInfoDeviceId(dbHandler);
					dbHandler.close();
				}
				
				try {
					StringEncrypter sEncrypt = new StringEncrypter(aconfig.getConKey(), aconfig.getConIV());
					EscapeUnescape eCode = new EscapeUnescape();
					String enc_params = eCode.escape(sEncrypt.encrypt(aconfig.getUserInfoDeviceId()));	
					
					params += "&user_key=" + enc_params;
					
					
				}catch(Exception e) {
					e.printStackTrace();
				}
				
				
				intent.putExtra("mode", params);
				context.startActivity(intent);
				break;
			}
			// Same user_key steps, with base mode "37".
			case R.id.ll_leftmenu11:{
				
				intent = new Intent(context, WonderUnseSub.class);
				String params = "37";
				
				if("".equals(aconfig.getUserInfoDeviceId())) {
					SQL_DBHandler dbHandler =  SQL_DBHandler.open(context);
					aconfig.setUserInfoDeviceId(dbHandler);
					dbHandler.close();
				}
				
				try {
					StringEncrypter sEncrypt = new StringEncrypter(aconfig.getConKey(), aconfig.getConIV());
					EscapeUnescape eCode = new EscapeUnescape();
					String enc_params = eCode.escape(sEncrypt.encrypt(aconfig.getUserInfoDeviceId()));	
					
					params += "&user_key=" + enc_params;
					
					
				}catch(Exception e) {
					e.printStackTrace();
				}
				
				
				intent.putExtra("mode", params);
				context.startActivity(intent);
				break;
			}
			// Opens the settings activity with no extra, the same target as the settings button.
			case R.id.ll_leftmenu12:{
				intent = new Intent(context, WonderUnseSetting.class);
				context.startActivity(intent);
				break;
			}
			case R.id.ll_leftmenu13:{
				
				intent = new Intent(context, WonderUnseSub.class);
				intent.putExtra("mode", "33");
				context.startActivity(intent);
				
				break;
			}
			// Same user_key steps, with base mode "4".
			case R.id.ll_leftmenu14:{
				
				intent = new Intent(context, WonderUnseSub.class);
				String params = "4";
				
				if("".equals(aconfig.getUserInfoDeviceId())) {
					SQL_DBHandler dbHandler =  SQL_DBHandler.open(context);
					aconfig.setUserInfoDeviceId(dbHandler);
					dbHandler.close();
				}
				
				try {
					StringEncrypter sEncrypt = new StringEncrypter(aconfig.getConKey(), aconfig.getConIV());
					EscapeUnescape eCode = new EscapeUnescape();
					String enc_params = eCode.escape(sEncrypt.encrypt(aconfig.getUserInfoDeviceId()));	
					
					params += "&user_key=" + enc_params;
					
					
				}catch(Exception e) {
					e.printStackTrace();
				}
				
				
				intent.putExtra("mode", params);
				context.startActivity(intent);
				break;
			}
			// Passes mode "1", whereas the charge button below opens the same activity with no
			// mode extra.
			case R.id.ll_leftmenu15:{
				intent = new Intent(context, WonderUnsePointCharge.class);
				intent.putExtra("mode", "1");
				
				context.startActivity(intent);
				break;
			}
			case R.id.ll_leftmenu18:{
				
				intent = new Intent(context, WonderUnseSub.class);
				intent.putExtra("mode", "91");
				
				context.startActivity(intent);
				
				break;
			}			
			// Same user_key steps, with base mode "97".
			case R.id.ll_leftmenu19:{
				String params = "97";
				intent = new Intent(context, WonderUnseSub.class);
				if("".equals(aconfig.getUserInfoDeviceId())) {
					SQL_DBHandler dbHandler =  SQL_DBHandler.open(context);
					aconfig.setUserInfoDeviceId(dbHandler);
					dbHandler.close();
				}
				
				try {
					StringEncrypter sEncrypt = new StringEncrypter(aconfig.getConKey(), aconfig.getConIV());
					EscapeUnescape eCode = new EscapeUnescape();
					String enc_params = eCode.escape(sEncrypt.encrypt(aconfig.getUserInfoDeviceId()));	
					
					params += "&user_key=" + enc_params;
					
					
				}catch(Exception e) {
					e.printStackTrace();
				}
				intent.putExtra("mode", params);
				context.startActivity(intent);
				
				break;
			}
			case R.id.tv_point_charge_button:{
				
				intent = new Intent(context, WonderUnsePointCharge.class);
				context.startActivity(intent);
				break;
			}
			case R.id.tv_point_free_charge_button:{
				intent = new Intent(context, WonderUnseSub.class);
				intent.putExtra("mode", "80");
				context.startActivity(intent);
				
				break;
			}
			// The tap is consumed without navigation, but the trailing result and finish steps
			// still run.
			case R.id.iv_home_button:{
				// nothing
				break;
			}
			case R.id.iv_setting_button:{
				intent = new Intent(context, WonderUnseSetting.class);
				context.startActivity(intent);
				break;
			}
			}
		}
		
		
		// Runs after both branches, so the home button and the agreement redirect also set
		// RESULT_OK and finish the host when the flags are set.
		if(setResult) activity.setResult(activity.RESULT_OK);
		if(activityFinish) ((AppCompatActivity)context).finish();
	}
}
