/*
 * Caches song, singer and topic-song lists in a local SQLite database for search. openDatabase
 * builds the four tables from a name-to-definition map through DatabaseHelper. tbl_track holds one
 * update time per cached table, and the is*Ready checks treat a positive time as "filled". The
 * update methods replace a table's whole content inside one transaction and stamp its track row,
 * while the read methods build LIKE queries and map cursor columns onto MusicSpellBriefInfo. The
 * opened flag is cleared by closeDatabase and checked inside every row loop, so a close stops a
 * long update or read early.
 */
package com.torrono.imusic.kalaok.util;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.torrono.imusic.kalaok.model.MusicSpellBriefInfo;
import com.torrono.imusic.kalaok.model.TopicMediacode;

import java.util.ArrayList;
import java.util.HashMap;

public class CacheDatabase
{
	public static final String DB_FILE = "cache.db";
	public static final int DB_VERSION = 6;
	private DatabaseHelper helper;
	/**
	 * Cleared by closeDatabase and tested after each row in the update and read loops.
	 */
	private boolean opened = false;
	static final String SQL_TABLE_SONG = "tbl_song";
	/**
	 * The column order fixes the cursor indices in the read methods: 0 media_code→m_id, 1
	 * song_name→m_name, 2 song_spell→m_spell, 3 player→m_memo, 4 player_spell→m_ex_spell.
	 */
	static final String SQL_FIELD_SONG = "media_code, song_name, song_spell, player, player_spell";
	static final String SQL_DEFINE_SONG = "media_code varchar, song_name varchar, song_spell varchar, player varchar, player_spell varchar";

	static final String SQL_TABLE_SINGER = "tbl_singer";
	static final String SQL_FIELD_SINGER = "singer_id, singer_name, singer_spell, type";
	static final String SQL_DEFINE_SINGER = "singer_id varchar, singer_name varchar, singer_spell varchar, type varchar";

	static final String SQL_TABLE_TRACK = "tbl_track";
	static final String SQL_FIELD_TRACEK = "table_name, update_time";
	static final String SQL_DEFINE_TRACK = "table_name varchar, update_time int";

	static final String SQL_TABLE_TOPIC_SONG = "tbl_topic_song";
	static final String SQL_FIELD_TOPIC_SONG = "topic_code, media_code, media_name, singer_name";
	static final String SQL_DEFINE_TOPIC_SONG = "topic_code varchar, media_code varchar, media_name varchar, singer_name varchar";

	public CacheDatabase(Context context)
	{
		openDatabase(context);
	}

