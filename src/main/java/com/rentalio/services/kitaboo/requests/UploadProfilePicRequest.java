package com.rentalio.services.kitaboo.requests;

import android.content.Context;

import com.rentalio.kitaboo.constants.Constants;
import com.rentalio.services.client.NewRestClient;
import com.rentalio.services.client.RequestMethod;
import com.rentalio.services.constants.ServiceConstants;
import com.rentalio.services.exception.ServiceException;
import com.rentalio.services.interfaces.IServiceRequest;
import com.rentalio.services.interfaces.IServiceResponse;
import com.rentalio.services.kitaboo.response.UploadProfilePicResponse;
import com.rentalio.services.utility.ServiceUtility;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * UploadProfilePicRequest receives a request object from caller, set the request parameters. This
 * class also parse the request and return response Object to caller.
 */
public class UploadProfilePicRequest   implements IServiceRequest
{
    // Key of the user object in request and response
    private final String USER                   = "user";

    // Key of the profile picture URL returned by the server
    private final String PROFILE_PIC            = "profilePicURL";
    
    // Key of the profile picture data sent to the server
    private final String PROFILE_PIC_DATA             = "profilePicData";
    private final String FIRSTNAME             = "firstName";
    private final String LASTNAME             = "lastName";
	        
	private Context mContext;
    private NewRestClient mRestClient;
    private UploadProfilePicResponse mUploadProfilePicResponse;

    /**
    * Constructs a new object to fetch information about User Profile Image Update
    * 
    * @param   context                   -		Application Context
    * @param   usertoken		         -		User Token 
    * @param   deviceId			         -		Device ID
    * @param   profilePicData			 -		Image data
    * @param   firstName		         -		First Name of User
    * @param   lastName			         -		Last Name of User
    * 
    */       
	public UploadProfilePicRequest(Context context, String usertoken, String deviceId, String profilePicData, String firstName, String lastName) {
		mContext = context;
				
		// The device ID fills the %1$s path segment. The root is read once here, and canRedirect()
		// returns false, so this URL is never rebuilt.
		String serviceURLString = ServiceConstants.SERVICE_SERVER_ROOT + String.format("services/api/reader/user/%1$s/ANDROID/uploadProfilePic", deviceId);
		mRestClient = new NewRestClient(serviceURLString, mContext);
		mRestClient.addHeader("Content-Type", "application/json");
		mRestClient.addHeader("Accept", "application/json");
		mRestClient.addHeader("usertoken", usertoken);
		// The body is built once at construction. Changing the picture or names later means
		// creating a new request.
		mRestClient.addBody("", getJson(profilePicData, firstName, lastName));
	}
	
