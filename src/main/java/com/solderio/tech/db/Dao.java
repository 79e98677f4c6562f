/*
 * Keeps per-thread download progress in SQLite. Each row records one thread's byte range and
 * completed size for a URL. Rows are inserted when a download is first split, read back to resume
 * it, and updated after every chunk. One helper is shared through getInstance, and every instance
 * method is synchronized on it, so updates from different download threads run one at a time.
 */
package com.solderio.tech.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.solderio.tech.entity.DownloadInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 下载记录：每个下载线程的字节区间和已完成大小
 */
public class Dao extends SQLiteOpenHelper {

	private static Dao dao = null;
	private Context context;

	private Dao(Context context) {
		super(context, "download.db", null, 1);
		this.context = context;
	}

	/** 按应用对象共用一个实例 */
	public static synchronized Dao getInstance(Context context) {
		// The key is the application context, so an activity passed in is never held by the static
		// field.
		Context app = context.getApplicationContext();
		// A different application context gets a new helper, and the previous one is closed before
		// it is replaced.
		if (dao == null || dao.context != app) {
			if (dao != null) {
				dao.close();
			}
			dao = new Dao(app);
		}
		return dao;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// There is one row per thread per URL. Reads and updates match rows by url and thread_id,
		// never by _id.
		db.execSQL("create table download_info(_id integer PRIMARY KEY AUTOINCREMENT, thread_id integer, "
				+ "start_pos integer, end_pos integer, compelete_size integer, url char)");
	}

	/**
	 * With version 1 and no upgrade steps, the table stays exactly as onCreate built it.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/** 保存各线程的下载区间 */
	public synchronized void saveInfos(List<DownloadInfo> infos) {
		SQLiteDatabase database = getWritableDatabase();
		// Each info becomes a newly inserted row without any check for existing rows of the same
		// URL. getInfos returns every stored row for that URL.
		for (DownloadInfo info : infos) {
			ContentValues values = new ContentValues();
			values.put("thread_id", info.getThreadId());
			values.put("start_pos", info.getStartPos());
			values.put("end_pos", info.getEndPos());
			values.put("compelete_size", info.getCompeleteSize());
			values.put("url", info.getUrl());
			database.insert("download_info", null, values);
		}
	}

	/** 某个url的下载记录，按线程号排列 */
	public synchronized List<DownloadInfo> getInfos(String urlstr) {
		List<DownloadInfo> list = new ArrayList<DownloadInfo>();
		Cursor cursor = getReadableDatabase().rawQuery(
				"select thread_id, start_pos, end_pos, compelete_size, url from download_info where url=? order by thread_id",
				new String[] { urlstr });
		// Columns are read by index in the order of the select list: thread_id, start_pos,
		// end_pos, compelete_size, url.
		while (cursor.moveToNext()) {
			list.add(new DownloadInfo(cursor.getInt(0), cursor.getInt(1), cursor.getInt(2), cursor.getInt(3),
					cursor.getString(4)));
		}
		cursor.close();
		return list;
	}

	/** 更新某线程的已完成大小 */
	public synchronized void updateInfos(int threadId, int compeleteSize, String urlstr) {
		// Bound arguments pass the ints and the URL without building SQL text from them.
		getWritableDatabase().execSQL("update download_info set compelete_size=? where thread_id=? and url=?",
				new Object[] { compeleteSize, threadId, urlstr });
	}
}
