/*
 * Builds a POST to the server's webViewUser validation path, with deviceId in the path and
 * clientId in the query string. The body is a flat JSON object holding the user id, token, status
 * and bookshelf version. A reply is parsed by fillData and a failure by fillError. Each of these
 * replaces the single _responseObj that getData hands back, so getData returns null until one of
 * them has run.
 */
package com.rentalio.services.kitaboo.requests;

import android.content.Context;

import com.rentalio.kitaboo.constants.Constants;
import com.rentalio.services.client.NewRestClient;
import com.rentalio.services.client.RequestMethod;
import com.rentalio.services.constants.ServiceConstants;
import com.rentalio.services.exception.ServiceException;
import com.rentalio.services.interfaces.IServiceRequest;
import com.rentalio.services.interfaces.IServiceResponse;
import com.rentalio.services.kitaboo.response.WebViewUserTokenResponse;
import com.rentalio.services.utility.ServiceUtility;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebViewUserTokenRequest implements IServiceRequest{

	private NewRestClient mClient;
	private WebViewUserTokenResponse _responseObj;
	
	/**
	 * The body is added before the headers. If building the JSON throws, the trace is printed and
	 * addBody is never called, so the request carries no body.
	 */
	public WebViewUserTokenRequest(Context context, String userId, String usertoken, String status, String bookshelfVersion, String deviceId, String clientId) {
		String serviceURLString = ServiceConstants.SERVICE_SERVER_ROOT + String.format("services/api/reader/user/%1$s/PC/validation/webViewUser?clientID=%2$s", deviceId, clientId);
		mClient = new NewRestClient(serviceURLString, context);
		try {
			mClient.addBody("", getJSonWebViewUserToken(userId, usertoken, status, bookshelfVersion));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		mClient.addHeader("Content-Type", "application/json");
		mClient.addHeader("Accept", "application/json");
	}
	
	/**
	 * With org.json, putting a null value removes the key, so a null argument leaves that key out
	 * of the body rather than sending null.
	 */
	private String getJSonWebViewUserToken(String userId, String usertoken,
			String status, String bookshelfVersion) throws JSONException {
		JSONObject user = new JSONObject();
		user.put("userid", userId);
		user.put("token", usertoken);
		user.put("status", status);
		user.put("bookshelfversion",bookshelfVersion);
		return user.toString();
	}

	@Override
	public NewRestClient getClient() {
		return mClient;
	}

	@Override
	public Constants.SERVICETYPES getRequestType() {
		return Constants.SERVICETYPES.LOGINFROMWEBVIEW;
	}

	@Override
	public RequestMethod getRequestMethod() {
		return RequestMethod.POST;
	}

	@Override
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

	@Override
	public boolean canRedirect() {
		return false;
	}

	@Override
	public void updateRedirectionUrl() {
		
	}

	@Override
	public void fillData(String data) {
		_responseObj = new WebViewUserTokenResponse();
		try {
			JSONObject tmpobj = new JSONObject(data);
			_responseObj.setSuccess(tmpobj.getString("responseCode").equalsIgnoreCase("200"));
			JSONObject obj =  tmpobj.getJSONObject("user");
					_responseObj.setUserid(obj.getInt("id"));
		 if(obj.has("profilePicURL")){
		         _responseObj.setProfilePicUrl(obj.getString("profilePicURL"));
		       }   
         _responseObj.setFirstName(obj.getString("firstName"));
         if(obj.has("lastName")){
         _responseObj.setLastName(obj.getString("lastName"));
             }else{
         _responseObj.setLastName("");
         }
         _responseObj.setEmailID(obj.getString("email"));
            if(tmpobj.has("clientAuthToken")){
                _responseObj.setClientAuthToken(tmpobj.getString("clientAuthToken"));
          }
		JSONArray roles=obj.getJSONArray("roles");
		// Each role overwrites the previous one, so only the last role's id and name remain.
		// Because "desc" is only set when present, a description from an earlier role can survive
		// when the last role has none.
		for (int i = 0; i < roles.length(); i++) {
			JSONObject role=roles.getJSONObject(i);
			_responseObj.setRoleID(role.getString("id"));
			_responseObj.setRoleName(role.getString("name"));
			if(role.has("desc"))
		    {
				_responseObj.setRoleDescription(role.getString("desc"));
		    }
		}
				
		// These are read after the roles loop, so a missing or malformed "roles" array also leaves
		// clientID and userToken unset.
		_responseObj.setClientID(tmpobj.getString("clientID"));
		_responseObj.setUserToken(tmpobj.getString("userToken"));

		
		} catch(Exception e) {
			
		}
	}

	@Override
	public IServiceResponse getData() {
		return _responseObj;
	}

	@Override
	public void fillError(String errordata) {
		WebViewUserTokenResponse objRet = new WebViewUserTokenResponse();
		_responseObj = objRet;
			if(errordata.equalsIgnoreCase("ConnectTimeoutException"))
			{
				_responseObj.setSuccess(false);
				HashMap<String,Integer> fileds=new HashMap<String,Integer>();
				fileds.put("connectionerror",1001);
				_responseObj.setErrorMessage(new ServiceException(1, "SERVER_CONNECTIONEXCEPTION", getRequestType(),fileds));
				}
			else if(errordata.equalsIgnoreCase("SocketTimeoutException"))
			{
				_responseObj.setSuccess(false);
				HashMap<String,Integer> fileds=new HashMap<String,Integer>();
				fileds.put("connectionerror",1002);
                _responseObj.setErrorMessage(new ServiceException(1, "SERVER_SOCKETTIMEOUTEXCEPTION", getRequestType(),fileds));
				}
			else if(errordata.equalsIgnoreCase("Exception"))
			{
				_responseObj.setSuccess(false);
				HashMap<String,Integer> fileds=new HashMap<String,Integer>();
				fileds.put("connectionerror",1003);
				_responseObj.setErrorMessage(new ServiceException(1, "SERVER_UNKNOWNEXCEPTION", getRequestType(),fileds));
				}
			else{
			try {
			JSONObject tmpobj = new JSONObject(errordata);
			_responseObj.setSuccess(false);
            _responseObj.setErrorMessage(getExeptionFromRespose(tmpobj));
			} catch(Exception e3) {
				fillError("Exception");
				
			}
			}
		
	}
	
	/**
	 * Returns null when "responseCode" is not an int. A missing "invalidFields" gives an empty
	 * map, and a missing "responseMsg" becomes "".
	 */
	private ServiceException getExeptionFromRespose(JSONObject json)
	{
		ServiceException e=null;
		// An "invalidFields" value that is present but not an object also throws here, and the
		// method returns null.
		try {
			HashMap<String,Integer> fileds=json.has("invalidFields")?(HashMap<String,Integer>)ServiceUtility.jsontoMap(json.getJSONObject("invalidFields")):new HashMap<String,Integer>();
			e= new ServiceException(json.getInt("responseCode"), json.has("responseMsg")?json.getString("responseMsg") :"", getRequestType(), fileds);
		
		}catch (Exception e1) {
			
		}
		return e;
	}
	
	
}
