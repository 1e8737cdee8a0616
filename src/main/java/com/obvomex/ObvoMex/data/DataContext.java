package com.obvomex.ObvoMex.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's local store (SQLite): what it keeps between runs besides preferences.
 */
public class DataContext extends SQLiteOpenHelper {
    private static final String DB_NAME = "obvomex.db";
    private static final int DB_VERSION = 1;

    public DataContext(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE ad_card (id TEXT PRIMARY KEY, liked INTEGER NOT NULL DEFAULT 0,"
                + " like_count INTEGER NOT NULL DEFAULT 0, comment_count INTEGER NOT NULL DEFAULT 0)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS ad_card");
        onCreate(db);
    }

    /**
     * Forgets the like and comment counts kept for ad cards.
     */
    public void clearAllSavedAds() {
        getWritableDatabase().delete("ad_card", null, null);
    }
}
