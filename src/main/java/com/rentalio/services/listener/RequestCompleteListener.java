package com.rentalio.services.listener;

import com.rentalio.services.interfaces.IService;

/**
 * Told when a queued service has finished, so it can leave the queue.
 */
public interface RequestCompleteListener {

	public void requestDidFinishLoading(IService service, boolean isForSuccess);

}
