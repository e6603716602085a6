/*
 * Asks the reader service, by GET, for a URL tied to a client id and an integer type, and stores
 * the returned responseMsg in a ForgotPasswordResponse. The constructor builds the URL and JSON
 * headers. fillData and fillError each replace mForgotPasswordResponse, which getData returns.
 * Connection markers and JSON error bodies become ServiceException values with connectionerror
 * codes or invalidFields.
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
import com.rentalio.services.kitaboo.response.ForgotPasswordResponse;
import com.rentalio.services.utility.ServiceUtility;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgotPasswordRequest implements IServiceRequest
{
	private NewRestClient mRestClient;
	private ForgotPasswordResponse mForgotPasswordResponse;
	private Context mContext;

	/**
	 * The context is kept only to build the rest client. deviceId goes into the path, while
	 * clientId and type go into the query.
	 */
	public ForgotPasswordRequest(Context mcontext, String deviceId, String clientId, int type)
	{
		this.mContext = mcontext;

		// The int type is formatted in decimal through %3$s, so a type of 2 gives
		// "...getClientUrl?clientID=" followed by the id and "&type=2".
		String forgotUrl = ServiceConstants.SERVICE_SERVER_ROOT
				+ String.format("services/api/reader/user/%1$s/ANDROID/getClientUrl?clientID=%2$s&type=%3$s", deviceId, clientId, type);
		mRestClient = new NewRestClient(forgotUrl, mContext);
		mRestClient.addHeader("Content-Type", "application/json");
		mRestClient.addHeader("Accept", "application/json");
	}

	@Override
	public NewRestClient getClient()
	{
		return mRestClient;
	}

	@Override
	public Constants.SERVICETYPES getRequestType()
	{
		return Constants.SERVICETYPES.FORGOT_PASSWORD_REQUEST_URL;
	}

	@Override
	public RequestMethod getRequestMethod()
	{
		return RequestMethod.GET;
	}

	@Override
	public boolean isRequestSuccessful(String xmlData)
	{
		// Returns true only when responseCode equals "200" ignoring case. A parse failure prints a
		// stack trace unconditionally and returns false.
		boolean isrequestsuccessful = false;
		JSONObject jsonObject;

		try
		{
			jsonObject = new JSONObject(xmlData);
			String responsecode = jsonObject.getString("responseCode");
			if (responsecode.equalsIgnoreCase("200"))
			{
				isrequestsuccessful = true;
			}
			else
			{
				isrequestsuccessful = false;
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}

		return isrequestsuccessful;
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

		mForgotPasswordResponse = new ForgotPasswordResponse();

		JSONObject jsonObject;

		try
		{
			jsonObject = new JSONObject(xmlData);

			// The success flag is set first. If responseMsg is missing, the caught JSONException
			// leaves the flag set and no URL stored.
			mForgotPasswordResponse
					.setSuccess(jsonObject.getString("responseCode").equalsIgnoreCase("200"));
			// responseMsg is stored as the URL whatever the response code is.
			mForgotPasswordResponse.setForgotUrl(jsonObject.getString("responseMsg"));
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public IServiceResponse getData()
	{
		return mForgotPasswordResponse;
	}

	@Override
	public void fillError(String xmlData)
	{
		// The markers ConnectTimeoutException, SocketTimeoutException and Exception, matched
		// ignoring case, give codes 1001, 1002 and 1003.
		mForgotPasswordResponse = new ForgotPasswordResponse();
		if (xmlData.equalsIgnoreCase("ConnectTimeoutException"))
		{
			mForgotPasswordResponse.setSuccess(false);
			HashMap<String, Integer> connection = new HashMap<String, Integer>();
			connection.put("connectionerror", 1001);
			mForgotPasswordResponse.setErrorMessage(new ServiceException(1,
					"SERVER_CONNECTIONEXCEPTION", getRequestType(), connection));
		}
		else if (xmlData.equalsIgnoreCase("SocketTimeoutException"))
		{
			mForgotPasswordResponse.setSuccess(false);
			HashMap<String, Integer> connection = new HashMap<String, Integer>();
			connection.put("connectionerror", 1002);
			mForgotPasswordResponse.setErrorMessage(new ServiceException(1,
					"SERVER_SOCKETTIMEOUTEXCEPTION", getRequestType(), connection));
		}
		else if (xmlData.equalsIgnoreCase("Exception"))
		{
			mForgotPasswordResponse.setSuccess(false);
			HashMap<String, Integer> connection = new HashMap<String, Integer>();
			connection.put("connectionerror", 1003);
			mForgotPasswordResponse.setErrorMessage(new ServiceException(1,
					"SERVER_UNKNOWNEXCEPTION", getRequestType(), connection));

		}
		else
		{
			JSONObject jsonObject;
			try
			{
				// A non-JSON error body prints a stack trace and leaves the response without an
				// error message.
				jsonObject = new JSONObject(xmlData);

				mForgotPasswordResponse.setSuccess(false);
				mForgotPasswordResponse.setErrorMessage(getExeptionFromRespose(jsonObject));
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * invalidFields and responseCode are required, or the result is null; a missing responseMsg
	 * becomes an empty string.
	 */
	private ServiceException getExeptionFromRespose(JSONObject jsonobj)
	{
		ServiceException mServiceException = null;
		try
		{
			HashMap<String, Integer> fileds = (HashMap<String, Integer>) ServiceUtility
					.jsontoMap(jsonobj.getJSONObject("invalidFields"));
			mServiceException = new ServiceException(jsonobj.getInt("responseCode"),
					(jsonobj.has("responseMsg")) ? jsonobj.getString("responseMsg") : "", getRequestType(), fileds);
		}
		catch (Exception e)
		{
		}

		return mServiceException;
	}

}
