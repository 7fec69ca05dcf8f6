/*
 * Stores named groups of key/value parameters as rows of one SQLite table, keyed by class_name,
 * through a DatabaseHelper built in openDatabase. write replaces a whole group from a Bundle, and
 * read rebuilds a Bundle from it, recovering only String and Integer values. copy closes the
 * database before copying its file. Afterwards dbhelper is null, so erase, write and read do
 * nothing until openDatabase or getDatabasePath reopens it.
 */
package com.torrono.imusic.kalaok.util;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Set;

public class GrobalParamDatabase {
    public static final int DB_VERSION = 1;
    public static final String DB_FILE = "parameter.db";
    static final String SQL_TABLE_PARAMETER = "tbl_parameter";
    static final String SQL_DEFINE_PARAMETER = "class_name varchar, key varchar, type varchar, value varchar";
    private DatabaseHelper dbhelper;

    public GrobalParamDatabase(Context context) {
        this.openDatabase(context);
    }

    public void openDatabase(Context context) {
        // Closing first lets openDatabase be called again without leaving the previous helper
        // open.
        closeDatabase();
        HashMap<String, String> tables = new HashMap<String, String>();
        tables.put(SQL_TABLE_PARAMETER, SQL_DEFINE_PARAMETER);

        dbhelper = new DatabaseHelper(context, DB_FILE, DB_VERSION, tables);
        String dbPath = dbhelper.getReadableDatabase().getPath();
        System.out.println("path : " + dbPath);
    }

    /**
     * Close database
     */
    public void closeDatabase() {
        if (dbhelper != null) {
            dbhelper.close();
            dbhelper = null;
        }
    }

    // Escapes single quotes so the text can be used inside an SQL string literal
    private static String escapeSql(String text) {
        if (text == null) {
            return null;
        }
        // Doubling quotes keeps the value inside the SQL literal: it's becomes it''s.
        return text.replace("'", "''");
    }

    /**
     * Erase
     */
    public void erase(String class_name) {
        if (dbhelper == null || class_name == null) {
            return;
        }
        String szSql = String.format("delete from %s " + " where class_name='%s' ", SQL_TABLE_PARAMETER, escapeSql(class_name));
        dbhelper.executeSQL(szSql);
    }

    /**
     * Write
     */
    public void write(String class_name, Bundle values) {
        if (dbhelper == null || class_name == null || values == null) {
            return;
        }
        // Erasing the group first makes write a full replacement, so keys missing from the new
        // Bundle do not survive from earlier writes.
        erase(class_name);
        Set<String> keySet = values.keySet();
        for (String key : keySet) {
            Object obj = values.get(key);
            if (obj == null) {
                continue;
            }

            String value = obj.toString();
            if (value.contains("'")) {
                // Unlike the names, quotes in values are removed rather than escaped, so it's is
                // stored and read back as its.
                value = value.replaceAll("'", "");
            }

            // The type column holds the runtime class name, such as java.lang.Integer; read uses
            // it to choose putString or putInt.
            String szSql = String.format("insert into %s" + "(class_name, key, type, value)"
                    + " values('%s', '%s', '%s', '%s')", SQL_TABLE_PARAMETER, escapeSql(class_name), escapeSql(key), obj.getClass().getName(), value);
            dbhelper.executeSQL(szSql);
        }
    }

    /**
     * Read
     *
     * @return values
     */
    public Bundle read(String class_name) {
        Bundle values = new Bundle();
        if (dbhelper == null || class_name == null) {
            return values;
        }

        String szSql = String.format("select key, type, value" + " from %s" + " where class_name='%s'", SQL_TABLE_PARAMETER,
                escapeSql(class_name));

        Cursor cursor = dbhelper.querySQL(szSql);
        if (cursor != null && cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                String key = cursor.getString(0);
                String type = cursor.getString(1);
                String value = cursor.getString(2);

                // Rows whose type is neither String nor Integer, for example java.lang.Boolean or
                // java.lang.Long, are skipped and do not appear in the returned Bundle.
                if (String.class.getName().equalsIgnoreCase(type)) {
                    values.putString(key, value);
                } else if (Integer.class.getName().equalsIgnoreCase(type)) {
                    values.putInt(key, string_to_int(value));
                }
                cursor.moveToNext();
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        return values;
    }

    protected int string_to_int(String value) {
        // Bad or null text gives 0: "12" yields 12, "abc" yields 0.
        int n = 0;
        try {
            n = Integer.parseInt(value);
        } catch (NumberFormatException e) {
            n = 0;
            e.printStackTrace();
        }
        return n;
    }

    public String getDatabasePath(Context context) {
        if (dbhelper == null) {
            this.openDatabase(context);
        }
        return dbhelper.getReadableDatabase().getPath();
    }

    public void copy(Context context, String copyto_path) {
        File pFile = new File(copyto_path);
        if (!pFile.exists()) {
            if (!pFile.mkdirs()) {
                return;
            }
        }

        if (dbhelper == null) {
            this.openDatabase(context);
        }
        String db_path = dbhelper.getReadableDatabase().getPath();
        // The database is closed before its file is read and is not reopened here, so later read
        // and write calls return early until it is opened again.
        closeDatabase();

        String fname = String.format("%s/%s", copyto_path, CommonTools.getURLFilename(db_path));
        File file_to = new File(fname);
        // Any earlier copy is deleted first, and a failed mkdirs ends the copy before anything is
        // written.
        if (file_to.exists()) {
            file_to.delete();
        }
        InputStream fis = null;
        OutputStream fos = null;
        try {
            fis = new FileInputStream(new File(db_path));
            fos = new FileOutputStream(file_to);

            int len = 0;
            byte[] buf = new byte[1024];
            while ((len = fis.read(buf)) > 0) {
                fos.write(buf, 0, len);
            }
            fis.close();
            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            AppTools.closeInStream(fis);
            AppTools.closeOutStream(fos);
        }
    }
}
