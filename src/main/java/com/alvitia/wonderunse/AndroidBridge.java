/*
 * Connects a web page in a WebView to native Android features: the page calls the
 * @JavascriptInterface methods, and most of them post their work to a main-looper Handler so that
 * views, dialogs, SQLite access and activity calls run on the UI thread. Results go back to the
 * page by loading "javascript:" URLs into wv that call page functions such as androidGetUserInfo,
 * with string arguments escaped by jsString. State is shared through the AppConfig singleton and
 * through reused fields (dbHandler, cursor, builder, intent). Posted runnables run one at a time
 * on the main looper, so they take turns with these fields rather than overlapping. setTextView
 * must be called before cmdTitle or cmdTitle2. Several methods cast the activity to
 * WonderUnseMain.
 */
package com.alvitia.wonderunse;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.alvitia.wonderunse.util.Base64;
import com.alvitia.wonderunse.util.EscapeUnescape;
import com.alvitia.wonderunse.util.StoryLink;
import com.alvitia.wonderunse.util.StringEncrypter;

import java.util.Calendar;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class AndroidBridge {
    /**
     * Page WebView that every "javascript:" callback and cmdSubOpen's in-place navigation is
     * loaded into.
     */
    WebView wv;
    /**
     * Second WebView, used only by cmdSendMail to request the mail URL; when it is null,
     * cmdSendMail shows a toast and no dialog opens.
     */
    WebView wv_background;
    Context context;
    AppCompatActivity activity;
    AppConfig aconfig;
    Intent intent;
    SQL_DBHandler dbHandler;
    /**
     * Shared by the posted runnables; because they all run on the main looper, one query's cursor
     * is closed before the next runnable reassigns it.
     */
    Cursor cursor;
    AlertDialog.Builder builder;
	LeftMenuSetting lms;
	TextView tv;
	EscapeUnescape eu;

	/**
	 * Request code passed to startActivityForResult when opening the charge screen or a sub page
	 * with returnFlag other than 0.
	 */
	private final int GO_HOME = 2;


	/*
	메인 화면에 top 메뉴 이벤트 처리
	 */
	public void setLeftMenuSetting(LeftMenuSetting lms_) {
		// May stay null; setPoint and cmdSubOpen check for null before using it.
		lms = lms_;
	}
	
	/*
	sub 화면 top title 이벤트 처리
	 */
	
	public void setTextView (TextView tv_) {
		tv = tv_;
	}

	@JavascriptInterface
	public void cmdOpenSubscribe(final String strPID) {
		// The cast assumes the bridge was built with a WonderUnseMain activity; otherwise it
		// throws inside the posted runnable.
		handler.post(new Runnable() {
			@Override
			public void run() {
				((WonderUnseMain)activity).startPaySubscribe(strPID);
			}
		});
	}

	@JavascriptInterface
	public void cmdOpenPayProduct(final int intID) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				((WonderUnseMain)activity).setChargePoint(intID);
			}
		});
	}

	@JavascriptInterface
	public void cmdSetAdID(String ad_id_type, String adId) {
	    try {
            // Empty values return early; a null argument throws here, and the empty catch below
            // swallows it.
            if ( ad_id_type.equals("") || adId.equals("") ) {
                return;
            }
            WonderUnseMain.ad_id_type = ad_id_type;
            // Only "front" fills ad_type2_ID_string and calls loadAD_Front; any other type fills
            // ad_type1_ID_string and calls loadAD.
            if ( WonderUnseMain.ad_id_type.equals( "front") ) {
                WonderUnseMain.ad_type2_ID_string = "ca-app-pub-XXXXXXXXXXXXXXXX/" + adId;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        ((WonderUnseMain)WonderUnseMain.mContext_call).loadAD_Front();
                    }
                });
            } else {
                WonderUnseMain.ad_type1_ID_string = "ca-app-pub-XXXXXXXXXXXXXXXX/" + adId;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        ((WonderUnseMain)WonderUnseMain.mContext_call).loadAD();
                    }
                });
            }
        }catch (Exception ex) {

        }
	}

	@JavascriptInterface
	public void cmdAdShow(String my_id) {
	    try {
            if ( my_id.equals("") ) return;
            // Both statics are written before the post, so they are already set when showAD runs
            // on the main thread.
            WonderUnseMain.my_id = my_id;
            WonderUnseMain.ad_type = "reward";
            handler.post(new Runnable() {
                @Override
                public void run() {
                    ((WonderUnseMain)WonderUnseMain.mContext_call).showAD();
                }
            });
        }catch (Exception ex) {

        }
	}

	@JavascriptInterface
	public void cmdAdShowCall(String my_id) {
	    try {
            if ( my_id.equals("") ) return;
            WonderUnseMain.my_id = my_id;
            // Same flow as cmdAdShow, but ad_type is "call" instead of "reward".
            WonderUnseMain.ad_type = "call";
            handler.post(new Runnable() {
                @Override
                public void run() {
                    ((WonderUnseMain)WonderUnseMain.mContext_call).showAD();
                }
            });
        }catch (Exception ex) {

        }
	}

	@JavascriptInterface
	public String cmdGetRegId() {
		// Not posted: runs on the JavaScript thread and returns its value to the page
		// synchronously.
		return aconfig.getRegId();
	}

	@JavascriptInterface
	public void cmdCouponCount(int count) {
		aconfig.setCouponCount(count);
	}

	@JavascriptInterface
	public void cmdSetResultOk(final int result_ok) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				// The page's int goes straight to setResult, so the page must send Activity result
				// codes such as -1 for RESULT_OK.
				activity.setResult(result_ok);
			}
		});
	}

    @JavascriptInterface
    public void    setContentCode(final String contentCode) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                aconfig.setContentCode(contentCode);
            }
        });
    }

    @JavascriptInterface
    public void setSendMailInfo(final String guplNoid, final String gmNoid) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                aconfig.setSendMailInfo(guplNoid,gmNoid);
            }
        });
    }

    public static Spanned getfromHtml_old(String source){
        return Html.fromHtml(source);
    }

   @JavascriptInterface
    public void cmdSendMail(String wuplNoid, String wmNoid) {
	    // The dialog view is inflated before the guard below, so it is built even when mail is
	    // refused.
	    LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    View view = li.inflate(R.layout.edittext, (ViewGroup)activity.findViewById(R.id.popup_root));
	    final EditText input =(EditText) view.findViewById(R.id.toolEvent_popup_input);
        // Pre-fills the last address saved by a successful send.
        input.setText(aconfig.getSendMail());

        if (TextUtils.isEmpty(wuplNoid) || wv_background == null ) {
            Toast.makeText(context, "메일을 보낼 수가 없습니다.", Toast.LENGTH_LONG).show();
            return;
        }
        AlertDialog.Builder alert = new AlertDialog.Builder( context );
        alert.setView( view );
        alert.setPositiveButton("보내기", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The address is checked only when "send" is pressed; an invalid one shows a
                // toast, and nothing is saved or sent.
                if ( AppConfig.isValidEmail(input.getText().toString())) {
                    aconfig.setSendMailFlag(true);
                    aconfig.setSendMail(input.getText().toString());
                    Toast.makeText(context, context.getResources().getString(R.string.message46), Toast.LENGTH_LONG).show();
					Log.d("#@#", "http://"+ aconfig.getServerUrl(0) + aconfig.getServerUrl(6) + "include/sendmail.asp?wm_noid="+wmNoid + "&wupl_noid=" +wuplNoid + "&send_email="+input.getText().toString());

                    // The URL uses the host from getServerUrl(0) and the path from
                    // getServerUrl(6); posting queues the load on wv_background's own thread.
                    wv_background.post(new Runnable() {
                        @Override
                        public void run() {
                            wv_background.loadUrl("http://"+ aconfig.getServerUrl(0) + aconfig.getServerUrl(6) + "include/sendmail.asp?wm_noid="+wmNoid + "&wupl_noid=" +wuplNoid + "&send_email="+input.getText().toString());
                        }
                    });
                } else {
                    Toast.makeText(context, "정확한 이메일 주소를 입력 해 주세요.", Toast.LENGTH_LONG).show();
                }
            }
        });

        alert.setNegativeButton( R.string.button4, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Toast.makeText(context, "메일 보내기가 취소 되었습니다.", Toast.LENGTH_LONG).show();
            }
        });
        alert.setCancelable(true);

        // On API 24 and above, this uses the flags overload of Html.fromHtml; older versions use
        // the one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            alert.setTitle(Html.fromHtml("<font color='#F17388'>이메일 보내기" + "</font>", Html.FROM_HTML_MODE_LEGACY));
        } else {
            alert.setTitle(Html.fromHtml("<font color='#F17388'>이메일 보내기" + "</font>"));
        }

        alert.setMessage("메일로 받았을 때 플래시, 테이블이 깨져 보일 수도 있습니다.");

        alert.show();
    }

	/*
	app_user 테이블에 서버에 있는 user_point 값을 셋팅해 준다.
	 */
	@JavascriptInterface
	public void setPoint(final String point) {
		// Example: "150" sets the in-memory point to 150 and puts "150" in the fourth slot of
		// query 7; a non-numeric value throws before the SQL runs, but the handler is still closed
		// because close follows the catch.
		handler.post(new Runnable() {
			@Override
			public void run() {
				dbHandler=SQL_DBHandler.open(context);
				try {
					aconfig.setUserPoint(Integer.parseInt(point));
					String[] strArr = {"","","",point};
					dbHandler.cmdExecDB(aconfig.getSql(strArr,7));
					if( lms != null) lms.setPoint(point);
				}catch(Exception ex){ex.printStackTrace();
				}
				dbHandler.close();
			}
		});
	}

