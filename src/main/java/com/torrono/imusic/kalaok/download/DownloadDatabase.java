/*
 * Tracks song downloads in download.db through DatabaseHelper, using two tables linked by
 * media_code. tbl_download_list holds one row per song, with names, local file paths and a status.
 * tbl_download_file holds one row per remote URL, with bytes downloaded and total size.
 * insertDownload creates the rows, updateFileProgress and updateDownloadStatus change them, the
 * getters read them back and deleteDownload removes the local files and both sets of rows.
 * openDatabase, run directly or through the Context constructor, must come first. Until then every
 * method returns null or does nothing.
 */
package com.torrono.imusic.kalaok.download;

import android.content.Context;
import android.database.Cursor;

import com.torrono.imusic.kalaok.util.CommonTools;
import com.torrono.imusic.kalaok.util.DatabaseHelper;
import com.torrono.imusic.kalaok.util.HomeConstant;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class DownloadDatabase {
	public static final String DB_FILE = "download.db";
	public static final int DB_VERSION = 3;

	/**
	 * The flags are single bits so they can be combined. FINISH_FLAG_DONE is 0x01 | 0x02 | 0x04 =
	 * 0x07. FINISH_FLAG_ERR (0x40) and FINISH_FLAG_CANCEL (0x80) sit above those bits, so they
	 * never overlap them.
	 */
	public static final int FINISH_FLAG_WAITING = 0x00;
	public static final int FINISH_FLAG_1 = 0x01;
	public static final int FINISH_FLAG_2 = 0x02;
    public static final int FINISH_FLAG_3 = 0x04;
    
    public static final int FINISH_FLAG_DONE = FINISH_FLAG_1 | FINISH_FLAG_2 | FINISH_FLAG_3;
	
	public static final int FINISH_FLAG_ERR = 0x40;
    public static final int FINISH_FLAG_CANCEL = 0x80;

	
	protected static final String SQL_TABLE_DOWNLOAD_LIST = "tbl_download_list";
	/**
	 * Query code reads columns by position in this order. Index 0 is media_code, index 3 is
	 * stereo_filename and index 6 is status.
	 */
	protected static final String SQL_FIELD_DOWNLOAD_LIST = "media_code, song_name, singer_name,  " +
		"stereo_filename,single_filename, ksc_filename, status";
	protected static final String SQL_DEFINE_DOWNLOAD_LIST = "media_code varchar, song_name varchar, singer_name varchar,  " +
		"stereo_filename,single_filename varchar, ksc_filename varchar, status int";
	
	protected static final String SQL_TABLE_DOWNLOAD_FILE = "tbl_download_file";
	protected static final String SQL_FIELD_DOWNLOAD_FILE = "media_code, file_url, down_size, total_size";
	protected static final String SQL_DEFINE_DOWNLOAD_FILE = "media_code varchar, file_url varchar, down_size int, total_size int";
	
	private DatabaseHelper databaseHelper;
	
	public DownloadDatabase() {
		
	}
	public DownloadDatabase(Context ctx) {
		openDatabase(ctx);
	}
	
	/**
	 * Any previous helper is closed first, so calling this twice does not leave an earlier helper
	 * open. The map gives DatabaseHelper each table name with its column definitions.
	 */
	public void openDatabase(Context ctx) {
		
		closeDatabase();
		
		HashMap<String, String> tableDefine = new HashMap<String, String>();
		tableDefine.put(SQL_TABLE_DOWNLOAD_LIST, SQL_DEFINE_DOWNLOAD_LIST);
		tableDefine.put(SQL_TABLE_DOWNLOAD_FILE, SQL_DEFINE_DOWNLOAD_FILE);
		
		databaseHelper = new DatabaseHelper(ctx, DB_FILE, DB_VERSION, tableDefine);
		
	}
	
	public void closeDatabase() {
		
		if (databaseHelper != null) {
			databaseHelper.close();
			databaseHelper = null;
		}
	}

	// Doubles single quotes so a value can be placed inside a quoted SQL literal
	private static String escapeSql(String value) {
		// Example: "O'Brien" becomes "O''Brien". A null value stays null, and String.format's %s
		// then writes the text null inside the quotes.
		return value == null ? null : value.replace("'", "''");
	}

	//get download list
	public HashMap<String, LocalSongInfo> getDownloadList() {
		if (databaseHelper == null) {
			return null;
		}
		
		getDownloadFiles();
		
		HashMap<String, LocalSongInfo> downloadList = new HashMap<String, LocalSongInfo>();
		
		String sql = String.format("select %s from %s", SQL_FIELD_DOWNLOAD_LIST, SQL_TABLE_DOWNLOAD_LIST);
		Cursor cursor = databaseHelper.querySQL(sql);
		if (cursor != null && cursor.moveToFirst()) {
			while (!cursor.isAfterLast()) {
				LocalSongInfo songInfo = new LocalSongInfo(); 
				songInfo.m_media_code = cursor.getString(0);
				songInfo.m_song_name = cursor.getString(1);
				songInfo.m_singer_name = cursor.getString(2);
				songInfo.m_single_filename = cursor.getString(4);
				songInfo.m_ksc_filename = cursor.getString(5);
				songInfo.m_status = cursor.getInt(6);

				// The cursor moves on before the put, but the values were already copied into
				// songInfo.
				cursor.moveToNext();

				downloadList.put(songInfo.m_media_code, songInfo);
			}
		}
		if (cursor != null) {
			cursor.close();
		}
		return downloadList;
	}
	
	/**
	 * Returns only the first matching row, or null when nothing matches or no database is open.
	 */
	public LocalSongInfo getDownloadNode(String media_code) {
		if (databaseHelper == null) {
			return null;
		}
		
		LocalSongInfo song_info = null;
		String sql = String.format("select %s from %s where media_code = '%s'", SQL_FIELD_DOWNLOAD_LIST, SQL_TABLE_DOWNLOAD_LIST, escapeSql(media_code));
		Cursor cursor = databaseHelper.querySQL(sql);
		if (cursor != null && cursor.moveToFirst()) {
			if (!cursor.isAfterLast()) {
				song_info = new LocalSongInfo(); 
				song_info.m_media_code = cursor.getString(0);
				song_info.m_song_name = cursor.getString(1);
				song_info.m_singer_name = cursor.getString(2);
				song_info.m_single_filename = cursor.getString(4);
				song_info.m_ksc_filename = cursor.getString(5);
				song_info.m_status = cursor.getInt(6);
			}
		}
		if (cursor != null) {
			cursor.close();
		}
		
		return song_info;
	}
	
	/**
	 * Groups file rows by media_code. For example, a song inserted with a wav URL and a ksc URL
	 * maps to a list of two entries, in cursor order.
	 */
	public HashMap<String, ArrayList<DownloadFileInfo>> getDownloadFiles() {
		if (databaseHelper == null) {
			return null;
		}
		
		HashMap<String, ArrayList<DownloadFileInfo>> files = new HashMap<String, ArrayList<DownloadFileInfo>>();
		String sql = String.format("select %s from %s", SQL_FIELD_DOWNLOAD_FILE, SQL_TABLE_DOWNLOAD_FILE);
		
		Cursor cursor = databaseHelper.querySQL(sql);
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				DownloadFileInfo fileInfo = new DownloadFileInfo();
				fileInfo.m_media_code = cursor.getString(0);
				fileInfo.m_file_url = cursor.getString(1);
				fileInfo.m_down_size = cursor.getInt(2);
				fileInfo.m_total_size = cursor.getInt(3);
			
				cursor.moveToNext();
				
				ArrayList<DownloadFileInfo> flist = files.get(fileInfo.m_media_code);
				if (flist == null) {
					flist = new ArrayList<DownloadFileInfo>();
					files.put(fileInfo.m_media_code, flist);
				}
				flist.add(fileInfo);
			}
		}
		if (cursor != null) {
			cursor.close();
		}

		return files;
	}
	
	public ArrayList<DownloadFileInfo> getDownloadFile(String media_code) {
		if (databaseHelper == null) {
			return null;
		}
		ArrayList<DownloadFileInfo> downloadFiles = new ArrayList<DownloadFileInfo>();
		
		String sql = String.format("select %s from %s where media_code = '%s' ", SQL_FIELD_DOWNLOAD_FILE, SQL_TABLE_DOWNLOAD_FILE, escapeSql(media_code));
		
		Cursor cursor = databaseHelper.querySQL(sql);
		if (cursor != null && cursor.moveToFirst()) {
			while (!cursor.isAfterLast()) {
				DownloadFileInfo fileInfo = new DownloadFileInfo();
				fileInfo.m_media_code = cursor.getString(0);
				fileInfo.m_file_url = cursor.getString(1);
				fileInfo.m_down_size = cursor.getInt(2);
				fileInfo.m_total_size = cursor.getInt(3);
			
				cursor.moveToNext();
				
				downloadFiles.add(fileInfo);
			}
		}
		if (cursor != null) {
			cursor.close();
		}
		
		return downloadFiles;
	}
	
	/**
	 * Matches on file_url rather than media_code, so every row with this URL is updated, even
	 * under several songs.
	 */
	public void updateFileProgress(String url, int downsize, int totalsize) {
		if (databaseHelper == null) {
			return;
		}
		
		String sql = String.format("update %s set down_size = %d, total_size = %d where file_url='%s'", 
				SQL_TABLE_DOWNLOAD_FILE, downsize, totalsize, escapeSql(url));
		databaseHelper.executeSQL(sql);
	}
	
	public void updateDownloadStatus(String media_code, int state) {
		if (databaseHelper == null) {
			return;
		}
		
		String sql = String.format("update %s set status = %d where media_code='%s'", 
				SQL_TABLE_DOWNLOAD_LIST, state, escapeSql(media_code));
		databaseHelper.executeSQL(sql);
	}
	
	/**
	 * The stored paths are read before the rows are deleted, because they are needed to remove the
	 * local files. The delete statements run even when no list row is found.
	 */
	public void deleteDownload(String media_code) {
		if (databaseHelper == null) {
			return;
		}
		
		String sql = String.format("select single_filename, ksc_filename from %s where media_code='%s'", 
				SQL_TABLE_DOWNLOAD_LIST, escapeSql(media_code));
		
		Cursor cursor = databaseHelper.querySQL(sql);
		if (cursor != null && cursor.moveToFirst()) {
			if (!cursor.isAfterLast()) {
				String singleFilename = cursor.getString(0);
				String kscFilename = cursor.getString(1);
				
				File f = new File(singleFilename);
				
				if (f.exists()) {
					f.delete();
				}
				
				f = new File(kscFilename);
				if (f.exists()) {
					f.delete();
				}
			}
		}
		if (cursor != null) {
			cursor.close();
		}
		
		sql = String.format("delete from %s where media_code='%s'", 
					SQL_TABLE_DOWNLOAD_LIST, escapeSql(media_code));
		
		databaseHelper.executeSQL(sql);
		
		sql = String.format("delete from %s where media_code='%s'", 
				SQL_TABLE_DOWNLOAD_FILE, escapeSql(media_code));
	
		databaseHelper.executeSQL(sql);
		
	}
	
	/**
	 * Writes one list row with status 0, the value of FINISH_FLAG_WAITING. It then writes a file
	 * row for wav_url with progress 0/0, plus a second file row for ksc_url when that URL is
	 * given. The stored local paths are the music directory plus the file name taken from each
	 * URL.
	 */
	public void insertDownload(String media_code, String song_name, String singer_name, String stereo_name, String wav_url, String ksc_url) {
		if (databaseHelper == null) {
			return;
		}
		String sql = String.format("insert into %s(%s) values('%s', '%s', '%s', '%s', '%s', '%s', %d)",
				SQL_TABLE_DOWNLOAD_LIST, SQL_FIELD_DOWNLOAD_LIST, escapeSql(media_code), song_name.contains("'") ? song_name.replaceAll("'", ""):song_name, 
				escapeSql(singer_name), escapeSql(stereo_name),
				escapeSql(HomeConstant.getMusicDir() + "/" + CommonTools.getURLFilename(wav_url)),
				(ksc_url == null || "".equals(ksc_url) || "null".equals(ksc_url)) ? "" : escapeSql(HomeConstant.getMusicDir() + "/" + CommonTools.getURLFilename(ksc_url)),
				0);
		
		databaseHelper.executeSQL(sql);
		
		sql = String.format("insert into %s(%s) values('%s', '%s', %d, %d)",
				SQL_TABLE_DOWNLOAD_FILE, SQL_FIELD_DOWNLOAD_FILE, escapeSql(media_code), escapeSql(wav_url), 0, 0);
		databaseHelper.executeSQL(sql);
		
		// This check skips only null or empty ksc_url, so the text "null" still gets a file row.
		if (ksc_url != null && !"".equals(ksc_url)) {
			sql = String.format("insert into %s(%s) values('%s', '%s', %d, %d)", 
					SQL_TABLE_DOWNLOAD_FILE, SQL_FIELD_DOWNLOAD_FILE, escapeSql(media_code), escapeSql(ksc_url), 0, 0);
			databaseHelper.executeSQL(sql);
		}
	}
}
