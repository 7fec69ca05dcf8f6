/*
 * Creates and versions the SQLite file that IMDownloadTaskDao uses. On first creation it runs the
 * DAO's CREATE_TABLE_SQL for the download task table.
 */
package com.torrono.imusic.kalaok.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class IMSQLiteOpenHelper  extends SQLiteOpenHelper{

    private static final String DB_NAME="iMusicACK.db";
    private static final int DB_VERSION = 1;

    public IMSQLiteOpenHelper(Context context) {
        this(context, DB_NAME, DB_VERSION);
    }

    public IMSQLiteOpenHelper(Context context, String name, int version) {
        this(context, name, null, version);
    }

    /**
     * The two shorter constructors chain to this one. They default to the fixed file name and
     * version, with a null cursor factory.
     */
    public IMSQLiteOpenHelper(Context context, String name,
                           SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        //断点续传 下载任务表
        db.execSQL(IMDownloadTaskDao.CREATE_TABLE_SQL);

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
