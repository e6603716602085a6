package com.rentalio.services.factory;

import android.content.Context;

import com.rentalio.services.connector.ServerInterface;
import com.rentalio.services.interfaces.IService;
import com.rentalio.services.interfaces.IServiceRequest;
import com.rentalio.services.listener.RequestCompleteListener;

/**
 * <p>This is ServicesFactory class which gives you an object of all services which are defined in library. </p>
 */
public class ServicesFactory {

	private Context _context;

	public ServicesFactory(Context context) {
		_context = context;
	}

	/**
	 * <p>This method will give you service object for given service type according to which request will execute.</p>
	 * 
	 * @param type
	 *            This argument will contain service type for which you want object. Type 2 gives a server
	 *            interface carrying the given request; any other type gives no object.
	 *
	 * @return An object of given service type, or null.
	 */
	public IService getService(int type, IServiceRequest request, RequestCompleteListener callBackListener) {
		IService objInterface = null;
		// Type 1 and any unlisted type leave objInterface null, so callers must check for null
		// before use.
		switch (type) {
		case 1:
			break;
		case 2:
			objInterface = getServerInterface(callBackListener);
			((ServerInterface) objInterface).setRequest(request);
			break;
		}

		return objInterface;
	}

	private ServerInterface getServerInterface(RequestCompleteListener callBackListener) {
		return new ServerInterface(callBackListener, _context);
	}
}
