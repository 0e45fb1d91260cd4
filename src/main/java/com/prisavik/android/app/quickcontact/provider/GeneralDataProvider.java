/*
 * Exposes the generaldata table through a ContentProvider. onCreate registers one URI as code 1,
 * and query, insert, update and delete act on the table only when the incoming URI matches it;
 * otherwise they return null or 0. Writes notify observers of the contract URI so that open
 * cursors and listeners can refresh.
 */
package com.prisavik.android.app.quickcontact.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;

public class GeneralDataProvider extends ContentProvider {
	private GeneralDataOpenHelper dbHelper;
	private UriMatcher uriMatcher;

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int affectRows = 0;
		switch (this.uriMatcher.match(uri)) {
		default:
			break;
		case 1:
			// Observers are notified even when no row was deleted.
			affectRows = this.dbHelper.getWritableDatabase().delete("generaldata", selection,
					selectionArgs);
			getContext().getContentResolver().notifyChange(GeneralDataContract.CONTENT_URI,
					null);
		}
		return affectRows;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		Uri ret = null;
		switch (this.uriMatcher.match(uri)) {
		default:
			break;
		case 1:
			long l = this.dbHelper.getWritableDatabase().insert("generaldata", null,
					values);
			// SQLiteDatabase.insert returns -1 on failure, so a failed insert returns null and
			// sends no notification.
			if (l <= 0L)
				break;
			getContext().getContentResolver().notifyChange(GeneralDataContract.CONTENT_URI,
					null);
			// For row id 7 this yields the contract URI with /7 appended.
			ret = ContentUris.withAppendedId(GeneralDataContract.CONTENT_URI, l);
		}
		return ret;
	}

	@Override
	public boolean onCreate() {
		this.dbHelper = new GeneralDataOpenHelper(getContext());
		this.uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		// Authority and path must match GeneralDataContract.CONTENT_URI for calls through that URI
		// to reach the table.
		this.uriMatcher.addURI("prisavik.quickcall.generaldata", "generaldata", 1);
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		Cursor ret = null;
		switch (this.uriMatcher.match(uri)) {
		default:
			break;
		case 1:
			// Reads also go through getWritableDatabase, which can open or create the database
			// file.
			ret = this.dbHelper.getWritableDatabase().query("generaldata", projection,
					selection, selectionArgs, null, null, sortOrder);
		}
		return ret;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		int ret = 0;
		switch (this.uriMatcher.match(uri)) {
		default:
			break;
		case 1:
			ret = this.dbHelper.getWritableDatabase().update("generaldata", values,
					selection, selectionArgs);
			getContext().getContentResolver().notifyChange(GeneralDataContract.CONTENT_URI,
					null);
		}
		return ret;
	}
}
