/*
 * Stores per-song download records in one SQLite table through DatabaseHelper, and builds every
 * statement as a formatted SQL string. Call openDatabase first, either directly or through the
 * Context constructor. While the helper is null, every read returns null and every write is
 * skipped. Rows are matched by media_code, text values pass through escape, and reads map the ten
 * columns, in SQL_FIELD_DOWNLOAD_LIST order, onto LocalSongInfo fields. A batch of status updates
 * runs inside one transaction on the writable database.
 */
package com.torrono.imusic.kalaok.download;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.torrono.imusic.kalaok.util.DatabaseHelper;

import java.util.ArrayList;
import java.util.HashMap;

public class RemoteDownloadDatabase {
	public static final String DB_FILE = "remote_download.db";
	/**
	 * Passed to DatabaseHelper together with DB_FILE and the table map on every openDatabase call.
	 */
	public static final int DB_VERSION = 3;
	
	// 数据库表
	protected static final String SQL_TABLE_DOWNLOAD_LIST = "tbl_download_list";
	
	/**
	 * Null until openDatabase runs and again after closeDatabase; each public method checks it
	 * before touching the database.
	 */
	private DatabaseHelper databaseHelper = null;
	
	// 创建数据库表SQL语句段 
	protected static final String SQL_DEFINE_DOWNLOAD_LIST = "media_code varchar, song_name varchar, singer_name varchar, single_filename varchar, ksc_filename varchar, single_remote_url varchar, ksc_remote_url varchar, down_size int, total_size int, status int";
	
	/**
	 * This column order fixes the cursor indexes 0 to 9 read in getDownloadList and
	 * queryLocalSongInfo, and the value order in insertDownload, so reordering it means changing
	 * all three.
	 */
	protected static final String SQL_FIELD_DOWNLOAD_LIST = "media_code, song_name, singer_name, single_filename, ksc_filename, single_remote_url, ksc_remote_url, down_size, total_size, status";
	
	/**
	 * Leaves the helper null, so every operation does nothing until openDatabase is called.
	 */
	public RemoteDownloadDatabase() {
		
	}
	
	public RemoteDownloadDatabase(Context context) {
		openDatabase(context);
	}
	
	public void openDatabase(Context context) {
		// Closes any earlier helper first, so calling openDatabase twice does not leave the
		// previous one open.
		closeDatabase();
		// Maps the table name to its column definition; DatabaseHelper receives the map.
		HashMap<String, String> tables = new HashMap<String, String>();
		tables.put(SQL_TABLE_DOWNLOAD_LIST, SQL_DEFINE_DOWNLOAD_LIST);
		databaseHelper = new DatabaseHelper(context, DB_FILE, DB_VERSION, tables);
	}
	
	public void closeDatabase() {
		if (databaseHelper != null) {
			databaseHelper.close();
			databaseHelper = null;
		}
	}
	
	// 转义SQL字符串中的单引号
	private static String escape(String value) {
		// Doubles quotes so a value cannot end the '%s' literal early, for example "Rock 'n' Roll"
		// becomes "Rock ''n'' Roll". Null stays null, and String.format then writes the text null
		// inside the quotes.
		return value == null ? null : value.replace("'", "''");
	}
	
	public ArrayList<LocalSongInfo> getDownloadList() {
		ArrayList<LocalSongInfo> list = null;
		// Returns null when the database is not open, as opposed to an empty list when the table
		// has no rows.
		if (databaseHelper == null) return list;
		list = new ArrayList<LocalSongInfo>();
		String sql = String.format("select %s from %s", SQL_FIELD_DOWNLOAD_LIST,
				SQL_TABLE_DOWNLOAD_LIST);
		Cursor c = databaseHelper.querySQL(sql);
		// moveToFirst is false on an empty result, so the list stays empty.
		if (c != null && c.moveToFirst()) {
			while(!c.isAfterLast()) {
				LocalSongInfo songInfo = new LocalSongInfo();
				songInfo.m_media_code = c.getString(0);
				songInfo.m_song_name = c.getString(1);
				songInfo.m_singer_name = c.getString(2);
				songInfo.m_single_filename = c.getString(3);
				songInfo.m_ksc_filename = c.getString(4);
				songInfo.m_single_remote_url = c.getString(5);
				songInfo.m_ksc_remote_url = c.getString(6);
				songInfo.m_down_size = c.getInt(7);
				songInfo.m_total_size = c.getInt(8);
				songInfo.m_status = c.getInt(9);
				list.add(songInfo);
				c.moveToNext();
			}
		}
		// The cursor is closed whether or not any rows were read.
		if (c != null) c.close();
		return list;
	}
	
