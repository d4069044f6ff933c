/*
 * Keeps the logged-in phone and uid in a private SQLite table. The constructor opens user.db and
 * creates the table, so an instance is ready for insert, deleteAll and query straight away.
 * getPhone and getUid each run a fresh query rather than caching a result.
 */
package com.bratenia.sqlite;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bratenia.bean.CommentBean;

public class UserDaoImpl {
    private SQLiteDatabase db;

    public UserDaoImpl(Context context) {
        db = context.openOrCreateDatabase("user.db", Context.MODE_PRIVATE, null);
        db.execSQL("create table if not exists user(phone text, uid text)");
    }

    public void insert(CommentBean bean) {
        // Values are bound as parameters. Nothing stops a second insert, so rows can pile up, and
        // query then reads whichever row the cursor returns first.
        db.execSQL("insert into user(phone, uid) values(?, ?)", new Object[]{bean.phone, bean.uid});
    }

    public void deleteAll() {
        db.execSQL("delete from user");
    }

    public CommentBean query() {
        Cursor cursor = db.rawQuery("select phone, uid from user", null);
        CommentBean bean = null;
        // An empty table leaves bean null, and getPhone and getUid pass that on as null.
        if (cursor.moveToFirst()) {
            bean = new CommentBean();
            bean.phone = cursor.getString(0);
            bean.uid = cursor.getString(1);
        }
        cursor.close();
        return bean;
    }

    public String getPhone() {
        CommentBean bean = query();
        return bean == null ? null : bean.phone;
    }

    public String getUid() {
        CommentBean bean = query();
        return bean == null ? null : bean.uid;
    }
}
