package com.rentalio.epubreader.interfaces;

/**
 * Told when the reader's UGC fetch and save has finished.
 */
public interface FetchSyncAdapterFinishListener {

	public void onFetchSyncFinished();

}
