/*
 * Plain holder for one user's saved details, with package-visible fields and no behavior.
 */
package com.alvitia.wonderunse;

// 사용자 목록의 한 사람
public class WonderUnseUser {
    int _id;
    String userName;
    String user_solar_birthdate;
    String user_lunar_birthdate;
    String user_birth_time;
    int user_solunar;
    int user_youn;
    int userMarried;
    String userSex;
}
