/*
 * Wraps HttpURLConnection to send one GET, POST, PUT or DELETE request and keep its status code
 * and body for later reads. Callers set headers, query parameters and a body, call execute, then
 * read getResponse and getResponseCode. execute rethrows any exception that fireRequest caught.
 * Headers and query parameters are removed from their maps as they are applied, so they must be
 * added again before each further execute. A JSON body is kept as received, while a 200 XML body
 * is wrapped into a small JSON object.
 */
package com.rentalio.services.client;

import android.content.Context;
import android.os.Build;

import com.rentalio.kitaboo.constants.utils.Utils;
import com.rentalio.services.R;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

@SuppressWarnings("UnusedDeclaration")
public class NewRestClient
{
	private String							urlString;
	private HashMap<String, String>			mHeaders;
	private String							mRequestbody;
	private int								responseCode;
	private String							message;
	private Context							mContext;
	private String							response;
	private HashMap<String, String>			mQueryParams;

	private final int	CTO_UGC_DATA_DOWNLOAD				= 60000;
	private final int	STO_UGC_DATA_DOWNLOAD				= 60000;
	private final int	LOGIN_CTO_UGC_DATA_DOWNLOAD			= 60000;
	private final int	LOGIN_STO_UGC_DATA_DOWNLOAD			= 60000;
	private final int	HTTP_REQUEST_TIMEOUT_CODE			= 408;
	


	public NewRestClient(String aUrl, Context pcontext)
	{
		urlString = aUrl;
		mContext = pcontext;
		mHeaders = new HashMap<String, String>();
		mQueryParams = new HashMap<String, String>();

	}

	public String getUrl()
	{
		return urlString;
	}
	
	public void addHeader(String key, String val)
	{
		if (mHeaders != null)
		{
			mHeaders.put(key, val);
		}
	}
	
	/**
	 * Only the body is stored; the mimetype argument is not used, so any content type must be set
	 * with addHeader.
	 */
	public void addBody(String mimetype, String body)
	{
		mRequestbody = body;
	}
	
	private Exception	mRequestError;

	public void execute(RequestMethod aMethod) throws Exception
	{
		// Clears an earlier failure so it is not rethrown for this request.
		mRequestError = null;
		// The boolean from fireRequest is discarded; only a caught exception makes execute fail.
		fireRequest(aMethod);
		if (mRequestError != null)
		{
			throw mRequestError;
		}
	}
	
	private void addHeaders(HttpURLConnection aConnection)
	{
		Iterator it = mHeaders.entrySet().iterator();
		while (it.hasNext())
		{
			Map.Entry pair = (Map.Entry) it.next();
			aConnection.setRequestProperty(pair.getKey().toString(), pair.getValue().toString());
			// Removing each entry empties mHeaders, so these headers go out on this request only.
			it.remove(); // avoids a
							// ConcurrentModificationException
		}

	}

	public void setUrl(String aUrl)
	{
		urlString = aUrl;
	}
	
