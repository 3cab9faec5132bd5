/*
 * SQLiteOpenHelper for the app database. On first creation it copies a database file out of
 * assets, builds two tables from column lists held in AppConfig, inserts a row for the device key
 * and reports that key to a server. Table names come from AppConfig by index: 0 and 1 are the live
 * tables, and 2 and 3 are temporary copies used only in onUpgrade. The server call runs on an I/O
 * thread. Its reply is split on "<>", turned into SQL by AppConfig and run through SQL_DBHandler
 * on the main thread.
 */
package com.alvitia.wonderunse;

import android.content.Context;
import android.content.res.AssetManager;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.alvitia.wonderunse.util.EscapeUnescape;
import com.alvitia.wonderunse.util.StringEncrypter;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;

public class SQL_DBHelper extends SQLiteOpenHelper {

    private final String TAG = "SQL_DBHelper";
    /**
     * Kept for asset access, device and phone lookups, and reopening SQL_DBHandler from the server
     * callback.
     */
    Context context;
    AppConfig aconfig;
    /**
     * Last key passed to cmdSendKeyUrl.
     */
    String userAndroidKey;

    public SQL_DBHelper(Context context, String name, int version) {
        super(context, name, null, version);
        this.context = context;
        aconfig = AppConfig.getInstance();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Copies the bundled database file first; SQL_DB2Handler opens that file only if it
        // exists.
        moveDbFile();
        String[] tbNm = {aconfig.getTableNames(0), aconfig.getTableNames(1)};
        createTable(tbNm, db);

        // Runs after createTable so that table 1 exists for the key row.
        cmdSetGetUserDeviceId(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Migration order: recreate temp tables 2 and 3 with the current schema and copy the live
        // rows into them. Then drop the live tables and the asset-derived file and rerun onCreate,
        // which rebuilds everything and inserts a fresh key row. Finally clear that fresh row from
        // table 1, copy the saved rows back and drop the temps.
        String strSql = "";
        //임시 테이블생성(신버전 스키마이다)
        strSql = "drop table if exists " + aconfig.getTableNames(2);
        db.execSQL(strSql);
        strSql = "drop table if exists " + aconfig.getTableNames(3);
        db.execSQL(strSql);

        String[] tbNm = {aconfig.getTableNames(2), aconfig.getTableNames(3)};
        createTable(tbNm, db);

        //구버전 데이터를 전부 신버전 테이블에 집어넣는다.
        strSql = "insert into " + aconfig.getTableNames(2) + " select  * from " + aconfig.getTableNames(0);
        db.execSQL(strSql);
        strSql = "insert into " + aconfig.getTableNames(3) + " select * from " + aconfig.getTableNames(1);
        db.execSQL(strSql);

        //기존 테이블을 제거하고
        strSql = "drop table if exists " + aconfig.getTableNames(0);
        db.execSQL(strSql);
        strSql = "drop table if exists " + aconfig.getTableNames(1);
        db.execSQL(strSql);
        //기존의 db파일도 삭제하고
        File dbDelete = new File(aconfig.getDatabaseDir() + aconfig.getDbFileName() + ".db");
        if(dbDelete.exists()){
            dbDelete.delete();
        }
        //새로 만들어야할 db테이블을 새 스키마대로 만들어주고
        onCreate(db);
        //새로 들어간 행을 지우고 임시 테이블의 데이터를 되돌려 놓고
        strSql = "delete from " + aconfig.getTableNames(1);
        // onCreate has just inserted a new key row into table 1; deleting everything there leaves
        // room for only the saved rows.
        db.execSQL(strSql);
        strSql = "insert into " + aconfig.getTableNames(0) + " select * from " + aconfig.getTableNames(2);
        db.execSQL(strSql);
        strSql = "insert into " + aconfig.getTableNames(1) + " select * from " + aconfig.getTableNames(3);
        db.execSQL(strSql);

        //임시테이블을 삭제한다...
        strSql = "drop table if exists " + aconfig.getTableNames(2);
        // The temp tables are dropped only after both copy-backs have run.
        db.execSQL(strSql);
        strSql = "drop table if exists " + aconfig.getTableNames(3);
        db.execSQL(strSql);

    }

    //테이블을 생성하는 부분을 별도로 만들어 두어야 데이터를 백업후 다시금 테이블만들기 명령을 통해 신버전을 만들어낼 수 있다.
    private void createTable(String[] tbNm, SQLiteDatabase db){
        // Indexes 1 and 2 give the main table's columns and types, and 5 and 6 give extra columns
        // appended after them. Indexes 3 and 4 describe the second table, whose first column is
        // written without a leading comma. Each name array must match its type array index for
        // index.
        String[] dbField = aconfig.getTableField(1);
        String[] dbType = aconfig.getTableField(2);
        String[] ssDbField =aconfig.getTableField(5);
        String[] ssDbType = aconfig.getTableField(6);

        String strSql = "Create table " + tbNm[0] + " (";
        // The main table gets an autoincrement _id in front of the configured columns; the second
        // table has no implicit key.
        strSql += "_id INTEGER NOT NULL PRIMARY KEY autoincrement";
        for(int i=0;i<dbField.length;i++){
            strSql += "," + dbField[i] + " " + dbType[i];
        }
        for(int i=0;i<ssDbField.length;i++){
            strSql += "," + ssDbField[i] + " " + ssDbType[i];
        }
        strSql += ")";
        db.execSQL(strSql);

        String[] s2DbField = aconfig.getTableField(3);
        String[] s2DbType = aconfig.getTableField(4);
        strSql = "create table " + tbNm[1] + "(";
        strSql += s2DbField[0] + " " + s2DbType[0];
        for(int i=1;i<s2DbField.length;i++){
            strSql += "," + s2DbField[i] + " " + s2DbType[i];
        }
        strSql += ")";
        db.execSQL(strSql);
    }

    //assets에 .mp3 확장자로 들어 있는 데이터베이스 덤프를 DB 파일로 복사한다.
    private void moveDbFile(){
        // Reads the whole asset into one buffer sized by available() and writes it to the .db
        // path; an IOException is only logged, and onCreate carries on.
        AssetManager assets = context.getResources().getAssets();
        File fileUnse = new File(aconfig.getDatabaseDir() + aconfig.getDbFileName() + ".db");

        try{
            //DB 파일이 이미 있으면 지운다.
            if(fileUnse.exists()){
                // Deleting first means every call replaces the file with the asset copy.
                fileUnse.delete();
            }
            //새 DB 파일을 만든다.
            fileUnse.createNewFile();
            InputStream fileIs = assets.open(aconfig.getDbFileName() + ".mp3");
            int fileSize = fileIs.available();
            byte[] mybuffer = new byte[fileSize];
            fileIs.read(mybuffer);
            fileIs.close();

            FileOutputStream fos = new FileOutputStream(fileUnse);
            fos.write(mybuffer);
            fos.close();

        }catch(IOException e){
            Log.d(TAG, "IO ERROR");
        }

    }

    public void cmdSetGetUserDeviceId(SQLiteDatabase db){
        String[] setField = aconfig.getTableField(3);
        String[] dateStr = aconfig.getCurrentDateTimeString();

        // Key layout: project number, '*', device number, '$', the first five parts of the current
        // date-time joined together, '$', phone number.
        String strUserAndroidKey = aconfig.getProjectNum() + "*" +
                aconfig.getDeviceNumber(context) + "$" +
                dateStr[0] + dateStr[1] + dateStr[2] + dateStr[3] + dateStr[4] + "$" +
                aconfig.getPhoneNumber(context);
        // The send is asynchronous, so the insert below does not wait for the server.
        cmdSendKeyUrl(strUserAndroidKey);

        // The key is quoted straight into the SQL text, and all three timestamp columns get local
        // "now".
        String strSet = "('" + strUserAndroidKey + "',datetime('now','localtime'),datetime('now','localtime'),datetime('now','localtime'))";
        // Columns 1, 5, 6 and 11 of the settings field list receive the key and the three
        // timestamps.
        String strSql = "insert into " + aconfig.getTableNames(1) + "(" +
                setField[1] + "," +
                setField[5] + "," +
                setField[6] + "," +
                setField[11] + ") values" + strSet;
        db.execSQL(strSql);

        //아침 8시에 반복 알람을 설정한다.
        aconfig.setTodayUnseAlarm("repeat", 8, 0, context);
    }

    public void cmdSendKeyUrl(final String userKey){
        userAndroidKey = userKey;
        // The request runs on Schedulers.io() and its result is handled on the main thread;
        // subscribe() keeps no Disposable, so the call cannot be cancelled.
        Single.fromCallable(new Callable<String>() {
            @Override
            public String call() throws Exception {
                // Server base from index 0 plus path from index 5.
                String strUrl = "http://" + aconfig.getServerUrl(0) + aconfig.getServerUrl(5);
                String encryptData = null; //원격 DB에 쓰기 위해서 암호화 시킨다.
                try{
                    // The key is encrypted with the configured key and IV, then escaped for the
                    // query string; if this throws, the request goes out without user_key.
                    encryptData = new EscapeUnescape().escape(new StringEncrypter(aconfig.getConKey(), aconfig.getConIV()).encrypt(userKey));
                    strUrl += "?user_key=" + encryptData;
                }catch(Exception e){
                    e.printStackTrace();
                }
                // Stays empty if the connection or read fails, which the success handler treats as
                // nothing to do.
                String strRtnVal = "";
                //서버에 키를 보내고 응답을 읽는다.
                try{
                    Log.d("#@#", strUrl);
                    URL url = new URL(strUrl);
                    HttpURLConnection huc = (HttpURLConnection) url.openConnection();
                    try{
                        BufferedInputStream bis = new BufferedInputStream(huc.getInputStream());
                        // The response is decoded as EUC-KR and its lines are joined without
                        // separators.
                        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(bis, "EUC-KR"));
                        String line = "";
                        while((line = bufferedReader.readLine()) != null){
                            strRtnVal += line;
                        }
                    }catch(IOException e){
                        e.printStackTrace();
                    }catch(Exception e){
                        e.printStackTrace();
                    }finally{
                        // Runs whether or not reading succeeded.
                        huc.disconnect();
                    }
                }catch(Exception e){
                    e.printStackTrace();
                }
                return strRtnVal;
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSuccess(new Consumer<String>() {
                    @Override
                    public void accept(String s) throws Exception {
                        try {
                            // With at least two parts, AppConfig turns the reply into statement 7
                            // and it is run on the app database. A fourth part other than "0"
                            // becomes the user's point total. If fewer than four parts arrive, the
                            // index throws and the catch below swallows it.
                            String[] strRtnVal = s.split("<>");
                            String tmpSql = "";
                            if (strRtnVal.length > 1) {
                                // Opens, uses and closes the shared handler within this one
                                // callback on the main thread.
                                SQL_DBHandler sqlDBHandler = SQL_DBHandler.open(context);
                                tmpSql = aconfig.getSql(strRtnVal, 7);
                                sqlDBHandler.cmdExecDB(tmpSql);
                                sqlDBHandler.close();
                                if (!"0".equals(strRtnVal[3])) {
                                    aconfig.setUserPoint(Integer.parseInt(strRtnVal[3]));
                                }
                            }
                        }catch(IllegalStateException e){
                            e.printStackTrace();
                        }catch(Exception e){
                            e.printStackTrace();
                        }
                    }
                })
                .doOnError(new Consumer<Throwable>() {
                    // Failures reaching the chain are dropped with no action.
                    @Override
                    public void accept(Throwable throwable) throws Exception {

                    }
                })
                .subscribe();
    }
}
