/*
 * Opens the app's SQLite database, which ships prebuilt in assets instead of being created with
 * SQL, so onCreate and onUpgrade have nothing to do. init must run first: it stores the Context
 * that getInstance later uses, and it copies the asset into the database path when no file exists
 * there yet. getInstance lazily builds one shared helper, and the static close helpers swallow
 * every exception.
 */
package com.belberix.baby.util;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DatabaseHelper extends SQLiteOpenHelper {
	public static final String TAG = "[DatabaseHelper]";

	/** 主数据库名称 */
	public static final String MAIN_DATABASE_NAME = "belberix.db";

	/** 建立或者更新数据库使用的版本 */
	public static final int VERSION = 1;

	/**
	 * Set by init; calling getInstance before init passes a null context to the constructor.
	 */
	private static Context context;
	private static DatabaseHelper databaseHelper;

	/**
	 * 构造方法
	 * 
	 * @param context
	 */
	public DatabaseHelper(Context context) {
		super(context, MAIN_DATABASE_NAME, null, VERSION);
	}

	/**
	 * 初始化
	 * 
	 * @param context
	 */
	public static final void init(Context context) {
		DatabaseHelper.context = context;

		// 数据库文件不存在时从Assets拷贝
		copyDatabaseFile(context, MAIN_DATABASE_NAME);
	}

	public static final DatabaseHelper getInstance() {
		if (databaseHelper == null) {
			databaseHelper = new DatabaseHelper(context);
		}
		return databaseHelper;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * 如果数据库文件不存在，则自动从Assets中拷贝
	 * 
	 * @param context
	 *            上下文
	 * @param databaseName
	 *            Assets中的数据库文件名称
	 * @return 是否存在或者拷贝成功
	 */
	private static boolean copyDatabaseFile(Context context, String databaseName) {
		// The destination is always the path for MAIN_DATABASE_NAME, whatever databaseName is; the
		// parameter only selects which asset is read.
		File databaseFile = context.getDatabasePath(MAIN_DATABASE_NAME);

		// An existing file is never overwritten, so a changed asset reaches only devices that have
		// no database file yet.
		if (databaseFile.exists()) {
			return true;
		} else {
			File parentFile = databaseFile.getParentFile();
			// On a fresh install the databases directory may not exist, and FileOutputStream
			// cannot create a file in a missing directory.
			if (parentFile == null || parentFile.exists()) {
			} else {
				parentFile.mkdirs();
			}

			OutputStream os = null;
			InputStream is = null;
			try {
				is = context.getAssets().open(databaseName);
				os = new FileOutputStream(databaseFile);

				byte[] buf = new byte[8192];
				int c = -1;
				while (true) {
					c = is.read(buf);
					// read returns -1 at end of stream; a count of 0 also ends the copy.
					if (c <= 0)
						break;
					os.write(buf, 0, c);
				}

				os.flush();
				Log.d(TAG, "copy the exists" + databaseName + "database");
				return true;
			} catch (IOException e) {
				e.printStackTrace();
				Log.d(TAG, " assest file " + databaseName + " not exists or copy error!");
				return false;
			} finally {
				try {
					// If opening the asset failed, os and is may still be null, and the
					// NullPointerException from close is absorbed by the empty catch.
					os.close();
				} catch (Exception e) {
				}
				try {
					is.close();
				} catch (Exception e) {
				}
			}
		}
	}

	/** 关闭cursor */
	public static void close(Cursor cursor) {
		try {
			// A null cursor or a failing close is silently ignored.
			cursor.close();
		} catch (Exception e) {
		}
	}

	/** 关闭sqlitedatabase */
	public static void close(SQLiteDatabase sdb) {
		try {
			sdb.close();
		} catch (Exception e) {
		}
	}
}
