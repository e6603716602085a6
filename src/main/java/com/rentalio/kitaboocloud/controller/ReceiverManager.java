package com.rentalio.kitaboocloud.controller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.ArrayList;

/**
 * Registers broadcast receivers on the application context and remembers them, so a receiver
 * can be unregistered more than once without error and all of them can be dropped when the
 * reader closes.
 */
public class ReceiverManager {

	private static ReceiverManager sInstance;

	private final Context mContext;
	private final ArrayList<BroadcastReceiver> mReceivers = new ArrayList<BroadcastReceiver>();

	private ReceiverManager(Context context) {
		mContext = context.getApplicationContext();
	}

	public static synchronized ReceiverManager getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new ReceiverManager(context);
		}
		return sInstance;
	}

	public Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		synchronized (mReceivers) {
			if (!mReceivers.contains(receiver)) {
				mReceivers.add(receiver);
			}
		}
		return mContext.registerReceiver(receiver, filter);
	}

	public void unregisterReceiver(BroadcastReceiver receiver) {
		synchronized (mReceivers) {
			if (!mReceivers.remove(receiver)) {
				return;
			}
		}
		mContext.unregisterReceiver(receiver);
	}

	public void unregisterAllReceivers() {
		ArrayList<BroadcastReceiver> receivers;
		synchronized (mReceivers) {
			receivers = new ArrayList<BroadcastReceiver>(mReceivers);
			mReceivers.clear();
		}
		for (BroadcastReceiver receiver : receivers) {
			mContext.unregisterReceiver(receiver);
		}
	}
}
