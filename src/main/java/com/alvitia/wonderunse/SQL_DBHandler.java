/*
 * Singleton wrapper over the app's own writable database, which SQL_DBHelper creates and upgrades.
 * It offers the same insert, update, select, search and raw-execute helpers as SQL_DB2Handler.
 * Getting the instance through open() builds the helper, so the first open on a device runs
 * onCreate: asset copy, table creation and key registration. close() closes the helper and clears
 * the singleton; SQL_DBHelper's server callback opens and closes it around a single statement.
 */
package com.alvitia.wonderunse;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

public class SQL_DBHandler {

    private SQL_DBHelper helper;
    private SQLiteDatabase db;
    /**
     * Shared instance; close() resets it so the next open() creates a new helper.
     */
    private static SQL_DBHandler _instance = null;

    //외부에서 open하면서 static으로 new 생성을 한다.
    public static SQL_DBHandler open(Context context) throws SQLException{
        if(_instance == null){
            _instance = new SQL_DBHandler(context);
        }
        return _instance;
    }

    private SQL_DBHandler(Context context){
        AppConfig aconfig = AppConfig.getInstance();
        // Version 1 is passed; raising this number makes SQLiteOpenHelper call onUpgrade on an
        // existing database.
        helper = new SQL_DBHelper(context, aconfig.getAppDbName(), 1);
        // getWritableDatabase creates or upgrades the database, so onCreate or onUpgrade runs
        // inside this constructor.
        db = helper.getWritableDatabase();
    }

    //close()
    public void close(){
        // Closing the helper also closes db, which stays unusable until a new open().
        helper.close();
        _instance = null;
    }

    //insert메소드
    public long insert(String[] field, String[] vFields, String table){
        ContentValues values = new ContentValues();
        for(int i=0;i<field.length;i++){
            // Parallel arrays: column field[i] receives vFields[i].
            values.put(field[i], vFields[i]);
        }

        return db.insert(table, null, values);
    }
    //update메소드
    public void update(String[] field, String[] vFields, String table, String where){
        String cmd = "update " + table;
        String[] args = new String[field.length];
        // For field {a,b} the statement reads "update T set a=?  , b=?  where <where>", and args
        // follow the same order.
        for(int i=0;i<field.length;i++){
            if(i>0){
                cmd += " , " + field[i] + "=? ";
            }else{
                cmd += " set " + field[i] + "=? ";
            }
            args[i] = String.valueOf(vFields[i]);
        }
        cmd += " where " + where;
        db.execSQL(cmd, args);
    }
    //select메소드
    public Cursor selectData(String cmd){
        return db.rawQuery(cmd, null);
    }
    //all select
    public Cursor selectAll(String dbNm, String cmd){
        cmd = "select * from " + dbNm + " " + cmd;
        return db.rawQuery(cmd, null);
    }

    // query
    public void cmdExecDB(String cmd){
        db.execSQL(cmd);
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
        // orderby is appended straight after the last " ? " and must include its own "order by"
        // clause, or be empty.
        cmd += orderby;

        // One bound value per condition, in field order.
        return db.rawQuery(cmd, vFields);
    }

}
