package com.rentalio.services.interfaces;

import com.rentalio.kitaboo.constants.Constants;
import com.rentalio.services.client.NewRestClient;
import com.rentalio.services.client.RequestMethod;

/**
 * A request run by ServerInterface: it is sent with its client, judged by isRequestSuccessful, and
 * then builds its response in fillData or fillError, which getData returns.
 */
public interface IServiceRequest {

	public NewRestClient getClient();

	public Constants.SERVICETYPES getRequestType();

	public RequestMethod getRequestMethod();

	public boolean isRequestSuccessful(String data);

	public boolean canRedirect();

	public void updateRedirectionUrl();

	public void fillData(String data);

	public void fillError(String data);

	public IServiceResponse getData();

}
