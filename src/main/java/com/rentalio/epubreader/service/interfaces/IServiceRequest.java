/*
 * Contract each service call meets: it supplies its REST client and HTTP method, judges success,
 * and turns a reply or error into a response.
 */
package com.rentalio.epubreader.service.interfaces;

import com.rentalio.services.client.RequestMethod;
import com.rentalio.epubreader.service.client.RestClient;

public interface IServiceRequest {
	 RestClient getClient();
	 RequestMethod getRequestMethod();
	 boolean isRequestSuccessful(String requestdata);
	 boolean canRedirect();
	 void updateRedirectionUrl();
	 IServiceResponse getData();
	 void fillData(String data);
	 void fillError(String object);
	
}
