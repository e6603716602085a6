package com.rentalio.services.abstracts;

/**
 * Told when the background sync has finished, or at once when none is running.
 */
public interface SyncAdapterFinishListener {

	public void onSyncFinished();

}