	private void addBody(HttpURLConnection aConnection)
	{
		try
		{
			DataOutputStream lStream = new DataOutputStream(aConnection.getOutputStream());
			// writeBytes sends each char as one byte and drops its high eight bits. A failed write
			// is only logged, and the request still goes on to read the response.
			lStream.writeBytes(mRequestbody);
			lStream.flush();
			lStream.close();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	public void addQueryParams(String key, String val)
	{
		mQueryParams.put(key, val);
	}

	private String getQueryParams()
	{
		StringBuffer lparams = new StringBuffer();
		if (!mQueryParams.isEmpty())
		{
			lparams.append("?");
			Iterator literator = mQueryParams.entrySet().iterator();
			while (literator.hasNext())
			{
				Map.Entry pair = (Map.Entry) literator.next();
				// length() > 1 is true once anything follows the leading "?", so only the first
				// pair has no ampersand: {a=1, b=2} gives ?a=1&b=2, in HashMap order. Keys go out
				// as they are; only values pass through Utils.escapeString.
				lparams.append((lparams.length() > 1 ? "&" : "") + pair.getKey().toString() + "="
						+ Utils.escapeString(pair.getValue().toString()));
				literator.remove(); // avoids a
									// ConcurrentModificationException
			}
		}
		return lparams.toString();
	}

	private void addUserAgent(HttpURLConnection aConnection)
	{
		aConnection.setRequestProperty("User-Agent", "Kitaboo/" + mContext.getResources().getString(R.string.app_version_name) + "/android/"
				+ Build.VERSION.RELEASE);
	}

	private boolean fireRequest(RequestMethod aMethod)
	{
		HttpURLConnection lConnection = null;
		try
		{
			URL lurl;
			URLConnection lUrlConn;

			switch (aMethod)
			{
			case GET:
				// Only GET appends query parameters; the other methods use urlString as it is.
				lurl = new URL(urlString + getQueryParams());
				lUrlConn = lurl.openConnection();
				lConnection = (HttpURLConnection) lUrlConn;
				addUserAgent(lConnection);
				addHeaders(lConnection);
				lConnection.setRequestMethod("GET");
				break;
			case POST:
				lurl = new URL(urlString);
				lUrlConn = lurl.openConnection();
				lConnection = (HttpURLConnection) lUrlConn;
				lConnection.setRequestMethod("POST");
				// setDoOutput has to precede addBody, whose getOutputStream call opens the
				// connection and writes the stored body.
				lConnection.setDoOutput(true);
				addUserAgent(lConnection);
				addHeaders(lConnection);
				addBody(lConnection);
		  
				break;
			case PUT:
			// PUT and DELETE send headers but no body.
			case DELETE:
				lurl = new URL(urlString);
				lConnection = (HttpURLConnection) lurl.openConnection();
				addUserAgent(lConnection);
				addHeaders(lConnection);
				lConnection.setRequestMethod(aMethod.name());
				break;
			default:
				// Any other method leaves lConnection null, so getResponseCode below throws and
				// the exception is kept as the request error.
				break;
			}

			// responseCode is stored before the body is read, so it stays readable even when
			// reading the body throws.
			responseCode = lConnection.getResponseCode();

			String mContentTYpe = lConnection.getContentType();
			// For error statuses HttpURLConnection throws here; the exception lands in the catch
			// and makes execute throw.
			InputStream is = lConnection.getInputStream();
			response = convertStreamToString(is);
			if (response.isEmpty())
				return false;

			// Only an exact, case-insensitive application/xml matches. A type with a charset
			// parameter, or any other type, is parsed as JSON, and a missing content type throws.
			if (mContentTYpe.equalsIgnoreCase("application/xml"))
			{
				if (responseCode == 200)
				{
					// Need to format this with the json object
					JSONObject JsonObject = new JSONObject();
					// The reply becomes a JSON object holding the numeric code under responseCode
					// and the raw text, with its added trailing newline, under xmlData.
					JsonObject.put("responseCode", responseCode);
					JsonObject.put("xmlData", response);

					response = JsonObject.toString();
					return true;
				}
				else
				{
					return false;
				}
			}
			else
			{
				JSONObject responce = new JSONObject(response);
				// getString turns a numeric 200 into the text "200", so both the string and the
				// number count as success.
				if (responce.has("responseCode") && responce.getString("responseCode").equalsIgnoreCase("200"))
				{
					return true;
				}
				else
				{
					return false;
				}
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			mRequestError = ex;
		}
		finally
		{
			if (lConnection != null)
			{
				lConnection.disconnect();
			}
		}
		return false;
	}

	private String convertStreamToString(InputStream is)
	{

		// No charset is given, so bytes are decoded with the platform default.
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		StringBuilder sb = new StringBuilder();
		String line = null;
		try
		{
			while ((line = reader.readLine()) != null)
			{
				// Every line, the last included, gets "\n", so "a\r\nb" comes back as "a\nb\n".
				sb.append(line + "\n");
			}
		}
		catch (IOException ex)
		{
			// On a read failure, whatever was read so far is returned.
			ex.printStackTrace();
		}
		finally
		{
			try
			{
				is.close();
			}
			catch (IOException ex)
			{
				ex.printStackTrace();
			}
		}
		return sb.toString();
	}
	
	public String getErrorMessage()
	{
		return message;
	}
	
	public String getResponse()
	{
		return response;
	}


	public int getResponseCode()
	{
		return responseCode;
	}

}
