package com.rentalio.services.listener;

import com.rentalio.services.interfaces.IServiceRequest;

import java.lang.ref.SoftReference;

/**
 * Notified by a service when its request has finished; the request carries the filled response.
 */
public interface IServiceAdapterResponseListener {

	public void requestCompleted(SoftReference<IServiceRequest> request);

	public void requestErrorOccured(SoftReference<IServiceRequest> request);

}
