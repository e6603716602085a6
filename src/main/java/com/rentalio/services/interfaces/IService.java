/*
 * Declares a service that keeps a list of response listeners, runs one request synchronously with
 * a boolean outcome, and fetches data.
 */
package com.rentalio.services.interfaces;

import com.rentalio.services.listener.IServiceAdapterResponseListener;

import java.util.ArrayList;

public interface IService {
	
	public ArrayList<IServiceAdapterResponseListener> getAllListeners();
	
	public void addListener(IServiceAdapterResponseListener obj);
	
	public boolean executeSync(IServiceRequest service); 
	
	public void fetchData();

}
