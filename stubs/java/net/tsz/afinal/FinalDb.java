// Stand-in for afinal's FinalDb: opens (creating) the named SQLite database at a version.
package net.tsz.afinal;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class FinalDb {
	public interface DbUpdateListener {
		void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);
	}

	private final SQLiteDatabase db;

	private FinalDb(SQLiteDatabase db) {
		this.db = db;
	}

	/**
	 * isDebug is ignored here; in afinal it makes FinalDb log each SQL statement.
	 */
	public static FinalDb create(Context context, String dbName, boolean isDebug, int dbVersion,
			final DbUpdateListener listener) {
		return new FinalDb(new SQLiteOpenHelper(context.getApplicationContext(), dbName, null, dbVersion) {
			@Override
			public void onCreate(SQLiteDatabase db) {
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
				if (listener != null)
					listener.onUpgrade(db, oldVersion, newVersion);
			}
		}.getWritableDatabase());
	}
}
