// Replacement for ActiveAndroid's application class (not served): opens the app's SQLite database,
// in which the Model replacement keeps its tables.
package com.activeandroid.app;

import android.database.sqlite.SQLiteDatabase;

public class Application extends android.app.Application {
	private static SQLiteDatabase database;

	@Override
	public void onCreate() {
		super.onCreate();
		database = openOrCreateDatabase("Application.db", MODE_PRIVATE, null);
	}

	public static SQLiteDatabase getDatabase() {
		return database;
	}
}
