/*
 * Stores and reads resumable download tasks for works in a single SQLite table whose schema this
 * class also supplies to IMSQLiteOpenHelper. One shared instance, created through getInstance with
 * the application context, opens a writable database once and keeps it for every later call until
 * closeDao. Rows go in through insert. Progress and status change through update, matched on
 * worksid. All reads pass through execQuerySQL, which turns rows into IMDownloadTask objects by
 * column name. Deletes also match on worksid.
 */
package com.torrono.imusic.kalaok.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;
import android.util.Log;

import com.torrono.imusic.kalaok.model.IMDownloadTask;

import java.util.ArrayList;
import java.util.List;

public class IMDownloadTaskDao {

    /**
     * Shared instance. closeDao sets it back to null, so the next getInstance builds a fresh DAO
     * and reopens the database.
     */
    private static IMDownloadTaskDao mInstance;

    private IMSQLiteOpenHelper mIMSQLiteOpenHelper;

    private SQLiteDatabase mSQLiteDatabase;

    private String TAG = "IMDownloadTaskDao";

    public static final String TABLE_NAME="downloadtask";

    /**
     * worksid has no unique constraint, so several rows can share one works id. The column is
     * spelled totlesize, and TOTALSIZE below must match that spelling.
     */
    public static final String CREATE_TABLE_SQL = "create table if not exists "+TABLE_NAME+"(_id INTEGER DEFAULT '1' NOT NULL PRIMARY KEY AUTOINCREMENT,"+
            "worksid TEXT,"+
            "worksname TEXT,"+
            "worksmediaurl TEXT,"+
            "workssavepath TEXT,"+
            "worksusernickname TEXT,"+
            "totlesize INTEGER,"+
            "currentposition INTEGER,"+
            "status INTEGER)";


    //第0列  id
    private static final String ID="_id";
    //第1列  作品id
    private static final String WORKSID="worksid";
    //第2列  作品名
    private static final String WORKSNAME="worksname";
    //第3列  作品媒体地址
    private static final String WORKSMEDIAURL="worksmediaurl";
    //第4列  作品保存地址
    private static final String WORKSSAVEPATH="workssavepath";
    //第5列  作品创建者昵称
    private static final String WORKSUSERNICKNAME="worksusernickname";
    //第6列  总大小
    private static final String TOTALSIZE="totlesize";
    //第7列  当前位置大小
    private static final String CURRENTPOSITION="currentposition";
    //第8列  任务状态
    private static final String STATUS="status";


    private IMDownloadTaskDao(Context context) {
        mIMSQLiteOpenHelper=new IMSQLiteOpenHelper(context);
        // The database is opened once here and reused by every method until closeDao closes it.
        mSQLiteDatabase=mIMSQLiteOpenHelper.getWritableDatabase();
    }

    /**
     * Returns null for a null context. It also returns null when no instance exists yet and
     * getApplicationContext() is null. Holding only the application context keeps the shared DAO
     * from pinning a shorter-lived context such as an Activity.
     */
    public static IMDownloadTaskDao getInstance(Context context) {
        if(context == null) {
            return null;
        }
        if(mInstance == null && context.getApplicationContext() != null) {
            context=context.getApplicationContext();
            mInstance=new IMDownloadTaskDao(context);
        }

        return mInstance;
    }

