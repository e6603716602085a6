package com.rentalio.database.controller;

import android.content.Context;

import com.rentalio.database.handler.BookShelfDBHandler;

/**
 * Process-wide holder of the database manager. It owns the one BookShelfDBHandler, the app's own
 * database; the manager also keeps the database of the book that is open in the reader.
 */
public class DBController {

	private static DBController _instance;
	private DBManager mManager;

	/**
	 * Creates the instance on the first call, keeping that context's application context. Later
	 * contexts are ignored.
	 */
	public static synchronized DBController getInstance(Context context) {
		if (_instance == null) {
			_instance = new DBController(context.getApplicationContext());
		}
		return _instance;
	}

	private DBController(Context context) {
		mManager = new DBManager(context, new BookShelfDBHandler(context));
	}

	public DBManager getManager() {
		return mManager;
	}
}
