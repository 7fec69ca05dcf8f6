/*
 * Opens a singer table stored as a SQLite file in the cache directory and reads its rows as
 * MusicSpellBriefInfo objects. The constructor opens the file at once, first swapping in a .dat
 * file if one is waiting. read_music_singer checks that the open database has the t_singer table,
 * filters rows by type with LIKE, and sorts them by spelling. closeDatabase clears the opened
 * flag, which also ends a running read after the current row.
 */
package com.torrono.imusic.kalaok.util;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.torrono.imusic.kalaok.model.MusicSpellBriefInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * @describe: 歌手数据库操作
 * <p>
 */
public class SingerDatabase
{
    public static final int DB_VERSION = 1;
    /**
     * Both names are joined to the cache directory in openDatabase; the .dat file, when present,
     * replaces the .db file.
     */
    public static final String DB_FILE = "tbl_singer.db";
    public static final String DB_CACHE_FILE = "tbl_singer.dat";
    static final String SQL_TABLE_SINGER = "t_singer";
    /**
     * The column order here fixes the cursor indexes 0 to 3 used in read_music_singer.
     */
    static final String SQL_FIELD_SINGER = "singer_id, singer_name, singer_spell, type";
    static final String SQL_DEFINE_SINGER = "singer_id varchar, singer_name varchar, singer_spell varchar, type varchar";
    private SQLiteDatabase database;
    /**
     * Set by openDatabase and cleared by closeDatabase; the read loop checks it after each row.
     */
    private boolean opened = false;

    public SingerDatabase(Context context)
    {
        openDatabase(context);
    }

    /**
     * Counts sqlite_master entries of type table named t_singer; false when the database is closed
     * or the query throws.
     */
    public boolean tableIsExists()
    {
        boolean re = false;
        if (this.database != null && this.database.isOpen())
        {
            try
            {
                Cursor c = database.rawQuery("select count(*) as c from sqlite_master where type ='table' and name ='" + SQL_TABLE_SINGER + "' ", null);
                if (c.moveToNext())
                {
                    int count = c.getInt(0);
                    if (count > 0)
                    {
                        re = true;
                    }
                }
                c.close();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        return re;
    }

    /**
     * Closes any open handle first. When a .dat file is present in the cache folder, it is renamed
     * to the .db name so it is what gets opened. The old .db file is deleted before the rename.
     */
    public void openDatabase(Context context)
    {
        // Closing first means a second openDatabase call drops the previous handle instead of
        // holding two.
        this.closeDatabase();
        HashMap<String, String> tables = new HashMap<String, String>();
        tables.put(SQL_TABLE_SINGER, SQL_DEFINE_SINGER);

        String cacheDir = HomeConstant.getCacheDir();
        String filepath = String.format("%s/%s", cacheDir, DB_FILE);

        String fileDatapath = String.format("%s/%s", cacheDir, DB_CACHE_FILE);

        File dataDb = new File(fileDatapath);
        if (dataDb.exists())
        {
            File oldDb = new File(filepath);
            // Deleting the old file first frees the .db name for the rename.
            oldDb.delete();
            dataDb.renameTo(oldDb);
        }

        // openOrCreateDatabase creates an empty file when none exists, which is why reads check
        // tableIsExists first.
        this.database = SQLiteDatabase.openOrCreateDatabase(filepath, null);

        String path = this.database.getPath();
        this.opened = true;
        System.out.println("path : " + path);
    }

    public void closeDatabase()
    {
        this.opened = false;
        if (this.database != null)
        {
            this.database.close();
            this.database = null;
        }
    }


    /**
     * 读取歌手列表数据
     *
     * @param type 歌手类型，null 或 all 表示全部
     * @return 列表
     */
    public ArrayList<MusicSpellBriefInfo> read_music_singer(String type)
    {
        // Returns null when the database is closed or the table is missing, and an empty list when
        // no rows match.
        ArrayList<MusicSpellBriefInfo> list = null;
        if (this.database != null && this.database.isOpen())
        {
            if (this.tableIsExists())
            {
                // Null or "all" becomes "%", which LIKE matches against any non-null type; other
                // values are bound as they are, so "pop" matches types equal to it ignoring ASCII
                // case, and any % or _ inside the value act as wildcards.
                String typeTemp = type == null || "all".equalsIgnoreCase(type) ? "%" : type;
                list = new ArrayList<MusicSpellBriefInfo>();
                String sql = String.format("select %s from %s where type like ? order by  singer_spell asc", SQL_FIELD_SINGER, SQL_TABLE_SINGER);
                Cursor cursor = this.database.rawQuery(sql, new String[] { typeTemp });
                System.out.println("cursor count:" + cursor.getCount());
                if (cursor != null && cursor.moveToFirst())
                {
                    while (cursor.isAfterLast() == false)
                    {
                        MusicSpellBriefInfo singer = new MusicSpellBriefInfo();
                        singer.m_id = cursor.getString(0);
                        singer.m_name = cursor.getString(1);
                        singer.m_spell = cursor.getString(2);
                        // m_memo holds the type column, m_is_singer marks every row as a singer,
                        // and m_ex_spell copies the spelling.
                        singer.m_memo = cursor.getString(3);
                        singer.m_is_singer = 1;
                        singer.m_ex_spell = singer.m_spell;

                        list.add(singer);
                        cursor.moveToNext();
                        // If closeDatabase ran meanwhile, the loop stops and the list keeps the
                        // rows already read.
                        if (this.opened == false) break;
                    }
                }
                if (cursor != null)
                {
                    cursor.close();
                    cursor = null;
                }
            }
        }
        return list;
    }

}
