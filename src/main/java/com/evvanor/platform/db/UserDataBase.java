/*
 * Keeps one row per user session in a local SQLite table keyed by uid. getInstance creates a
 * single helper bound to the application context. onCreate builds the table the first time the
 * database file is created. update writes a Session with insert-or-replace, so saving the same uid
 * again overwrites the earlier row instead of adding a second one. getInstance is synchronized on
 * the class and update on the instance, so concurrent callers never create two helpers or run two
 * updates at once.
 */
package com.evvanor.platform.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.evvanor.platform.entry.Session;

/**
 * 用户数据库, 保存每个登录过的用户的会话信息 (以 uid 为主键)
 */
public class UserDataBase extends SQLiteOpenHelper {

    private static final String DB_NAME = "dalvotor_user.db";
    /**
     * Schema changes reach existing installs only through onUpgrade, which runs when this number
     * is raised and currently does nothing.
     */
    private static final int DB_VERSION = 1;
    private static final String TABLE_SESSION = "session";

    private static UserDataBase instance;

    private UserDataBase(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    public static synchronized UserDataBase getInstance(Context context) {
        if (instance == null) {
            // Only the application context is kept, so the Activity or other context passed in is
            // not held for the life of this instance.
            instance = new UserDataBase(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Column names here must match the keys put in update; a value under an unknown column
        // makes the insert fail.
        db.execSQL("CREATE TABLE " + TABLE_SESSION + " ("
                + "uid INTEGER PRIMARY KEY, "
                + "user_name TEXT, "
                + "password TEXT, "
                + "mobile TEXT, "
                + "email TEXT, "
                + "sign TEXT, "
                + "timestamp TEXT, "
                + "charge_limit INTEGER, "
                + "real_name_status INTEGER, "
                + "login_real_name_cfg INTEGER, "
                + "charge_limit_view_cfg INTEGER, "
                + "gm_url TEXT, "
                + "age INTEGER, "
                + "real_pi TEXT, "
                + "auto_login INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * 保存会话, 同一 uid 的旧记录被替换
     */
    public synchronized void update(Session session) {
        ContentValues values = new ContentValues();
        // sessionId becomes the uid primary key, and that key is the value CONFLICT_REPLACE
        // matches on.
        values.put("uid", session.sessionId);
        values.put("user_name", session.userName);
        values.put("password", session.password);
        values.put("mobile", session.mobile);
        values.put("email", session.email);
        values.put("sign", session.sign);
        values.put("timestamp", session.timestamp);
        values.put("charge_limit", session.chargeLimit);
        values.put("real_name_status", session.realNameStatus);
        values.put("login_real_name_cfg", session.loginRealNameCfg);
        values.put("charge_limit_view_cfg", session.chargeLimitViewCfg);
        values.put("gm_url", session.gmUrl);
        values.put("age", session.age);
        values.put("real_pi", session.real_pi);
        values.put("auto_login", session.autoLogin);
        // On a uid clash the old row is deleted and the new one inserted, so every column is
        // rewritten from the Session, including fields that are null.
        getWritableDatabase().insertWithOnConflict(TABLE_SESSION, null, values,
                SQLiteDatabase.CONFLICT_REPLACE);
    }
}
