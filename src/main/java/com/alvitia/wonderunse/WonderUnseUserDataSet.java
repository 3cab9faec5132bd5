/*
 * Reads one stored user row by id through a short-lived database handle and returns its columns as
 * strings.
 */
package com.alvitia.wonderunse;

import android.content.Context;
import android.database.Cursor;

public class WonderUnseUserDataSet {
    Context context;
    AppConfig aconfig;

    public WonderUnseUserDataSet(Context context) {
        this.context = context;
        aconfig = AppConfig.getInstance();
    }

    // 사용자 한 명의 행을 컬럼 순서대로 돌려준다 (2 이름, 3 양력 생년월일, 11 대정수).
    public String[] setUserSajuData(int id) {
        SQL_DBHandler dbHandler = SQL_DBHandler.open(context);
        Cursor cursor = dbHandler.selectData(aconfig.getSql(new String[]{id + ""}, 5));
        // The array is sized from the result's columns even when no row matches, so an unknown id
        // returns an array of nulls rather than an empty one.
        String[] userData = new String[cursor.getColumnCount()];
        if (cursor.moveToNext()) {
            for (int i = 0; i < userData.length; i++) {
                userData[i] = cursor.getString(i);
            }
        }
        cursor.close();
        dbHandler.close();
        return userData;
    }
}
