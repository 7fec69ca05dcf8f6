/*
 * An SQLite open helper whose tables come from a map of table names to column definition text,
 * given at construction. The framework calls onCreate when the database file is first created and
 * onUpgrade when the given version is higher than the stored one. onUpgrade drops every mapped
 * table and rebuilds it, so stored rows are lost when the version goes up. executeSQL and querySQL
 * run raw SQL on the opened database.
 */
package com.torrono.imusic.kalaok.util;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.HashMap;

public class DatabaseHelper extends SQLiteOpenHelper
{
	private HashMap<String, String> tableSchemas = new HashMap<String, String>();
	private Context context = null;

	public DatabaseHelper(Context context, String name, int version, HashMap<String, String> tableSchemas)
	{
		super(context, name, null, version);
		this.tableSchemas = tableSchemas;
	}

	public void LOG(String message)
	{
	}

	public void executeSQL(String SQL)
	{
		SQLiteDatabase db = getWritableDatabase();
		if (db == null)
		{
			LOG("executeSQL fail. SQL: " + SQL);
		}
		else
		{
			LOG("executeSQL success.");
			db.execSQL(SQL);
		}
	}

	/**
	 * The caller owns the returned cursor and must close it; the result is null only when no
	 * database was returned.
	 */
	public Cursor querySQL(String SQL)
	{
		Cursor cursor = null;
		SQLiteDatabase db = getReadableDatabase();
		if (db == null)
		{
			LOG("querySQL fail. SQL: " + SQL);
		}
		else
		{
			cursor = db.rawQuery(SQL, null);
			LOG("querySQL success. row count " + cursor.getCount()
					+ " , column count " + cursor.getColumnCount());
		}
		return cursor;
	}

	@Override
	public void onCreate(SQLiteDatabase db)
	{
		// create table
		for (String table : this.tableSchemas.keySet())
		{
			String tableSchema = this.tableSchemas.get(table);
			// Null or empty definitions are skipped here, yet onUpgrade still drops those tables.
			if (tableSchema == null || tableSchema.length() == 0)
				continue;

			// For example, table "songs" with the schema "id integer primary key, name text"
			// gives: create table if not exists songs(id integer primary key, name text).
			String s = String.format("create table if not exists %s(%s) ",
					table, tableSchema);
			LOG("onCreate. " + s);
			db.execSQL(s);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		// Remove all table
		for (String table : this.tableSchemas.keySet())
		{
			String s = String.format("drop table if exists %s ", table);
			LOG("onUpgrade. " + s);
			db.execSQL(s);
		}
		// Create new table
		onCreate(db);
	}
}