	public void updateDownloadStatus(String media_code, int down_size, int total_size, int status) {
		if (databaseHelper == null) return;
		// Updates every row with this media_code; if none matches, nothing changes and no row is
		// inserted.
		String sql = String.format("update %s set status = %d, down_size=%d, total_size=%d where media_code='%s'", 
				SQL_TABLE_DOWNLOAD_LIST, status, down_size, total_size, escape(media_code));
		databaseHelper.executeSQL(sql);
	}
	
	public void updateDownloadStatus(ArrayList<LocalSongInfo> list) {
		// A null or empty list returns before a transaction is opened.
		if (databaseHelper == null || list == null || list.size() == 0) return;
		SQLiteDatabase db = databaseHelper.getWritableDatabase();
		try {
			db.beginTransaction(); //手动设置开始事务  
			for (LocalSongInfo songInfo : list) {
				String sql = String.format("update %s set status = %d, down_size=%d, total_size=%d where media_code='%s'", 
						SQL_TABLE_DOWNLOAD_LIST, songInfo.m_status, songInfo.m_down_size, songInfo.m_total_size, escape(songInfo.m_media_code));
				db.execSQL(sql);
			}
			// If any execSQL throws, this line is skipped and endTransaction rolls back every
			// update in the batch; the exception is swallowed, so the caller is not told.
			db.setTransactionSuccessful(); //设置事务处理成功，不设置会自动回滚不提交  
		} catch (Exception e) {
			// 出错时不提交，事务回滚
		} finally {
			db.endTransaction(); //处理完成  
		}
	}
	
	public void deleteDownload(String media_code) {
		if (databaseHelper == null) return;
		String sql = String.format("delete from %s where media_code='%s'",
				SQL_TABLE_DOWNLOAD_LIST, escape(media_code));
		databaseHelper.executeSQL(sql);
	}
	
	public void insertDownload(LocalSongInfo songInfo) {
		if (databaseHelper == null) return;
		// Values follow SQL_FIELD_DOWNLOAD_LIST order: seven quoted strings, then down_size,
		// total_size and status as plain integers.
		String sql = String.format("insert into %s(%s) values('%s', '%s', '%s', '%s',  '%s',  '%s', '%s', %d, %d, %d)",
				SQL_TABLE_DOWNLOAD_LIST, SQL_FIELD_DOWNLOAD_LIST, escape(songInfo.m_media_code), 
				escape(songInfo.m_song_name), escape(songInfo.m_singer_name), escape(songInfo.m_single_filename), escape(songInfo.m_ksc_filename), 
				escape(songInfo.m_single_remote_url), escape(songInfo.m_ksc_remote_url), songInfo.m_down_size, 
				songInfo.m_total_size, songInfo.m_status);
		databaseHelper.executeSQL(sql);
	}
	
	public LocalSongInfo queryLocalSongInfo(String media_code) {
		LocalSongInfo songInfo = null;
		if (databaseHelper != null) {
			String sql = String.format("select %s from %s where media_code = '%s'", 
					SQL_FIELD_DOWNLOAD_LIST, SQL_TABLE_DOWNLOAD_LIST, escape(media_code));
			Cursor c = databaseHelper.querySQL(sql);
			// Only the first matching row is read; with no match, null is returned.
			if (c != null && c.moveToFirst()) {
				songInfo = new LocalSongInfo();
				songInfo.m_media_code = c.getString(0);
				songInfo.m_song_name = c.getString(1);
				songInfo.m_singer_name = c.getString(2);
				songInfo.m_single_filename = c.getString(3);
				songInfo.m_ksc_filename = c.getString(4);
				songInfo.m_single_remote_url = c.getString(5);
				songInfo.m_ksc_remote_url = c.getString(6);
				songInfo.m_down_size = c.getInt(7);
				songInfo.m_total_size = c.getInt(8);
				songInfo.m_status = c.getInt(9);
			}
			if (c != null) c.close();
		}
		return songInfo;
	}

	
}
