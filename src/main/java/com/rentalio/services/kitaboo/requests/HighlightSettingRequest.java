/*
 * Saves a book's highlight sharing settings to the reader service by POST. The share user ids and
 * receive user ids of all given classes are merged into two flat JSON arrays, which form the
 * request body. The constructor builds the URL, body and headers, including usertoken. Only the
 * success flag is taken from a normal response. fillError maps connection markers or a JSON error
 * body to a ServiceException. Both fillData and fillError replace mResponseObj, which getData
 * returns.
 */
package com.rentalio.services.kitaboo.requests;

import android.content.Context;

import com.rentalio.kitaboo.constants.Constants;
import com.rentalio.kitaboocloud.datamodel.UserClassVO;
import com.rentalio.kitaboocloud.interfaces.IClass;
import com.rentalio.services.client.NewRestClient;
import com.rentalio.services.client.RequestMethod;
import com.rentalio.services.constants.ServiceConstants;
import com.rentalio.services.exception.ServiceException;
import com.rentalio.services.interfaces.IServiceRequest;
import com.rentalio.services.interfaces.IServiceResponse;
import com.rentalio.services.kitaboo.response.HighlightSettingServiceResponse;
import com.rentalio.services.utility.ServiceUtility;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

    /**
     * This service saves the highlight share and receive settings of a book on the server.
     *
     */
    public class HighlightSettingRequest implements IServiceRequest
    {
        
        /**
         * Holds the URL, the JSON body and the three headers, all set in the constructor.
         */
        private NewRestClient mClient = null;
        
        private HighlightSettingServiceResponse mResponseObj;
        

        /**
         * These are the key names under which the two id arrays are sent in the body.
         */
        private final String HIGHLIGHT_SHARED_SETTING_TAG = "shareList";
	    private final String HIGHLIGHT_RECEIVED_SETTING_TAG = "recieveList";
	    
        
        /**
         * This service saves the highlight share and receive settings of a book on the server.
         * @param context
         * @param classLists
         * @param usertoken
         * @param deviceID
         * @param bookID
         */
        public HighlightSettingRequest(Context context ,  ArrayList<IClass> classLists  , String usertoken , String deviceID  , String bookID)
        {
    		
    		// The device id and book id fill the two path placeholders in order.
    		String url = ServiceConstants.SERVICE_SERVER_ROOT +
    		 String.format("services/api/reader/user/%1$s/ANDROID/%2$s/saveHighlightSetting", deviceID, bookID);
    		
    		mClient = new NewRestClient(url, context);
    		// The body is built from the class list before it is attached, so classLists must not
    		// be null.
    		String jsonData = getJSonLoginString(classLists);
    		
    		mClient.addBody("", jsonData);
    		mClient.addHeader("Content-Type", "application/json");
    		mClient.addHeader("Accept", "application/json");
    		
    		mClient.addHeader("usertoken", usertoken);
    		
    	}
        
        
        /**
         * Builds {"recieveList":[...],"shareList":[...]}. Example: class A shares with 1 and 2 and
         * class B shares with 2 and 3, which gives shareList [1,2,2,3]. Duplicates are kept, and
         * order follows the list. An empty class list gives two empty arrays.
         */
        private String getJSonLoginString(ArrayList<IClass> classLists) {

			JSONObject obj = null;

			try {
				obj = new JSONObject();
				JSONArray highlightsettingsharedArr = new JSONArray();
				JSONArray highlightsettingreceivedArr = new JSONArray();
				// Each element is cast to UserClassVO, so an IClass of any other type throws
				// ClassCastException, which is not caught here.
				for (IClass iClass : classLists) {
					UserClassVO userclassVO = (UserClassVO) iClass;

					for (Integer intsharedUser : userclassVO.getShareUserList()) {
						highlightsettingsharedArr.put(intsharedUser.intValue());
					}

				}
				
				// A second pass over the same list gathers receive ids, so each array is filled
				// independently in class order.
				for (IClass iClass : classLists) {
					UserClassVO userclassVO = (UserClassVO) iClass;

					for (Integer intRecieveUser : userclassVO.getRecieveUserList()) {
						highlightsettingreceivedArr.put(intRecieveUser.intValue());
					}

				}
				obj.put(HIGHLIGHT_RECEIVED_SETTING_TAG, highlightsettingreceivedArr);
				obj.put(HIGHLIGHT_SHARED_SETTING_TAG, highlightsettingsharedArr);
						
			
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// obj is assigned before anything in the try can throw, so it is never null here. A
			// failed put would leave a partial object.
			return obj.toString();
		}
        
        public NewRestClient getClient()
        {
    		 return mClient;
    	}

        @Override
        public Constants.SERVICETYPES getRequestType()
        {
            return Constants.SERVICETYPES.HIGHLIGHTSETTING;
        }

        @Override
        public boolean isRequestSuccessful(String xmlData)
        {
    		// Returns true only when responseCode equals "200" ignoring case. Bad JSON prints a
    		// stack trace and returns false.
    		boolean isrequestsuccessful =  false;
    		JSONObject jsonObject;

    		try
    		{
    			jsonObject = new JSONObject(xmlData);
    			String responsecode = jsonObject.getString("responseCode");
    			if (responsecode.equalsIgnoreCase("200"))
    			{
    				isrequestsuccessful  = true;
    			}
    			else
    			{
    				isrequestsuccessful  = false;
    			}
    		}
    		catch (JSONException e)
    		{
    			e.printStackTrace();
    		}
    	
    		return isrequestsuccessful ;
        }

        @Override
        public RequestMethod getRequestMethod()
        {
            return RequestMethod.POST;
        }

        @Override
        public boolean canRedirect()
        {
            return false;
        }

        @Override
        public void updateRedirectionUrl()
        {
            
        }

        @Override
        public void fillData(String xmlData)
        {
        	// Only the success flag is read from the response. A body that is not JSON or lacks
        	// responseCode leaves the flag at its default, and the exception is swallowed.
        	mResponseObj = new HighlightSettingServiceResponse();
    		JSONObject jsonObject;
    		    
    		try
    		{
    			jsonObject = new JSONObject(xmlData);
    			mResponseObj.setSuccess( jsonObject.getString("responseCode").equalsIgnoreCase("200"));
    		}
    		catch (Exception e)
    		{
    		}        
        }
        
       
        
        
        @Override
        public IServiceResponse getData()
        {
            return mResponseObj;
        }

        @Override
        public void fillError(String errordata) 
        {
        	mResponseObj = new HighlightSettingServiceResponse();
    		JSONObject jsonObject;
    		
    		// The markers give codes 1001, 1002 and 1003. Any other text is parsed as a JSON error
    		// body, and a non-JSON body leaves no error message.
    		if(errordata.equalsIgnoreCase("ConnectTimeoutException"))
    		{
    			mResponseObj.setSuccess(false);
    			HashMap<String, Integer> connection = new HashMap<String, Integer>();
    			connection.put("connectionerror", 1001);
    			mResponseObj.setErrorMessage(new ServiceException(1,"SERVER_CONNECTIONEXCEPTION", getRequestType(), connection));
    		}
    		else if(errordata.equalsIgnoreCase("SocketTimeoutException"))
    		{
    			mResponseObj.setSuccess(false);
    			HashMap<String, Integer> connection = new HashMap<String, Integer>();
    			connection.put("connectionerror", 1002);
    			mResponseObj.setErrorMessage(new ServiceException(1,"SERVER_SOCKETTIMEOUTEXCEPTION", getRequestType(), connection));
    		}
    		else if(errordata.equalsIgnoreCase("Exception"))
    		{
    			mResponseObj.setSuccess(false);
    			HashMap<String, Integer> connection = new HashMap<String, Integer>();
    			connection.put("connectionerror", 1003);
    			mResponseObj.setErrorMessage(new ServiceException(1,"SERVER_UNKNOWNEXCEPTION", getRequestType(), connection));
    			
    		}
    		else
    		{
    			try
    			{
    				jsonObject = new JSONObject(errordata);
    				
    				mResponseObj.setSuccess(false);
    				mResponseObj.setErrorMessage(getExeptionFromRespose(jsonObject)); 
    			}
    			catch (Exception e)
    			{
    			}
    			
    		}
        	
        }
        
        /**
         * Returns null when invalidFields or responseCode is missing; a missing responseMsg
         * becomes an empty string.
         */
        private ServiceException getExeptionFromRespose(JSONObject jsonobj)
    	{
    		ServiceException mServiceException = null;
    		
    		
    		try
    		{
    			HashMap<String, Integer> fileds = (HashMap<String, Integer>)ServiceUtility.jsontoMap(jsonobj.getJSONObject("invalidFields"));
    			mServiceException = new ServiceException(jsonobj.getInt("responseCode"), 
    			(jsonobj.has("responseMsg")) ? 
    			jsonobj.getString("responseMsg") : "", 
    			getRequestType(),fileds);
    			
    			
    		}
    		catch (Exception e)
    		{
    		}
    		
    		return mServiceException;
    	}

		
        
    }