//////////////////////////////////// 웹 테이블 정보 설정
	/*
	app_config_member 테이블에 user_unse_name, user_unse_sex 값을 셋팅해 준다.
	 */
	@JavascriptInterface
	public void setUnseUserInfo(final String unseName, final String unseSex) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				// Opens and closes its own handler each time, so cmdSetAppUserAdd can call it
				// after closing its own.
				dbHandler=SQL_DBHandler.open(context);
				try {
					String[] strArr = {unseName, unseSex};
					dbHandler.cmdExecDB(aconfig.getSql(strArr,24));
				}catch(Exception ex){ex.printStackTrace();
				}
				dbHandler.close();
			}
		});
	}

	/*
	app_config_member 테이블에 user_unse_name, user_unse_sex 값을 불러와 준다.
	 */
	@JavascriptInterface
	public void getUnseUserInfo() {
		// Reads only the first row (see the break) and sends name and sex; with no rows, the page
		// gets no callback.
		handler.post(new Runnable() {
			@Override
			public void run() {
				dbHandler=SQL_DBHandler.open(context);
				try {
					cursor=dbHandler.selectData(aconfig.getSql(null,0));
					while(cursor.moveToNext()) {
						wv.loadUrl("javascript:androidGetUnseUserInfo('" + jsString(cursor.getString(cursor.getColumnIndex("unse_name"))) + "','" + jsString(cursor.getString(cursor.getColumnIndex("unse_sex"))) + "')");
						break;
					}
				}catch(Exception ex){ex.printStackTrace();}
				cursor.close();
				dbHandler.close();
			}
		});
	}

