/*
 * Opens the SQLite database file movestidb at schema version 2 and creates its single generaldata
 * table on first use.
 */
package com.prisavik.android.app.quickcontact.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class GeneralDataOpenHelper extends SQLiteOpenHelper {
	public GeneralDataOpenHelper(Context context) {
		super(context, "movestidb", null, 2);
	}

	@Override
	public final void onCreate(SQLiteDatabase database) {
		// The table has an autoincrement _id, seven text columns, one blob column data15 and a
		// mimetype column.
		database
				.execSQL("create table generaldata(_id integer primary key autoincrement,data1 text,data2 text, data3 text, data4 text, data5 text, data6 text, data7 text, data15 blob, mimetype text)");
	}

	/**
	 * When the stored version is older, the existing table is left as it is.
	 */
	@Override
	public final void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
	}
}
