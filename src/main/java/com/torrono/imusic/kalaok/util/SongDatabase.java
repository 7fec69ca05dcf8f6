/*
 * Reads a song table from an SQLite file in the app cache directory. When a cache copy of the data
 * exists, openDatabase swaps it in, and that happens in the constructor and again before each read
 * while the copy is present. tableIsExists and isReady check that the table exists and holds rows.
 * The two read methods turn matching rows into MusicSpellBriefInfo lists, or return null when the
 * database is closed or the table is missing.
 */
package com.torrono.imusic.kalaok.util;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.torrono.imusic.kalaok.model.MusicSpellBriefInfo;

import java.io.File;
import java.util.ArrayList;

public class SongDatabase {
	public static final int DB_VERSION = 1;
	public static final String DB_FILE = "tbl_song.db";
	public static final String DB_CACHE_FILE = "tbl_song.dat";
	
	static final String SQL_TABLE_SONG= "tbl_song";
	/**
	 * Column order here fixes the cursor indexes used by both read methods: 0 media_code, 1
	 * song_name, 2 song_spell, 3 player, 4 player_spell.
	 */
	static final String SQL_FIELD_SONG= "media_code, song_name, song_spell, player, player_spell";
	
	private Context context;
	private SQLiteDatabase database;
	
	public SongDatabase(Context ct) {
		context = ct;
		openDatabase(context);
	}
	
	// 数据库是否已创建
	public boolean tableIsExists() {
		boolean bExist = false;
		if (database != null && database.isOpen()) {
			try {
				// Counts sqlite_master entries of type table named tbl_song, so the count is 1
				// when the table exists and 0 otherwise; a query error leaves the answer false.
				Cursor cursor = database.rawQuery("select count(*) as c from sqlite_master where type ='table' and name ='tbl_song' ",
						null);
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
	
	// 数据库是否准备好了
	public boolean isReady()
	{
		boolean isReady = false;
		if (tableIsExists()) {
			// 是否有数据可读
			String query = String.format("select count(*) from %s ", SQL_TABLE_SONG);
			Cursor cursor = database.rawQuery(query, null);
			// Only a positive row count makes the database ready, so an existing but empty table
			// reports false.
			if (cursor != null && cursor.moveToFirst() && cursor.isAfterLast() != true) {
				if (cursor.getInt(0) > 0) {
					isReady = true;
				}
			}
		}
		return isReady;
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
		// Closing first keeps one open handle per instance, since the read methods call this
		// again.
		closeDatabase();
		
		String Filename = getDbFilename();
		String CacheFilename = getCacheFilename();
		
		// 检查缓存文件是否存在
		File cachefile = new File(CacheFilename);
		// The old file is deleted before the rename so the cache copy can take its name; once
		// renamed, isCacheExists turns false and the readers stop reopening.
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
	
	// 读取歌星/歌曲缩写
	public ArrayList<MusicSpellBriefInfo> read_music_song(String filter)
	{
		ArrayList<MusicSpellBriefInfo> song_data = null;
		
		// A cache file means new data arrived, so the database is reopened to swap it in before
		// querying.
		if (isCacheExists()) {
			openDatabase(context);
		}
		
		if (database != null && database.isOpen()) {
			// 没有创建表，清空数据
			if (tableIsExists() != true) {
				return song_data;
			}
			
			// 对数据库输入比对参数加%处理，模糊比较
			StringBuilder szFilter = new StringBuilder();
			szFilter.append('%');
			if (filter != null && filter.length() > 0) {
				for (int i = 0; i < filter.length(); i++) {
					char text = filter.charAt(i);
					szFilter.append(text);
					szFilter.append('%');
				}
			}
			
			song_data = new ArrayList<MusicSpellBriefInfo>();
			String query = String.format("select %s from %s where song_name like ?  or player  like ? or song_spell like ? or player_spell like ?", 
	    			SQL_FIELD_SONG, SQL_TABLE_SONG);
			// 比对参数以绑定参数传入
			String pattern = szFilter.toString();
			// The same pattern is bound to all four placeholders, so a row matches when its song
			// name, player or either spelling column matches.
			Cursor cursor  = database.rawQuery(query, new String[] { pattern, pattern, pattern, pattern });
			System.out.println("tbl_singer row is " + cursor.getCount());
			if (cursor != null && cursor.moveToFirst()) {
				do {
					// Fields follow the SQL_FIELD_SONG order, so memo carries the player and
					// ex_spell the player spelling.
					MusicSpellBriefInfo spell_info = new MusicSpellBriefInfo();
		   			// id
					spell_info.m_id = cursor.getString(0);
		   			// name
					spell_info.m_name = cursor.getString(1);
		   			// spell
					spell_info.m_spell = cursor.getString(2);
		   			// memo
					spell_info.m_memo = cursor.getString(3);
					// is singer
					spell_info.m_is_singer = 0;
					// ex_spell info
					spell_info.m_ex_spell = cursor.getString(4);
					
					song_data.add(spell_info);
		   			cursor.moveToNext();
	        	} while (!cursor.isAfterLast());
			}
			if (cursor != null) {
				cursor.close();
			}
		}
		
		return song_data;
	}
	
	// 读取歌曲
	public ArrayList<MusicSpellBriefInfo> read_music_song_by_singer(String filter)
	{
		ArrayList<MusicSpellBriefInfo> song_data = null;
		
		if (isCacheExists()) {
			openDatabase(context);
		}
		
		// Returns null, not an empty list, when there is nothing to query, so callers must check
		// for null.
		if (database == null || database.isOpen() != true) {
			return song_data;
		}
		
		// 没有创建表，清空数据
		if (tableIsExists() != true) {
			return song_data;
		}
		
		song_data = new ArrayList<MusicSpellBriefInfo>();
		String query = String.format("select %s from %s where player = ? ", 
    			SQL_FIELD_SONG, SQL_TABLE_SONG);
		// This is an exact match on player, unlike the wildcard search above; String.valueOf turns
		// a null filter into the text "null".
		Cursor cursor  = database.rawQuery(query, new String[] { String.valueOf(filter) });
		if (cursor != null && cursor.moveToFirst()) {
			System.out.println("tbl_singer row is " + cursor.getCount());
			do {
				MusicSpellBriefInfo spell_info = new MusicSpellBriefInfo();
	   			// id
				spell_info.m_id = cursor.getString(0);
	   			// name
				spell_info.m_name = cursor.getString(1);
	   			// spell
				spell_info.m_spell = cursor.getString(2);
	   			// memo
				spell_info.m_memo = cursor.getString(3);
				// is singer
				spell_info.m_is_singer = 0;
				// ex_spell info
				spell_info.m_ex_spell = cursor.getString(4);
				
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