	/**
	 * Builds the upload body with all three values nested under "user", e.g.
	 * {"user":{"profilePicData":"...","firstName":"A","lastName":"B"}}. A null argument leaves its
	 * key out, because org.json removes a mapping when put with null.
	 */
	private String getJson(String profilePicData, String firstname, String lastname) {
	    JSONObject profileDataObject = new JSONObject();
	    JSONObject userObj = new JSONObject();
	    String jsonString = "";
	    
	    try {
			userObj.put(PROFILE_PIC_DATA, profilePicData);
			userObj.put(FIRSTNAME, firstname);
			userObj.put(LASTNAME, lastname);
			
			profileDataObject.put(USER, userObj);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	    
	    if(profileDataObject != null) {
	    	jsonString = profileDataObject.toString();
	    }
	    
	    return jsonString;
	}
	
	public NewRestClient getClient() {
		return mRestClient;
	}

	public Constants.SERVICETYPES getRequestType() {
		return Constants.SERVICETYPES.UPLOAD_PROFILE_PIC;
	}

	public RequestMethod getRequestMethod() {
		return RequestMethod.POST;
	}

	/**
	 * Succeeds only when responseCode, read as a string, equals "200" ignoring case. A numeric 200
	 * also matches. A non-JSON body or a missing responseCode gives false.
	 */
	public boolean isRequestSuccessful(String data) {
        boolean status = false;
        try {
            JSONObject tmpobj = new JSONObject(data);
            status = tmpobj.getString("responseCode").equalsIgnoreCase("200");
        } catch (JSONException e) {

            e.printStackTrace();
        }
        return status;
    }
	
    public boolean canRedirect() {
        return false;
    }

    public void updateRedirectionUrl() {

    }
    
	/**
	 * The success flag is set before the user fields are read. If "user" or any of its three keys
	 * is missing, parsing stops at that point. Fields set earlier are kept, and getData() still
	 * returns a non-null object.
	 */
	public void fillData(String response) {
		mUploadProfilePicResponse = new UploadProfilePicResponse();
		try {
            JSONObject responseObj = new JSONObject(response);
            mUploadProfilePicResponse.setSuccess(responseObj.getString("responseCode").equalsIgnoreCase("200"));
            JSONObject userDetailsObj = responseObj.getJSONObject(USER);
            mUploadProfilePicResponse.setProfilePicUrl(userDetailsObj.getString(PROFILE_PIC));
            mUploadProfilePicResponse.setFirstName(userDetailsObj.getString(FIRSTNAME));
            mUploadProfilePicResponse.setLastName(userDetailsObj.getString(LASTNAME));
		} catch(JSONException e) {
			e.printStackTrace();
		}
		
	}

	public IServiceResponse getData() {
		return mUploadProfilePicResponse;
	}

	/**
	 * errordata must be non-null. The three exception names are matched ignoring case and map to
	 * code 1 with connectionerror 1001, 1002 or 1003. Any other text is treated as a JSON error
	 * body.
	 */
	public void fillError(String errordata) {
		mUploadProfilePicResponse = new UploadProfilePicResponse();
		try {
			if(errordata.equalsIgnoreCase("ConnectTimeoutException")) {
				mUploadProfilePicResponse.setSuccess(false);
				HashMap<String, Integer> fileds = new HashMap<String, Integer>();
				fileds.put("connectionerror", 1001);
				mUploadProfilePicResponse.setErrorMessage(new ServiceException(1,"SERVER_CONNECTIONEXCEPTION", getRequestType(), fileds));
			}
			else if(errordata.equalsIgnoreCase("SocketTimeoutException")) {
				mUploadProfilePicResponse.setSuccess(false);
				HashMap<String, Integer> fileds = new HashMap<String, Integer>();
				fileds.put("connectionerror", 1002);
				mUploadProfilePicResponse.setErrorMessage(new ServiceException(1,"SERVER_SOCKETTIMEOUTEXCEPTION", getRequestType(), fileds));
			}
			else if(errordata.equalsIgnoreCase("Exception")) {
				mUploadProfilePicResponse.setSuccess(false);
				HashMap<String, Integer> fileds = new HashMap<String, Integer>();
				fileds.put("connectionerror", 1003);
				mUploadProfilePicResponse.setErrorMessage(new ServiceException(1,"SERVER_UNKNOWNEXCEPTION", getRequestType(), fileds));
			}
			else {
				// If errordata is not JSON, the exception is caught here. The response is then
				// marked unsuccessful with an unknown-exception error.
				JSONObject tmpobj = new JSONObject(errordata);
				mUploadProfilePicResponse.setSuccess(false);
				mUploadProfilePicResponse.setErrorMessage(getExeptionFromRespose(tmpobj));
			}
		} catch(JSONException e) {
			e.printStackTrace();
			fillError("Exception");
		}
	}
	
	/**
	 * Returns null when "responseCode" is not an int. An absent "invalidFields" gives empty fields. A missing
	 * "responseMsg" becomes an empty message.
	 */
	private ServiceException getExeptionFromRespose(JSONObject json) {
		ServiceException e = null;
		try {
			HashMap<String, Integer> fileds = json.has("invalidFields") ? (HashMap<String, Integer>)ServiceUtility.jsontoMap(json.getJSONObject("invalidFields")) : new HashMap<String, Integer>();
			e = new ServiceException(json.getInt("responseCode"), json.has("responseMsg") ? json.getString("responseMsg") : "" , getRequestType(), fileds);
		} catch (Exception e1) {
		}
		return e;
	}
}
