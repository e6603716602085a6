/*
 * Runs a sticky service that starts or stops a repeating background sync when a broadcast asks it
 * to. Each start registers a receiver for BROADCAST_START_TIMEOUT. A broadcast whose stopService
 * extra is true stops the service. Otherwise it launches a daemon thread that calls backgroundSync
 * for the current user and sleeps between rounds. The volatile stopService flag is shared by the
 * receiver, onDestroy and that loop, which exits at its next check once the flag is true.
 */
package com.rentalio.services.background;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;

import com.rentalio.kitaboocloud.controller.UserController;
import com.rentalio.services.R;
import com.rentalio.services.adapter.KitabooServiceAPI;

public class UnboundedBackgroudSyncService extends Service
{

	@SuppressWarnings("unused")
	private SharedPreferences	_myPrefs;
	private Context				_context;
	public static final String	BROADCAST_START_TIMEOUT	= "com.rentalio.kitaboo.cloudreader.UnboundedBackgroudSyncService";
	/**
	 * Volatile so the sync thread sees writes made by the receiver or by onDestroy on another
	 * thread.
	 */
	private volatile boolean	stopService				= false;
	private Thread				syncThread;

	@Override
	public void onCreate()
	{
		super.onCreate();
	}

	/**
	 * When service ends this should kill the thread
	 */
	public void onDestroy()
	{
		// Setting the flag ends the sync loop at its next check, after its current sync and sleep
		// finish.
		stopService = true;
		unregisterReceiver(startAndStopResetSessionTimeoutService);
	}

	@SuppressWarnings("deprecation")
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		registerReceiver(startAndStopResetSessionTimeoutService, new IntentFilter(BROADCAST_START_TIMEOUT));
		// START_STICKY asks the system to recreate the service if its process is killed.
		return START_STICKY;
	}

	// onBind of service
	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}

	public BroadcastReceiver	startAndStopResetSessionTimeoutService	= new BroadcastReceiver()
																		{
																			@Override
																			public void onReceive(Context context, Intent intent)
																			{
																				try
																				{
																					_context = context;
																					Bundle bundle = intent.getExtras();
																					// A missing key reads as false and so starts
																					// syncing. A broadcast with no extras at all throws
																					// here, and the catch below only logs it.
																					stopService = bundle.getBoolean("stopService");

																					if (stopService)
																					{
																						stopSelf();
																					}
																					else
																					{
																						// A start request is ignored while the previous sync
																						// thread is still alive.
																						if (syncThread != null && syncThread.isAlive())
																						{
																							return;
																						}
																						Thread t = new Thread(new Runnable()
																						{
																							public void run()
																							{
																								while (stopService == false)
																								{
                                                                                                    // Passes 0 as the first argument and the id of the
                                                                                                    // stored user, looked up again on every round.
                                                                                                    KitabooServiceAPI.getObject().getServiceAdapter().backgroundSync(0l,
                                                                                                            UserController.getInstance(getBaseContext()).getUserVO().getUserID());

																									try
																									{
																										// The pause in milliseconds is parsed from the
																										// sync_scheduler_timout_limit string resource. An
																										// interrupt only cuts the sleep short, and the loop
																										// then checks the flag again.
																										Thread.sleep(Integer.parseInt(getResources().getString(R.string.sync_scheduler_timout_limit)));
																									}
																									catch (InterruptedException e)
																									{
																									}
																								}
																							}
																						});
																						t.setDaemon(true); // This makes the thread a
																											// Daemon thread.
																						t.start(); // Start the thread.
																						syncThread = t;
																					}
																				}
																				catch (Exception e)
																				{
																					e.printStackTrace();
																				}
																			}
																		};

}
