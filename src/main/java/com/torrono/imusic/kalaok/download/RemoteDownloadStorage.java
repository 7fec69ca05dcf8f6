/*
 * Persists download pieces in the SQLite table tbl_down_file of down_file.db, one row per piece
 * with range_from, range_to and done columns, tied to a remote URL and a local file. Rows are read
 * and replaced per remote and local pair, their done values are updated by id singly or in one
 * transaction, and all rows of a remote URL can be deleted at once. The read and write methods
 * return quietly once closeDatabase has cleared the helper. openDatabase closes any earlier helper
 * first, and string values go into the SQL with their single quotes doubled.
 */
package com.torrono.imusic.kalaok.download;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.torrono.imusic.kalaok.util.DatabaseHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class RemoteDownloadStorage {
    protected static final String SQL_TABLE_DOWN_FILE_LIST = "tbl_down_file";
    protected static final String SQL_FIELD_DOWN_FILE_LIST = "id, remote_url, local_url, range_from, range_to, done";
    /**
     * Column types for the table, in the same order as SQL_FIELD_DOWN_FILE_LIST and the cursor
     * indexes 0 to 5 read in getDownloadList.
     */
    protected static final String SQL_DEFINE_DOWN_FILE_LIST = "id int, remote_url varchar, local_url varchar, range_from int, range_to int, done int";

    public static final String DB_FILE = "down_file.db";
    public static final int DB_VERSION = 1;

    private DatabaseHelper dbHelper;

    public RemoteDownloadStorage(Context context) {
        this.openDatabase(context);
    }

    /**
     * 转义SQL字符串字面量中的单引号
     */
    private static String escapeSql(String value) {
        // Doubles single quotes so a value stays one SQL literal, e.g. it's becomes it''s. A null
        // stays null, and String.format then writes it as the text null.
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * 打开数据库
     */
    public void openDatabase(Context context) {
        // Closing first means reopening never leaves an earlier helper open.
        this.closeDatabase();
        HashMap<String, String> table_defines = new HashMap<String, String>();
        table_defines.put(SQL_TABLE_DOWN_FILE_LIST, SQL_DEFINE_DOWN_FILE_LIST);
        this.dbHelper = new DatabaseHelper(context, DB_FILE, DB_VERSION, table_defines);
    }

    /**
     * 关闭数据库
     */
    public void closeDatabase() {
        if (this.dbHelper != null) {
            this.dbHelper.close();
            this.dbHelper = null;
        }
    }

    /**
     * 获取下载列表
     */
    public ArrayList<RemoteDownloadStorageUnit> getDownloadList(String remote_url, String local_url) {
        if (this.dbHelper == null) return null;
        ArrayList<RemoteDownloadStorageUnit> list = new ArrayList<RemoteDownloadStorageUnit>();

        // Both URLs must match exactly. An empty list, not null, means no saved pieces for the
        // pair.
        String sql = String.format("select %s from %s where remote_url = '%s' and local_url='%s' ", SQL_FIELD_DOWN_FILE_LIST, SQL_TABLE_DOWN_FILE_LIST, escapeSql(remote_url), escapeSql(local_url));
        Cursor cursor = this.dbHelper.querySQL(sql);
        if (cursor != null && cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                RemoteDownloadStorageUnit unit = new RemoteDownloadStorageUnit();
                unit.m_id = cursor.getLong(0);
                unit.m_remote_url = cursor.getString(1);
                unit.m_local_url = cursor.getString(2);
                unit.m_range_from = cursor.getLong(3);
                unit.m_range_to = cursor.getLong(4);
                unit.m_done = cursor.getLong(5);
                list.add(unit);
                cursor.moveToNext();
            }
        }
        if (cursor != null) cursor.close();

        return list;
    }

    /**
     * 更新下载状态
     */
    public void updateDownloadStatus(long id, long done) {
        if (this.dbHelper == null) return;
        String sql = String.format("update %s set done = %d where id=%d", SQL_TABLE_DOWN_FILE_LIST, done, id);
        this.dbHelper.executeSQL(sql);
    }

    /**
     * 更新下载状态
     */
    public void updateDownloadStatus(Map<Long, Long> map) {
        if (this.dbHelper == null || map == null || map.size() == 0) return;
        // All updates commit together. On any failure, endTransaction rolls them back and the
        // exception is rethrown to the caller.
        SQLiteDatabase db = this.dbHelper.getWritableDatabase();

        try {
            db.beginTransaction();
            for (Long key : map.keySet()) {
                String sql = String.format("update %s set done = %d where id=%d", SQL_TABLE_DOWN_FILE_LIST, map.get(key).longValue(), key);
                db.execSQL(sql);
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        } finally {
            db.endTransaction();
        }
    }

    /**
     * 删除下载任务
     */
    public void deleteDownload(String remote_url) {
        if (this.dbHelper == null) return;
        // Removes the rows for every local file saved from this URL.
        String sql = String.format("delete from %s where remote_url='%s'", SQL_TABLE_DOWN_FILE_LIST, escapeSql(remote_url));
        this.dbHelper.executeSQL(sql);
    }

    /**
     * 插入下载任务
     */
    public void insertDownload(String remote_url, String local_url, ArrayList<RemoteDownloadStorageUnit> list) {
        if (this.dbHelper == null || list == null) return;
        SQLiteDatabase db = this.dbHelper.getWritableDatabase();

        try {
            db.beginTransaction();
            // The old rows of the pair are deleted inside the transaction so the list replaces
            // them. An exception is swallowed, but because setTransactionSuccessful is then
            // skipped, endTransaction rolls back both the delete and the inserts.
            String sql = String.format("delete from %s where remote_url='%s' and local_url='%s'", SQL_TABLE_DOWN_FILE_LIST, escapeSql(remote_url), escapeSql(local_url));
            db.execSQL(sql);
            for (RemoteDownloadStorageUnit unit : list) {
                sql = String.format("insert into %s(%s) values(%d, '%s', '%s', %d, %d, %d)", SQL_TABLE_DOWN_FILE_LIST, SQL_FIELD_DOWN_FILE_LIST, unit.m_id, escapeSql(unit.m_remote_url), escapeSql(unit.m_local_url), unit.m_range_from, unit.m_range_to, unit.m_done);
                db.execSQL(sql);
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {

        } finally {
            db.endTransaction();
        }
    }
}
