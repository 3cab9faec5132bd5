/*
 * Gives the app one shared handle to an existing SQLite file in the configured database directory,
 * and opens it only if that file is already there. The handle wraps insert, update, raw select, a
 * LIKE-style search and raw execution. Callers get the instance through open() and end with
 * close(), which also clears the singleton so the next open() reopens the file. Column names and
 * values come in as parallel arrays: values are bound as parameters, while table names, where
 * clauses and ordering are pasted into the SQL text.
 */
package com.alvitia.wonderunse;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;

public class SQL_DB2Handler {

    private SQLiteDatabase db2;
    /**
     * Shared instance; null until the first open() and set back to null by close().
     */
    private static SQL_DB2Handler _instance = null;

    //외부에서 open하면서 static으로 new 생성을 한다.
    public static SQL_DB2Handler open(Context context) throws SQLException{
        if(_instance == null){
            _instance = new SQL_DB2Handler(context);
        }
        return _instance;
    }

    //DB 파일이 있을 때만 연다.
    private SQL_DB2Handler(Context context){
        AppConfig aconfig = AppConfig.getInstance();
        // Path is directory + configured file name + ".db", the same file SQL_DBHelper.moveDbFile
        // copies out of assets.
        File fileCheck = new File(aconfig.getDatabaseDir() + aconfig.getDbFileName() + ".db");

        if(fileCheck.exists()){
            // Flags 0 opens the file read-write without creating it.
            db2 = SQLiteDatabase.openDatabase(fileCheck.getAbsolutePath(), null, 0);
        }

    }

    //close()
    public void close(){
        db2.close();
        // Clearing the instance lets the next open() build a fresh handler with a new connection.
        _instance = null;
    }

    //insert메소드
    public long insert(String[] field, String[] vFields, String table){
        ContentValues values = new ContentValues();
        // field and vFields are parallel: column field[i] gets vFields[i], so vFields must be at
        // least as long as field.
        for(int i=0;i<field.length;i++){
            values.put(field[i], vFields[i]);
        }

        // Returns the new row id, or -1 if SQLite rejects the row.
        return db2.insert(table, null, values);
    }
    //update메소드
    public void update(String[] field, String[] vFields, String table, String where){
        String cmd = "update " + table;
        String[] args = new String[field.length];
        // For field {a,b} this builds "update T set a=?  , b=?  where <where>", with args bound in
        // the same order.
        for(int i=0;i<field.length;i++){
            if(i>0){
                cmd += " , " + field[i] + "=? ";
            }else{
                cmd += " set " + field[i] + "=? ";
            }
            args[i] = String.valueOf(vFields[i]);
        }
        cmd += " where " + where;
        db2.execSQL(cmd, args);
    }
    //select메소드
    public Cursor selectData(String cmd){
        return db2.rawQuery(cmd, null);
    }
    //all select
    public Cursor selectAll(String dbNm, String cmd){
        cmd = "select * from " + dbNm + " " + cmd;
        return db2.rawQuery(cmd, null);
    }

    // query
    public void cmdExecDB(String cmd){
        db2.execSQL(cmd);
    }

    //like를 사용하는 SELECT검색메소드
    public Cursor selectSearchFld(String[] field, String[] vFields, String keyValue, String keyType, String orderby, String tbName){
        String cmd = "select * from " + tbName + " where ";
        //쿼리문은 select * from 테이블 where 조건1 like ? and,or 조건2 like ? ... order by 조건필드(asc,desc)
        for(int i=0;i<field.length;i++){
            if(i>0){
                cmd += keyValue;
            }
            cmd += field[i] + " " + keyType + " ? ";
        }
        cmd += orderby;

        // vFields binds one value per ? in field order, so LIKE wildcards have to be inside the
        // values already.
        return db2.rawQuery(cmd, vFields);
    }
}
