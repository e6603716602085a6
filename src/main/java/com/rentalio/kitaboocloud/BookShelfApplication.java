package com.rentalio.kitaboocloud;

import android.app.Application;

import com.rentalio.services.adapter.KitabooServiceAPI;

/**
 * The app's process start: hands the server-call layer its Context once, before any screen or
 * service of the app uses it.
 */
public class BookShelfApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		KitabooServiceAPI.getObject().init(this);
	}
}
