/*
 * Keeps one row per download path, with its downloaded and total counts, in a single table.
 * getInstance shares one helper per application context. Every method is synchronized on it, so
 * calls from different threads take turns.
 */
package io.dcloud.appstream.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The resume records of downloads (SQLite). Each call opens the database as needed, so close() may
 * come at any time, twice too.
 */
public class DownloadDao extends SQLiteOpenHelper {
	private static DownloadDao sInstance;
	private final Context context;

	private DownloadDao(Context context) {
		super(context, "stream_download.db", null, 1);
		this.context = context;
	}

	/** One per application. */
	public static synchronized DownloadDao getInstance(Context context) {
		Context app = context.getApplicationContext();
		// A different application context replaces the instance with a new one.
		if (sInstance == null || sInstance.context != app) {
			sInstance = new DownloadDao(app);
		}
		return sInstance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE download_info (path TEXT PRIMARY KEY, downloaded INTEGER, total INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public synchronized void open() {
		getWritableDatabase();
	}

	/** The record of path, or null. */
	public synchronized DownloadInfo getInfo(String path) {
		// Selects by primary key, so at most one row comes back; the finally closes the cursor on
		// every path.
		Cursor cursor = getWritableDatabase().rawQuery("SELECT downloaded, total FROM download_info WHERE path = ?", new String[] {path});
		try {
			if (!cursor.moveToFirst()) {
				return null;
			}
			DownloadInfo info = new DownloadInfo();
			info.setPath(path);
			info.setDownloaded(cursor.getInt(0));
			info.setTotal(cursor.getInt(1));
			return info;
		} finally {
			cursor.close();
		}
	}

	public synchronized void add(DownloadInfo info) {
		// INSERT OR REPLACE overwrites an existing row for the same path instead of failing on the
		// primary key.
		getWritableDatabase().execSQL("INSERT OR REPLACE INTO download_info (path, downloaded, total) VALUES (?, ?, ?)",
				new Object[] {info.getPath(), info.getDownloaded(), info.getTotal()});
	}

	public synchronized void delete(DownloadInfo info) {
		getWritableDatabase().execSQL("DELETE FROM download_info WHERE path = ?", new Object[] {info.getPath()});
	}

	public synchronized void updateProgress(String path, int progress) {
		// Changes only downloaded; for a path with no row nothing is written.
		getWritableDatabase().execSQL("UPDATE download_info SET downloaded = ? WHERE path = ?", new Object[] {progress, path});
	}
}