//////////////////////////////////// 웹 테이블 정보 설정


	@JavascriptInterface
	public void cmdToast(final String text) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, text, Toast.LENGTH_LONG).show();
			}
		});
	}


	@JavascriptInterface
	public void cmdGetVersion() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				// Stays empty if the package lookup fails, and the page is still called.
				String version = "";
				try {
					PackageInfo pInfo = activity.getPackageManager().getPackageInfo(context.getApplicationInfo().packageName, 0);
					version = pInfo.versionName;
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}

				String strResult = "";
				// Loads the device id from the database only when it is not yet cached.
				if( "".equals(aconfig.getUserInfoDeviceId())) {
					dbHandler=SQL_DBHandler.open(context);
					aconfig.setUserInfoDeviceId(dbHandler);
					dbHandler.close();
				}

				try {
					StringEncrypter enc = new StringEncrypter(aconfig.getConKey(), aconfig.getConIV());
					// Encrypts the device id, then Base64-encodes the cipher string's bytes; if
					// encryption throws, strResult stays "" and an empty key is sent.
					strResult = Base64.encode(enc.encrypt(aconfig.getUserInfoDeviceId()).getBytes());
				} catch (Exception e) {
					e.printStackTrace();
				}
				wv.loadUrl("javascript:androidGetVersion('"+version+"','" + strResult + "')");
			}
		});
	}


	@JavascriptInterface
	public void cmdGetUserKey() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				try{
					// Local eu shadows the field of the same name.
					EscapeUnescape eu = new  EscapeUnescape();
					StringEncrypter enc = new StringEncrypter(aconfig.getConKey(), aconfig.getConIV());
					if( "".equals(aconfig.getUserInfoDeviceId())) {
						dbHandler=SQL_DBHandler.open(context);
						aconfig.setUserInfoDeviceId(dbHandler);
						dbHandler.close();
					}
					// Unlike cmdGetVersion, the cipher text is escaped with EscapeUnescape instead
					// of being Base64-encoded.
					wv.loadUrl("javascript:androidGetUserKey('"+eu.escape(enc.encrypt(aconfig.getUserInfoDeviceId()))+"')");
				}catch(Exception ex){ex.printStackTrace();}
			}
		});
	}



	@JavascriptInterface
	public void cmdGetUserKey2() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if( "".equals(aconfig.getUserInfoDeviceId())) {
					dbHandler=SQL_DBHandler.open(context);
					aconfig.setUserInfoDeviceId(dbHandler);
					dbHandler.close();
				}
				// Sends the device id unencrypted, escaped only by jsString.
				wv.loadUrl("javascript:androidGetUserKey('"+jsString(aconfig.getUserInfoDeviceId())+"')");
			}
		});
	}

	/*
	회원 가입
	 */
	@JavascriptInterface
	public void cmdSetAppUserAdd(String strFaqName, String strFaqNickName, String strFaqSex, String strFaqBirthdate, String strFaqBirthtime, String strFaqDstime, String push_flag) {
		// Not posted: it runs on the calling thread and uses a local dbHandler that shadows the
		// field.
		try{
			SQL_DBHandler dbHandler=SQL_DBHandler.open(context);
			// The device id counts as missing when it is the literal "null" as well as when it is
			// empty.
			if("null".equals(aconfig.getUserInfoDeviceId()) || "".equals(aconfig.getUserInfoDeviceId())) aconfig.setUserInfoDeviceId(dbHandler);

			String device_id=aconfig.getUserInfoDeviceId();
			String[] tmpSql=aconfig.getTableField(7);
			String tmpBirthdate=strFaqBirthdate;
			// Sized by table 7's field list; indexes 0 to 11 are filled, so a list shorter than 12
			// throws, the catch swallows it, and nothing is inserted.
			String[] tmpValue = new String[tmpSql.length];
			tmpValue[0] = device_id; // 기기 코드
			tmpValue[1] = strFaqNickName; // 사용자명
			tmpValue[2] = tmpBirthdate; // 입력생월일 ( 음력 or 양력) - unse
			tmpValue[3] = tmpBirthdate; // 음력 생년 월일
			tmpValue[4] = strFaqBirthtime; // 음력 출생지 시간
			// Example: strFaqDstime "1" gives slots 5/6 = "1"/"0", "-1" gives "0"/"1", and any
			// other value gives "0"/"0".
			tmpValue[5] = strFaqDstime.equals("1") ? "1" : "0"; // 음력 썸머타임
			tmpValue[6] = strFaqDstime.equals("-1") ? "1" : "0"; // 양력 썸머타임

			tmpValue[7] = strFaqName; // 점보기 본인의 이름
			// strFaqSex is parsed as an index into getUserSexArr2; for example, "1" picks its
			// second entry.
			tmpValue[8] = aconfig.getUserSexArr2()[Integer.parseInt(strFaqSex)]; // 성별 설정
			Calendar c = Calendar.getInstance();
			int year = c.get(Calendar.YEAR);
			// Calendar.MONTH is zero-based, so March reads 2 and is stored as 3.
			int month = c.get(Calendar.MONTH) + 1;
			int day = c.get(Calendar.DAY_OF_MONTH);
			int hours = c.get(Calendar.HOUR_OF_DAY);
			int minutes = c.get(Calendar.MINUTE);
			int sec = c.get(Calendar.SECOND);
			String tmpRegdate = year+"-"+aconfig.pad(month)+"-"+aconfig.pad(day)+ " "+aconfig.pad(hours)+":"+aconfig.pad(minutes)+":"+aconfig.pad(sec);
			tmpValue[9] = tmpRegdate;

			tmpValue[10] = aconfig.getDaejungsu() + ""; // 어플용 대정수 값
			Log.d("#@#", tmpValue[10]+";"+tmpValue[1]);
			tmpValue[11] = 1 + "";
			dbHandler.insert(tmpSql, tmpValue, aconfig.getTableNames(0));

			// 푸시 설정 업데이트
			aconfig.setAppPushChk(Integer.parseInt(push_flag), dbHandler);
			dbHandler.close();

			// 기본 정보를 app_config_member 테이블에 저장
			setUnseUserInfo(tmpValue[1], tmpValue[8]);

			Toast.makeText(context, R.string.message41, Toast.LENGTH_LONG).show();

			aconfig.setMemberZero(false);

			// The result is set before finish so the caller receives RESULT_OK; cmdGetVersion is
			// posted and sends its callback later.
			activity.setResult(Activity.RESULT_OK);
			cmdGetVersion();
			activity.finish();
		}catch(Exception ex){ex.printStackTrace();}
	}

	@JavascriptInterface
	public void cmdGetUserInfo() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				dbHandler=SQL_DBHandler.open(context);
				try{
					String[] qry=new String[1];
					qry[0]="1";
					cursor=dbHandler.selectData(aconfig.getSql(qry,1));
					while(cursor.moveToNext()) {
						// user_solunar "0" picks the lunar date, and any other value picks the
						// solar one; "1990-03-07" with time "09:05" is sent as
						// '1990','3','7','9','5'.
						String[] birthdate=(cursor.getString(cursor.getColumnIndex("user_solunar")).equals("0")) ? cursor.getString(cursor.getColumnIndex("user_lunar_birthdate")).split("-") : cursor.getString(cursor.getColumnIndex("user_solar_birthdate")).split("-");
						String[] birthtime=cursor.getString(cursor.getColumnIndex("user_birth_time")).split(":");
						wv.loadUrl("javascript:androidGetUserInfo('"+jsString(cursor.getString(cursor.getColumnIndex("user_name")))+"','"+jsString(birthdate[0])+"','"+Integer.parseInt(birthdate[1])+"','"+Integer.parseInt(birthdate[2])+"','"+Integer.parseInt(birthtime[0])+"','"+Integer.parseInt(birthtime[1])+"','"+jsString(cursor.getString(cursor.getColumnIndex("user_solunar")))+"','"+jsString(cursor.getString(cursor.getColumnIndex("user_youn")))+"','"+jsString(cursor.getString(cursor.getColumnIndex("user_married")))+"','"+jsString(cursor.getString(cursor.getColumnIndex("user_sex")))+"')");
						break;
					}
					// Closed inside the try, so it stays open if a parse above throws.
					cursor.close();
				}catch(Exception ex){ex.printStackTrace();}
				dbHandler.close();
			}
		});
	}

	@JavascriptInterface
	public void cmdGetUserPoint() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				// Reads the point held in AppConfig memory, not the database.
				wv.loadUrl("javascript:androidGetUserPoint('" + aconfig.getUserPoint() + "')");
			}
		});
	}

	@JavascriptInterface
	public void cmdGetDeviceInfo() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				wv.loadUrl("javascript:androidGetDeviceInfo('"+ jsString(Build.MODEL) +"')");
			}
		});
	}

	@JavascriptInterface
	public void cmdFinish() {
		try{
			// Runs on the calling thread, not posted.
			activity.finish();
		}catch(Exception ex){ex.printStackTrace();}
	}

	@JavascriptInterface
	public void cmdExit() {
		try{
			aconfig.finishApp(activity);
		}catch(Exception ex){ex.printStackTrace();}
	}

	@JavascriptInterface
	public void cmdDeleteUser() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				dbHandler=SQL_DBHandler.open(context);
				try{
					// Runs query 16 with "0" in the fourth slot.
					String[] strArr={"","","","0"};
					dbHandler.cmdExecDB(aconfig.getSql(strArr,16));
				}catch(Exception ex){ex.printStackTrace();
				}
				dbHandler.close();
			}
		});
	}


	/*
	개인별 정보 가져 오기
	 */
	@JavascriptInterface
	public void cmdGetUserInfoList(final int mode) {
		handler.post(new Runnable() {
			// Stored on the runnable so the click listener can still read the rows after run()
			// returns.
			String[][] userInfo;
			@Override
			public void run() {
				dbHandler=SQL_DBHandler.open(context);
				try{
					String[] qry=new String[1];
					qry[0]="";
					cursor=dbHandler.selectData(aconfig.getSql(qry,4));
					// Column 2 labels each list item; the click handler uses 3 and 4 for the solar
					// and lunar dates, 5 for the time, 6 for solunar, and 7 to 9 for the remaining
					// fields, in the same order as cmdGetUserInfo.
					final String[] items = new String[cursor.getCount()];
					int i=0;
					userInfo = new String[cursor.getCount()][cursor.getColumnCount()];
					while(cursor.moveToNext()) {
						items[i] = cursor.getString(2);
						for(int j=0;j<userInfo[i].length;j++) {
							userInfo[i][j] = cursor.getString(j);
						}
						i++;
					}

					builder = new AlertDialog.Builder(context);
					builder.setTitle(R.string.title8);
					builder.setItems(items, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							String [] birthdate=(userInfo[which][6].equals("0")) ? userInfo[which][4].split("-") : userInfo[which][3].split("-");
							String [] birthtime=userInfo[which][5].split(":");
							// mode 0 fills the page's own user fields; any other mode calls
							// androidGetPartInfo.
							String targetMethod=(mode==0) ? "androidGetUserInfo" : "androidGetPartInfo";
							wv.loadUrl("javascript:" + targetMethod + "('"+jsString(userInfo[which][2])+"','"+jsString(birthdate[0])+"','"+Integer.parseInt(birthdate[1])+"','"+Integer.parseInt(birthdate[2])+"','"+Integer.parseInt(birthtime[0])+"','"+Integer.parseInt(birthtime[1])+"','"+jsString(userInfo[which][6])+"','"+jsString(userInfo[which][7])+"','"+jsString(userInfo[which][8])+"','"+jsString(userInfo[which][9])+"')");
						}
					});
					// An empty query still shows the dialog, with no items.
					builder.show();
					cursor.close();
				}catch(Exception ex){ex.printStackTrace();}
				dbHandler.close();
			}
		});
	}

	@JavascriptInterface
	public void cmdSubOpen(final String subItem_url, final String item_url, final int returnFlag) {
		// The checks run in order and the first match returns, so non-members always go to sign-up
		// whatever item_url is.
		handler.post(new Runnable() {
			@Override
			public void run() {
				// 회원이 아닌 경우 먼저 회원 가입으로 넘어 간다.
				if ( aconfig.getMemberZero()) {
					Intent intent = new Intent(context, AgreementUserAdd.class);
					// The sign-up screen gets mode "99" plus the project number and, when
					// encryption succeeds, the escaped encrypted user key.
					String mode = "99&faq_project_num="+aconfig.getProjectNum();
					if( "".equals(aconfig.getUserInfoDeviceId())) {
						SQL_DBHandler dbHandler=SQL_DBHandler.open(context);
						aconfig.setUserInfoDeviceId(dbHandler);
						dbHandler.close();
					}
					try
					{
						mode+= "&user_key=" + new  EscapeUnescape().escape((new StringEncrypter(aconfig.getConKey(), aconfig.getConIV())).encrypt(aconfig.getUserInfoDeviceId()));
					} catch(Exception e)	{
						e.printStackTrace();
					}

					intent.putExtra("mode", mode);
					context.startActivity(intent);
					Toast.makeText(context, R.string.message1, Toast.LENGTH_LONG).show();
					return;
				}

				// 설정 관련 페이지를 열때
				if (item_url.indexOf("WonderUnseSetting") > 0) {
					intent = new Intent(context, WonderUnseSetting.class);
					context.startActivity(intent);
					return;
				}

				// 유료 다이알로그 오픈
				if(item_url.contains("WonderUnsePointCharge")) {
					intent = new Intent(context, WonderUnsePointCharge.class);
					activity.startActivityForResult(intent, GO_HOME);
					return;
				}

				// 서브 페이지에서 메인 페이지로 URL 을 이동 시킬때.
				if(item_url.contains("WonderUnsePageMove")) {
					// 해당 url 로 페이지를 이동한다. (메인 페이지)
					((WonderUnseMain) WonderUnseMain.mContext_call).goto_nexturl(subItem_url);
					// 현재 페이지를 종료한다.(서브 페이지)
					try {
						// The main activity navigates first, then this sub page ends with
						// RESULT_OK.
						activity.setResult(Activity.RESULT_OK);
						activity.finish();
					} catch (Exception e) {
						e.printStackTrace();
					}

					return;
				} else if(item_url.contains("WonderUnseMain")) { // 중복 탭 클릭 시, 탭 이동 해야함.
					// URLs containing "wc_isfree" also show the loaded ad before the page loads.
					if ( subItem_url.contains("wc_isfree")) {
						((WonderUnseMain) WonderUnseMain.mContext_call).displayLoadedAd();
					}
					String url_1 = "";
					if ( !subItem_url.contains("http://")) {
						url_1 = "http://"+ aconfig.getServerUrl(0)+aconfig.getServerUrl(8);
					}

					url_1 += subItem_url;
					url_1 += "&faq_project_num="+aconfig.getProjectNum();
					try
					{
						// If encryption throws, user_key is left out but the URL still loads.
						url_1 += "&user_key=" + new  EscapeUnescape().escape((new StringEncrypter(aconfig.getConKey(), aconfig.getConIV())).encrypt(aconfig.getUserInfoDeviceId()));
					} catch(Exception e)	{
						e.printStackTrace();
					}

					wv.loadUrl(url_1);
					return;
				}
				else if ( item_url.contains("WonderUnseResultAdmob") ) {
					((WonderUnseMain)WonderUnseMain.mContext_call).displayLoadedAd();
					return;
				}

				// 상시
				String url_2 = subItem_url;
				// Same project number and user key suffix as the in-place branch, but without the
				// server prefix.
				url_2 += "&faq_project_num="+aconfig.getProjectNum();
				try
				{
					url_2 += "&user_key=" + new  EscapeUnescape().escape((new StringEncrypter(aconfig.getConKey(), aconfig.getConIV())).encrypt(aconfig.getUserInfoDeviceId()));
				} catch(Exception e)	{
					e.printStackTrace();
				}

				// 일반 오픈
				intent = new Intent(item_url);
				intent.putExtra("mode", url_2);
				// returnFlag 0 starts the activity without waiting for a result; any other value
				// first flags lms and then waits for a GO_HOME result.
				if (returnFlag==0) {
					context.startActivity(intent);
				}
				else {
					if( lms != null) {
						lms.cmdSetActivityResult(true, activity);
					}
					activity.startActivityForResult(intent, GO_HOME);
				}
			}
		});
	}

	@JavascriptInterface
	public void cmdActionView(final String url) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(url));
				context.startActivity(intent);
			}
		});
	}

	@JavascriptInterface
	public void cmdCacheRemove() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				// Passing true also removes the cache's disk files, not only memory.
				wv.clearCache(true);
				wv.clearHistory();
				wv.clearFormData();
			}
		});
	}

	@JavascriptInterface
	public void cmdWebViewVisibility(final int visible) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				// The int goes straight to setVisibility, so the page must send View constants: 0
				// visible, 4 invisible, 8 gone.
				wv.setVisibility(visible);
			}
		});
	}

	@JavascriptInterface
	public void sendMessage(final String arg) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				builder = new AlertDialog.Builder(context);
				builder.setTitle(R.string.title1);
				// The message arrives escaped and is unescaped for display; the OK button only
				// closes the dialog.
				builder.setMessage(eu.unescape(arg));
				builder.setPositiveButton(R.string.button1,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
							}
						});
				builder.show();
			}
		});
	}


	@JavascriptInterface
	public void cmdTitle(final String subTitle) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				tv.setText(subTitle);
				// setTextSize with a float uses sp units, so this sets 20sp.
				tv.setTextSize(20);
			}
		});
	}

	@JavascriptInterface
	public void cmdTitle2(final String subTitle, final int int_size) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				tv.setText(subTitle);
				tv.setTextSize(int_size);
			}
		});
	}

	@JavascriptInterface
	public void alert(String message) {
		// Not posted, and built on the activity rather than context.
		AlertDialog.Builder b = new AlertDialog.Builder(activity);
		b.setIcon(android.R.drawable.ic_dialog_alert);
		b.setTitle(R.string.app_name);
		b.setMessage(message);
		b.setPositiveButton(android.R.string.ok, null);
		b.create().show();
	}

	@JavascriptInterface
    public void cmdKakaoStoryShare(String TYPE, String back_url, String now_url, String s_title, String title,
                              String desc, String imageurl, String type)  throws PackageManager.NameNotFoundException {
		// Hashtable rejects null values, so a null title, desc or type throws
		// NullPointerException.
		Map<String, Object> template = new Hashtable<String, Object>(1);
		template.put("title", title);
		template.put("desc", desc);
		template.put("imageurl", new String[]{imageurl});
		template.put("type", type);
		StoryLink storyLink = StoryLink.getLink(activity);
		// Opens the story share with this app's package name and versionName; if that app is not
		// available, it opens its store listing instead.
		if (storyLink.isAvailableIntent()) {
			PackageInfo packageinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			String versionName = packageinfo.versionName;
			storyLink.openKakaoLink(activity, TYPE, context.getPackageName(), versionName, back_url, "UTF-8", template);
		}
		else {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse("market://details?id=" + "com.kakao.story"));
			context.startActivity(intent);
		}
	}

	@JavascriptInterface
    public void cmdFacebook(final String msg, final String url ) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				//Find the Facebook
				Intent sharingIntent = new Intent(Intent.ACTION_SEND);
				sharingIntent.setType("text/plain");
				sharingIntent.putExtra(Intent.EXTRA_TEXT,"Content to share");
				PackageManager pm= context.getPackageManager();
				List<ResolveInfo> activityList = pm.queryIntentActivities(sharingIntent, 0);
				boolean isInstalled = false;
				// Searches the text share handlers for the first activity class name containing
				// "facebook" and sends msg as the subject and url as the text through a chooser.
				for (final ResolveInfo app : activityList) {
					//Find the Facebook Package Name
					if ((app.activityInfo.name).contains("facebook")) {
						final ActivityInfo activityInfo = app.activityInfo;
						final ComponentName name = new ComponentName(activityInfo.applicationInfo.packageName, activityInfo.name);
						sharingIntent.addCategory(Intent.CATEGORY_LAUNCHER);
						sharingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
						sharingIntent.setComponent(name);
						sharingIntent.setPackage(activityInfo.applicationInfo.packageName);
						sharingIntent.putExtra(Intent.EXTRA_SUBJECT, msg);
						sharingIntent.putExtra(Intent.EXTRA_TEXT, url);
						isInstalled = true;
						context.startActivity(Intent.createChooser(sharingIntent, "Share using"));
						break;
					}
				}

				// If no such handler exists, the web sharer page opens in a browser with url
				// appended.
				if (!isInstalled) {
					//Write here if Facebook is not Present on the Phone
					String fb_url = "https://www.facebook.com/sharer/sharer.php?u=" + url;
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(fb_url));
					context.startActivity(intent);
				}
			}
		});
	}

	@JavascriptInterface
    public void cmdFacebook2(String msg, String url ) {
		// Always uses the web sharer; not posted, and it overwrites the shared intent field.
		String fb_url = "https://www.facebook.com/sharer/sharer.php?u=" + url;
		intent = new Intent(Intent.ACTION_VIEW, Uri.parse(fb_url));
		context.startActivity(intent);
	}

	@JavascriptInterface
    public void cmdTweeter(final String msg, final String url ) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				boolean isTwitterInstalled = false;
				Intent shareIntent = new Intent(Intent.ACTION_SEND);
				shareIntent.setType("text/plain");
				shareIntent.putExtra(Intent.EXTRA_TEXT, "Content to share");

				PackageManager pm = context.getPackageManager();
				List<ResolveInfo> activityList = pm.queryIntentActivities(shareIntent, 0);
				for (final ResolveInfo app : activityList) {
					// Same search as cmdFacebook, but matches "twitter" and starts the activity
					// directly, without a chooser.
					if ((app.activityInfo.name).contains("twitter")) {
						final ActivityInfo activityInfo = app.activityInfo;
						final ComponentName name = new ComponentName(activityInfo.applicationInfo.packageName, activityInfo.name);
						shareIntent.addCategory(Intent.CATEGORY_LAUNCHER);
						shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
						shareIntent.setComponent(name);
						shareIntent.putExtra(Intent.EXTRA_SUBJECT, msg);
						shareIntent.putExtra(Intent.EXTRA_TEXT, url);
						context.startActivity(shareIntent);
						isTwitterInstalled = true;
						break;
					}
				}
				// If no match is found, a toast is shown and the store listing opens.
				if (!isTwitterInstalled) {
					Toast.makeText(context, R.string.message50, Toast.LENGTH_SHORT).show();
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse("market://details?id=" + "com.twitter.android"));
					context.startActivity(intent);
				}
			}
		});
	}



	public AndroidBridge(final WebView wv, Context context, AppCompatActivity activity, final WebView wv_noserver)  {
		this.wv= wv;
		// The wv_noserver argument becomes wv_background, used for mail sending.
		this.wv_background = wv_noserver;
		this.context=context;
		this.activity=activity;
		aconfig=AppConfig.getInstance();
		eu = new EscapeUnescape();
	}

	/**
	 * Field initializers run before the constructor body, so the handler exists before any bridge
	 * call can post to it.
	 */
	final Handler handler = new Handler(Looper.getMainLooper());
	private String encoding = "UTF-8";

	private static String jsString(String value) {
		// Null becomes the text null, which the callers' quotes turn into the JavaScript string
		// "null".
		if (value == null) return "null";
		StringBuilder sb = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if (Character.isLetterOrDigit(c)) {
				sb.append(c);
			} else {
				sb.append(String.format("\\u%04x", (int) c));
			}
		}
		return sb.toString();
	}

}
