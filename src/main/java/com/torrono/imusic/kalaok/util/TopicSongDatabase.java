/*
 * Reads song entries grouped by topic code from an SQLite file in the app cache directory, with
 * the same cache swap as the song database. When a cache copy exists, openDatabase deletes the old
 * file and renames the copy into its place, and read_topic_song reopens first whenever that copy
 * is present. Results come back as MusicSpellBriefInfo lists, or as null when the database is
 * closed or the table is absent.
 */
package com.torrono.imusic.kalaok.util;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.torrono.imusic.kalaok.model.MusicSpellBriefInfo;

import java.io.File;
import java.util.ArrayList;

public class TopicSongDatabase {
	public static final int DB_VERSION = 1;
	public static final String DB_FILE = "tbl_topic_song.db";
	public static final String DB_CACHE_FILE = "tbl_topic_song.dat";
	
	static final String SQL_TABLE= "tbl_topic_song";
	static final String SQL_FIELD= "topic_code, media_code, media_name, singer_name";
	static final String SQL_DEFINE = "topic_code varchar, media_code varchar, media_name varchar, singer_name varchar";
	
	private Context context;
	private SQLiteDatabase database;
	
	public TopicSongDatabase(Context ct) {
		context = ct;
		openDatabase(context);
	}
	
	// 数据库是否已创建
	public boolean tableIsExists() {
		boolean bExist = false;
		if (database != null && database.isOpen()) {
			try {
				// The table name is built into the query text rather than bound; a count above 0
				// means the table exists.
				Cursor cursor = database.rawQuery("select count(*) as c from sqlite_master where type ='table' and name ='"
						+ SQL_TABLE + "' ", null);
				if (cursor.moveToNext()) {  
		            int count = cursor.getInt(0);  
		            if(count>0){  
		            	bExist = true;
		            }
		        }  
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return bExist;
	}

	public boolean isReady() {
		boolean result = false;

		if (tableIsExists()) {
			// 是否有数据可读
			String query = String.format("select count(*) from %s ", SQL_TABLE);

			Cursor cursor = database.rawQuery(query, null);
			// True only when the table holds at least one row.
			if (cursor != null && cursor.moveToFirst() && cursor.isAfterLast() != true) {
				if (cursor.getInt(0) > 0) {
					result = true;
				}
			}
		}
		return result;
	}
	
	public static String getDbFilename() {
		return String.format("%s/%s",
				HomeConstant.getCacheDir(), DB_FILE);
	}
	
	public static String getCacheFilename() {
		return String.format("%s/%s",
				HomeConstant.getCacheDir(), DB_CACHE_FILE);
	}
	
	public static boolean isCacheExists() {
		File cachefile = new File(getCacheFilename());
		if (cachefile.exists()) {
			return true;
		} else {
			return false;
		}
	}
	
	public void openDatabase(Context in_context) {
		closeDatabase();
		
		String Filename = getDbFilename();
		String CacheFilename = getCacheFilename();
		
		// 检查缓存文件是否存在
		File cachefile = new File(CacheFilename);
		// Deleting and then renaming lets the cache copy take the database file's name, and it
		// also removes the cache file, so later reads skip the reopen.
		if (cachefile.exists()) {
			// 如果存在，把文件重命名为db文件
			File dbfile = new File(Filename);
			dbfile.delete();
			cachefile.renameTo(dbfile);
		}
		 
		database = SQLiteDatabase.openOrCreateDatabase(Filename, null);
		String path = database.getPath();
		System.out.println("path : "+path);
	}
	
	public void closeDatabase() {
		if (database != null) {
			database.close();
			database = null;
		}
	}
	
	public ArrayList<MusicSpellBriefInfo> read_topic_song(String topic_code) {
		ArrayList<MusicSpellBriefInfo> song_data = null;

		if (isCacheExists()) {
			openDatabase(context);
		}

		if (database == null || database.isOpen() != true) {
			return song_data;
		}

		// 没有创建表，清空数据
		if (tableIsExists() != true) {
			return song_data;
		}
		
		// 默认搜索全部数据
		if (topic_code == null) {
			topic_code = "%";
		}
		song_data = new ArrayList<MusicSpellBriefInfo>();
		String query = String.format("select %s from %s where topic_code like ?",
				SQL_FIELD, SQL_TABLE);
		Cursor cursor  = database.rawQuery(query, new String[] { topic_code });
		
		if (cursor != null && cursor.moveToFirst()) {
			System.out.println("topic song " + topic_code + " count:" + cursor.getCount());
			do {
				// Column 0, the topic code, is not stored: m_id takes media_code, m_name takes
				// media_name and m_memo takes singer_name, and the spelling fields are not
				// assigned here.
				MusicSpellBriefInfo spell_info = new MusicSpellBriefInfo();
	   			// id
				spell_info.m_id = cursor.getString(1);
	   			// name
				spell_info.m_name = cursor.getString(2);
				
				// memo
				spell_info.m_memo = cursor.getString(3);
				// is singer
				spell_info.m_is_singer = 0;
				song_data.add(spell_info);
	   			cursor.moveToNext();
        	} while (!cursor.isAfterLast());
		}
		if (cursor != null) {
			cursor.close();
		}

		return song_data;
	}
}