	/** Doubles single quotes for use inside an SQL string literal; null stays null. */
	private static String escapeQuotes(String value)
	{
		// For example, O'Neil becomes O''Neil.
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * Any earlier helper is closed first. getReadableDatabase opens or creates the file at once,
	 * before opened is set to true.
	 */
	public void openDatabase(Context context)
	{
		closeDatabase();
		HashMap<String, String> tables = new HashMap<String, String>();
		tables.put(SQL_TABLE_SONG, SQL_DEFINE_SONG);
		tables.put(SQL_TABLE_SINGER, SQL_DEFINE_SINGER);
		tables.put(SQL_TABLE_TRACK, SQL_DEFINE_TRACK);
		tables.put(SQL_TABLE_TOPIC_SONG, SQL_DEFINE_TOPIC_SONG);
		helper = new DatabaseHelper(context, DB_FILE, DB_VERSION, tables);
		String path = helper.getReadableDatabase().getPath();
		opened = true;
		System.out.println("path : " + path);
	}

	public void closeDatabase()
	{
		// The flag is cleared before the helper closes, so running loops stop at their next row.
		opened = false;
		if (helper != null)
		{
			helper.close();
			helper = null;
		}
	}

	/**
	 * Returns 0 when there is no helper, no cursor or no track row for the table.
	 */
	public long getDatabaseTime(String tablename)
	{
		long time = 0;
		if (helper != null)
		{
			String sql = String.format("select update_time from %s where table_name = '%s'  ", SQL_TABLE_TRACK, tablename);
			Cursor cursor = helper.querySQL(sql);
			if (cursor != null && cursor.moveToFirst() == true)
				time = cursor.getLong(0);
			if (cursor != null)
				cursor.close();
		}
		return time;
	}

	/**
	 * A table counts as ready once its track row holds a positive time. update_music(null, 0)
	 * still stamps tbl_song, so isSongReady becomes true with zero rows.
	 */
	private boolean isTableReady(String tablename)
	{
		return helper != null && getDatabaseTime(tablename) > 0;
	}

	public boolean isSongReady()
	{
		return isTableReady(SQL_TABLE_SONG);
	}

	public boolean isSingerReady()
	{
		return isTableReady(SQL_TABLE_SINGER);
	}

	public boolean isTopicSongReady()
	{
		return isTableReady(SQL_TABLE_TOPIC_SONG);
	}

	/**
	 * A type of 0 targets tbl_song and any other value targets tbl_singer. All rows are deleted,
	 * the items are inserted and the track row is replaced, all within one transaction.
	 */
	public boolean update_music(ArrayList<MusicSpellBriefInfo> itemlist, int type)
	{
		if (helper == null)
			return false;

		SQLiteDatabase db = helper.getWritableDatabase();
		if (db == null)
		{
			helper.LOG("executeSQL fail. db is empty! ");
			return false;
		}
		String tablename;
		if (type == 0)
			tablename = SQL_TABLE_SONG;
		else
			tablename = SQL_TABLE_SINGER;
		String sql;
		sql = String.format("delete from %s ", tablename);
		db.beginTransaction();
		try
		{
			db.execSQL(sql);
			if (itemlist != null)
			{
				if (type == 0)
				{
					for (MusicSpellBriefInfo item : itemlist)
					{
						// Text fields are uppercased and quote-doubled, and null becomes an empty
						// string. m_id is only quote-doubled, and String.format writes a null id
						// as the text null.
						String _name = item.m_name != null ? item.m_name.toUpperCase().replace("'", "''") : "";
						String _spell = item.m_spell != null ? item.m_spell.toUpperCase().replace("'", "''") : "";
						String _memo = item.m_memo != null ? item.m_memo.toUpperCase().replace("'", "''") : "";
						String _spell_ex = item.m_ex_spell != null ? item.m_ex_spell.toUpperCase().replace("'", "''") : "";
						sql = String.format("insert into %s(%s) values('%s', '%s', '%s', '%s', '%s')", SQL_TABLE_SONG, SQL_FIELD_SONG, escapeQuotes(item.m_id), _name, _spell, _memo, _spell_ex);
						db.execSQL(sql);
						// stop when the database was closed meanwhile
						if (!opened)
							return false;
					}
				}
				else
				{
					for (MusicSpellBriefInfo item : itemlist)
					{
						String _name = item.m_name != null ? item.m_name.toUpperCase().replace("'", "''") : "";
						String _spell = item.m_spell != null ? item.m_spell.toUpperCase().replace("'", "''") : "";
						String _memo = item.m_memo != null ? item.m_memo.toUpperCase().replace("'", "''") : "";
						// Singer rows store m_memo in the type column, which read_music_singer
						// filters on.
						sql = String.format("insert into %s(%s) values('%s', '%s', '%s', '%s')", SQL_TABLE_SINGER, SQL_FIELD_SINGER, escapeQuotes(item.m_id), _name, _spell, _memo);
						db.execSQL(sql);
						if (!opened)
							return false;
					}
				}
			}
			// The stamp is written only after every insert succeeds, so a failed update keeps the
			// old rows and the old time.
			sql = String.format("delete from %s where table_name='%s'  ", SQL_TABLE_TRACK, tablename);
			db.execSQL(sql);
			sql = String.format("insert into %s(%s) values('%s', %d)", SQL_TABLE_TRACK, SQL_FIELD_TRACEK, tablename, System.currentTimeMillis());
			db.execSQL(sql);
			db.setTransactionSuccessful();
		}
		catch (SQLException e)
		{
			e.printStackTrace();
			return false;
		}
		finally
		{
			// Checks isOpen because closeDatabase may have closed the database during the loop.
			if (db.isOpen())
				db.endTransaction();
		}
		return true;
	}

	public ArrayList<MusicSpellBriefInfo> read_music_song(String key)
	{
		if (helper == null)
			return null;
		// Each key character is surrounded by %, so "ab" becomes "%a%b%" and matches any value
		// containing a and then b with any gap. A null or empty key gives "%", which matches every
		// row.
		StringBuilder keyBuilder = new StringBuilder();
		keyBuilder.append('%');
		if (key != null && key.length() > 0)
		{
			for (int i = 0; i < key.length(); ++i)
			{
				keyBuilder.append(key.charAt(i));
				keyBuilder.append('%');
			}
		}
		String pattern = escapeQuotes(keyBuilder.toString());
		ArrayList<MusicSpellBriefInfo> list = new ArrayList<MusicSpellBriefInfo>();
		// The same pattern is tested with OR against the name, singer and both spell columns.
		String sql = String.format("select %s from %s where song_name like '%s'  ", SQL_FIELD_SONG, SQL_TABLE_SONG, pattern);
		sql += String.format("or player  like '%s' ", pattern);
		sql += String.format("or song_spell like '%s' ", pattern);
		sql += String.format("or player_spell like '%s'", pattern);
		Cursor cursor = helper.querySQL(sql);
		if (cursor != null && cursor.moveToFirst() == true)
		{
			while (!cursor.isAfterLast())
			{
				MusicSpellBriefInfo item = new MusicSpellBriefInfo();
				item.m_id = cursor.getString(0);
				item.m_name = cursor.getString(1);
				item.m_spell = cursor.getString(2);
				item.m_memo = cursor.getString(3);
				item.m_is_singer = 0;
				item.m_ex_spell = cursor.getString(4);
				list.add(item);
				cursor.moveToNext();
				// A close during the loop returns the rows collected so far.
				if (!opened)
				{
					break;
				}
			}
		}
		if (cursor != null)
			cursor.close();
		return list;
	}

	public ArrayList<MusicSpellBriefInfo> read_music_song_by_singer(String singername)
	{
		if (helper == null)
			return null;

		ArrayList<MusicSpellBriefInfo> list = new ArrayList<MusicSpellBriefInfo>();
		// No wildcards are added, so the name must match the whole player value; SQLite's LIKE
		// ignores ASCII case.
		String sql = String.format("select %s from %s where player  like '%s' ", SQL_FIELD_SONG, SQL_TABLE_SONG, escapeQuotes(singername));
		Cursor cursor = helper.querySQL(sql);
		if (cursor != null && cursor.moveToFirst() == true)
		{
			while (!cursor.isAfterLast())
			{
				MusicSpellBriefInfo item = new MusicSpellBriefInfo();
				item.m_id = cursor.getString(0);
				item.m_name = cursor.getString(1);
				item.m_spell = cursor.getString(2);
				item.m_memo = cursor.getString(3);
				item.m_is_singer = 0;
				item.m_ex_spell = cursor.getString(4);
				list.add(item);
				cursor.moveToNext();
				if (!opened)
				{
					break;
				}
			}
		}
		if (cursor != null)
			cursor.close();
		return list;
	}

	public ArrayList<MusicSpellBriefInfo> read_music_singer(String key)
	{
		if (helper == null)
			return null;
		String type;
		// A null key or "all" in any case becomes "%", which matches every type. Results are
		// sorted by singer_spell.
		if (key == null || "all".equalsIgnoreCase(key) == true)
			type = "%";
		else
			type = key;
		ArrayList<MusicSpellBriefInfo> list = new ArrayList<MusicSpellBriefInfo>();
		String sql = String.format("select %s from %s where type like '%s", SQL_FIELD_SINGER, SQL_TABLE_SINGER, escapeQuotes(type));
		sql += "' order by  singer_spell asc";
		Cursor cursor = helper.querySQL(sql);
		if (cursor != null && cursor.moveToFirst() == true)
		{
			while (!cursor.isAfterLast())
			{
				MusicSpellBriefInfo item = new MusicSpellBriefInfo();
				item.m_id = cursor.getString(0);
				item.m_name = cursor.getString(1);
				item.m_spell = cursor.getString(2);
				item.m_memo = cursor.getString(3);
				item.m_is_singer = 1;
				// The singer table has no extra spell column, so m_spell is copied into
				// m_ex_spell.
				item.m_ex_spell = item.m_spell;
				list.add(item);
				cursor.moveToNext();
				if (!opened)
				{
					break;
				}
			}
		}
		if (cursor != null)
			cursor.close();
		return list;
	}

	/**
	 * Unlike update_music, the track row is stamped before the inserts. Because it is in the same
	 * transaction, a rollback undoes the stamp as well.
	 */
	public boolean update_topic_song(ArrayList<TopicMediacode> itemlist)
	{
		if (helper == null)
			return false;
		SQLiteDatabase db = helper.getWritableDatabase();
		if (db == null)
		{
			helper.LOG("executeSQL fail. db is empty! ");
			return false;
		}
		boolean result = true;
		String sql;
		sql = String.format("delete from %s ", SQL_TABLE_TOPIC_SONG);
		db.beginTransaction();
		try
		{
			db.execSQL(sql);
			sql = String.format("delete from %s where table_name='%s'  ", SQL_TABLE_TRACK, SQL_TABLE_TOPIC_SONG);
			db.execSQL(sql);
			sql = String.format("insert into %s(%s) values('%s', %d)", SQL_TABLE_TRACK, SQL_FIELD_TRACEK, SQL_TABLE_TOPIC_SONG, System.currentTimeMillis());
			db.execSQL(sql);
			if (itemlist != null)
			{
				for (TopicMediacode item : itemlist)
				{
					sql = String.format("insert into %s(%s) values('%s', '%s', '%s', '%s')", SQL_TABLE_TOPIC_SONG, SQL_FIELD_TOPIC_SONG, escapeQuotes(item.m_topic_code), escapeQuotes(item.m_media_code), escapeQuotes(item.m_media_name), escapeQuotes(item.m_singer_name));
					db.execSQL(sql);
					if (!opened)
						return false;
				}
			}
			db.setTransactionSuccessful();
		}
		catch (SQLException e)
		{
			e.printStackTrace();
			result = false;
		}
		finally
		{
			// Ends the transaction on every path. Without setTransactionSuccessful, the delete,
			// the stamp and the inserts are all discarded.
			db.endTransaction();
		}
		db.close();
		return result;
	}

	public ArrayList<MusicSpellBriefInfo> read_topic_song(String key)
	{
		if (helper == null)
			return null;
		String code;
		// A null key becomes "%", which reads the songs of every topic.
		if (key == null)
			code = "%";
		else
			code = key;
		ArrayList<MusicSpellBriefInfo> list = new ArrayList<MusicSpellBriefInfo>();
		String sql = String.format("select %s from %s where topic_code like '%s'", SQL_FIELD_TOPIC_SONG, SQL_TABLE_TOPIC_SONG, escapeQuotes(code));
		Cursor cursor = helper.querySQL(sql);
		if (cursor != null && cursor.moveToFirst() == true)
		{
			while (!cursor.isAfterLast())
			{
				MusicSpellBriefInfo item = new MusicSpellBriefInfo();
				// The columns are shifted here: 1 media_code→m_id, 2 media_name→m_name, 3
				// singer_name→m_memo. topic_code and m_spell are not filled.
				item.m_id = cursor.getString(1);
				item.m_name = cursor.getString(2);
				item.m_memo = cursor.getString(3);
				item.m_is_singer = 0;
				list.add(item);
				cursor.moveToNext();
				if (!opened)
				{
					break;
				}
			}
		}
		if (cursor != null)
			cursor.close();
		return list;
	}
}
