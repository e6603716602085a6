package com.rentalio.bookreader.listener;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.rentalio.bookreader.notifier.GlobalDataManager;

/**
 * This class is used to listen for the completion of file sync with the server.
 * 
 * 
 */
public class SyncCompletionListener extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// Intent extras are ignored; every broadcast just triggers an asset refresh on the page.
		GlobalDataManager.getInstance().refreshAssestOnPage();
	}

}
