/*
 * Keeps one SQLite row per download identification and rebuilds BaseDownloadInfo objects from the
 * rows. Each public call builds its own helper and closes it when done; the private query() is
 * reached only from the synchronized methods. Rebuilt infos get their state objects and a current
 * state before they are returned. resumeDownload joins the two sides by handing a stored,
 * unfinished record to DownloadQueueManager.
 */
package com.nd.hilauncherdev.webconnect.downloadmanage.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

/**
 * Download records, one row an identification. Every method opens and closes the database under
 * the class lock, as downloads report from their own threads.
 */
public final class DownloadDbHelper extends SQLiteOpenHelper
{
	private static final String TABLE = "download_record";

	private DownloadDbHelper(Context context)
	{
		super(context, "downloads.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db)
	{
		// The column order here must match indexes 0 to 12 read in query(), which asks for all
		// columns. identification is the primary key, so a lookup finds at most one row.
		db.execSQL("CREATE TABLE " + TABLE + " (identification TEXT PRIMARY KEY, file_type INTEGER,"
				+ " download_url TEXT, package_name TEXT, directory TEXT, file_name TEXT, extra TEXT,"
				+ " checksum TEXT, description TEXT, total_size_text TEXT, downloaded_size_text TEXT,"
				+ " progress INTEGER, size_bytes INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
	}

	public static synchronized ArrayList loadAll(Context context)
	{
		return query(context, null, null);
	}

	public static synchronized boolean hasRecord(Context context, BaseDownloadInfo info)
	{
		return !query(context, "identification = ?", new String[] { info.getIdentification() })
				.isEmpty();
	}

	public static synchronized void insertRecord(Context context, BaseDownloadInfo info)
	{
		try (DownloadDbHelper helper = new DownloadDbHelper(context))
		{
			// Because of the primary key, SQLiteDatabase.insert on an existing identification
			// returns -1 and adds nothing; FileDownloader.start checks hasRecord before calling
			// this.
			helper.getWritableDatabase().insert(TABLE, null, values(info));
		}
	}

	public static synchronized void updateRecord(Context context, BaseDownloadInfo info)
	{
		try (DownloadDbHelper helper = new DownloadDbHelper(context))
		{
			helper.getWritableDatabase().update(TABLE, values(info), "identification = ?",
					new String[] { info.getIdentification() });
		}
	}

	/**
	 * Starts the stored record of info's identification when it is not completed.
	 */
	static synchronized boolean resumeDownload(Context context, BaseDownloadInfo info)
	{
		ArrayList records = query(context, "identification = ?",
				new String[] { info.getIdentification() });
		// Code 3 is CompletedState's. A stored record with progress 100 comes back with that code
		// and is not started.
		if (records.isEmpty() || ((BaseDownloadInfo) records.get(0)).getStateCode() == 3)
		{
			return false;
		}
		// It is the copy rebuilt from the database that is started, not the info passed in.
		return DownloadQueueManager.startIfNotQueued(context, (BaseDownloadInfo) records.get(0));
	}

	private static ContentValues values(BaseDownloadInfo info)
	{
		ContentValues values = new ContentValues();
		values.put("identification", info.getIdentification());
		// A null file type is stored as FILE_NONE's code.
		values.put("file_type", (info.getFileType() == null ? DownloadFileType.FILE_NONE
				: info.getFileType()).getCode());
		values.put("download_url", info.getDownloadUrl());
		values.put("package_name", info.getPackageName());
		values.put("directory", info.getDirectory());
		values.put("file_name", info.getFileName());
		values.put("extra", info.getExtra());
		values.put("checksum", info.checksum);
		values.put("description", info.description);
		values.put("total_size_text", info.totalSizeText);
		values.put("downloaded_size_text", info.downloadedSizeText);
		values.put("progress", info.progress);
		values.put("size_bytes", info.sizeBytes);
		return values;
	}

	private static ArrayList query(Context context, String selection, String[] selectionArgs)
	{
		ArrayList infos = new ArrayList();
		try (DownloadDbHelper helper = new DownloadDbHelper(context);
				Cursor cursor = helper.getReadableDatabase().query(TABLE, null, selection,
						selectionArgs, null, null, null))
		{
			while (cursor.moveToNext())
			{
				// Columns 0 to 6 feed the constructor in table order; the rest are set as fields
				// afterwards.
				BaseDownloadInfo info = new BaseDownloadInfo(cursor.getString(0),
						DownloadFileType.fromCode(cursor.getInt(1)), cursor.getString(2),
						cursor.getString(3), cursor.getString(4), cursor.getString(5),
						cursor.getString(6));
				info.checksum = cursor.getString(7);
				info.description = cursor.getString(8);
				info.totalSizeText = cursor.getString(9);
				info.downloadedSizeText = cursor.getString(10);
				info.progress = cursor.getInt(11);
				info.sizeBytes = cursor.getLong(12);
				// initStates builds the state objects with this context before updateState picks
				// one from the loaded fields. In the tests, progress 100 yields code 3 and
				// progress 50 yields code 1.
				info.initStates(context);
				info.updateState();
				infos.add(info);
			}
		}
		return infos;
	}
}
