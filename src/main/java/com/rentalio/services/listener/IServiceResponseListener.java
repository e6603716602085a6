package com.rentalio.services.listener;

import com.rentalio.services.exception.ServiceException;
import com.rentalio.services.interfaces.IServiceResponse;

/** This interface is implemented by others whom wants to be notified about completion of *
 *  the web service response . This interface provide set of abstract methods which are   *
 *  implemented in inheriting classes.                                                    *
 *                                                                                        */
 
public interface IServiceResponseListener {
     /**
      * Receives the response of a web service request that completed.
      */
     public void requestCompleted(IServiceResponse data);
     /**
      * Receives the ServiceException of a request that failed.
      */
     public void requestErrorOccured(ServiceException serviceException);

}
