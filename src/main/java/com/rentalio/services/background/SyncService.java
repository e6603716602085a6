package com.rentalio.services.background;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Hands the sync framework the binder of the one SyncAdapter of the app.
 */
public class SyncService extends Service
{
	private static SyncAdapter sSyncAdapter = null;
	private static final Object sSyncAdapterLock = new Object();

	@Override
	public void onCreate()
	{
		super.onCreate();
		synchronized (sSyncAdapterLock)
		{
			if (sSyncAdapter == null)
			{
				sSyncAdapter = new SyncAdapter(getApplicationContext(), true);
			}
		}
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return sSyncAdapter.getSyncAdapterBinder();
	}
}