    /**
     * Columns are looked up by name, so a select * works in any column order. The result is never
     * null: it is empty when nothing matches. If reading fails partway, the error is printed and
     * the rows read so far are returned. The cursor is closed in every case.
     */
    private List<IMDownloadTask> execQuerySQL(String sql, String[] selectionArgs) {

        List<IMDownloadTask> mTaskList=new ArrayList<IMDownloadTask>();
        Cursor cursor = null;
        try {
            cursor = mSQLiteDatabase.rawQuery(sql, selectionArgs);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    IMDownloadTask mDownloadTask=new IMDownloadTask();
                    mDownloadTask.mWorksId=cursor.getString(cursor.getColumnIndexOrThrow(WORKSID));
                    mDownloadTask.mWorksName=cursor.getString(cursor.getColumnIndexOrThrow(WORKSNAME));
                    mDownloadTask.mWorksMeidaUrl=cursor.getString(cursor.getColumnIndexOrThrow(WORKSMEDIAURL));
                    mDownloadTask.mWorksSavePath=cursor.getString(cursor.getColumnIndexOrThrow(WORKSSAVEPATH));
                    mDownloadTask.mWorksUserNickName=cursor.getString(cursor.getColumnIndexOrThrow(WORKSUSERNICKNAME));
                    mDownloadTask.mTotal = cursor.getLong(cursor.getColumnIndexOrThrow(TOTALSIZE));
                    mDownloadTask.mCurrent = cursor.getLong(cursor.getColumnIndexOrThrow(CURRENTPOSITION));
                    mDownloadTask.mStatus=cursor.getInt(cursor.getColumnIndexOrThrow(STATUS));
                    mTaskList.add(mDownloadTask);
                } while (cursor.moveToNext());
            }
        } catch (SQLiteException e) {
            e.printStackTrace();
        } catch(Exception e){
            e.printStackTrace();
        } finally {
            if(cursor != null) {
                cursor.close();
            }
        }

        return mTaskList;
    }

    /*
     *
     * 插入数据
     *
     * */
    public long insert(IMDownloadTask mDownloadTask) {
        printLog("insert");
        long index = -1;
        ContentValues values=new ContentValues();
        values.put(WORKSID, mDownloadTask.mWorksId);
        values.put(WORKSNAME, mDownloadTask.mWorksName);
        values.put(WORKSMEDIAURL, mDownloadTask.mWorksMeidaUrl);
        values.put(WORKSSAVEPATH, mDownloadTask.mWorksSavePath);
        values.put(WORKSUSERNICKNAME, mDownloadTask.mWorksUserNickName);
        values.put(TOTALSIZE, mDownloadTask.mTotal);
        values.put(CURRENTPOSITION, mDownloadTask.mCurrent);
        values.put(STATUS, mDownloadTask.mStatus);

        try {
            index = mSQLiteDatabase.insertOrThrow(TABLE_NAME,null,values);
        } catch (SQLiteException e) {
            e.printStackTrace();
        } catch(Exception e){
            e.printStackTrace();
        }
        return index;
    }

    /*
     *
     * 通过作品id查询
     *
     * */
    public IMDownloadTask queryByWorksid(String worksid) {
        String sql="select * from "+TABLE_NAME+" where "+WORKSID+" = ?";
        printLog(sql);
        List<IMDownloadTask> mTaskList=execQuerySQL(sql, new String[]{worksid});
        if(mTaskList==null || mTaskList.size()<=0) {
            return null;
        }
        return mTaskList.get(0);
    }

    /*
     *
     * 查询正在下载任务
     *
     * */
    public List<IMDownloadTask> queryDownloadingTasks() {
        String sql="select * from "+TABLE_NAME+" where "+STATUS+" = 1 or "+STATUS+" = 2 or "+STATUS+" = 4";
        printLog(sql);
        return execQuerySQL(sql, null);
    }

    /*
     *
     * 查询下载完成任务
     *
     * */
    public List<IMDownloadTask> queryDownloadedTasks() {
        String sql="select * from "+TABLE_NAME+" where "+STATUS+" = 3";
        printLog(sql);
        return execQuerySQL(sql, null);
    }

    /*
     *
     * 状态查询
     *
     * */
    public List<IMDownloadTask> queryByStatus(int status) {
        // The int is written straight into the SQL text. No bind argument is used because the
        // value can only be a number.
        String sql="select * from "+TABLE_NAME+" where "+STATUS+" = "+status;
        printLog(sql);
        return execQuerySQL(sql, null);
    }

    /*
     *
     * 更新数据
     *
     * */
    public void update(IMDownloadTask mDownloadTask) {
        String sql="update "+TABLE_NAME+" set "
                +STATUS+" = "+mDownloadTask.mStatus+" , "+TOTALSIZE+" = "+mDownloadTask.mTotal+" , "
                +CURRENTPOSITION+" = "+mDownloadTask.mCurrent
                +" where "+WORKSID+" = ?";
        printLog(sql);
        mSQLiteDatabase.execSQL(sql, new Object[]{mDownloadTask.mWorksId});
    }

    /*
     *
     * 删除数据  根据worksId
     */
    public void deleteByWorksId(IMDownloadTask mDownloadTask) {
        String sql="delete from "+TABLE_NAME+" where "+WORKSID+" = ?";
        printLog(sql);
        mSQLiteDatabase.execSQL(sql, new Object[]{mDownloadTask.mWorksId});
    }

    public void deleteByWorksId(String worksId) {
        // A null or empty id returns without touching the table.
        if (TextUtils.isEmpty(worksId))
            return;
        String sql="delete from "+TABLE_NAME+" where "+WORKSID+" = ?";
        printLog(sql);
        mSQLiteDatabase.execSQL(sql, new Object[]{worksId});
    }


    /**
     * Closes the database and then the helper, and clears the shared instance. After this, any DAO
     * reference still held by a caller has a null database. Callers should fetch a new one through
     * getInstance.
     */
    public void closeDao() {
        if(mSQLiteDatabase!=null && mSQLiteDatabase.isOpen()) {
            mSQLiteDatabase.close();
            mSQLiteDatabase=null;
        }
        if(mIMSQLiteOpenHelper!=null) {
            mIMSQLiteOpenHelper.close();
            mIMSQLiteOpenHelper=null;
        }
        mInstance=null;
    }

    private void printLog(String message) {
        Log.d(TAG,"------SQL------"+message);
    }


}
