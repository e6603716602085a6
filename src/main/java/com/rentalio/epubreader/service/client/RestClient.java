/*
 * Sends one HTTP request per execute call and keeps the status code and body on the instance for
 * the caller to read afterwards. The URL, headers and optional body are set first, then execute
 * opens an HttpURLConnection, writes the body for POST or PUT, and picks the input or error stream
 * by status. Any exception is caught inside execute and turned into one of the fixed response
 * strings, so callers branch on getResponse rather than on a throw. The connection is closed in
 * every path, and an instance can be reused, since each execute overwrites mResponse.
 */
package com.rentalio.epubreader.service.client;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.rentalio.epubreader.R;
import com.rentalio.services.client.RequestMethod;
import com.rentalio.epubreader.Utility.Constants;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * HTTP client of the epub reader's requests. After execute, getResponse holds the reply body;
 * for an HTTP error status the server's error body, and for a failed connection one of the
 * names the requests' fillError expects: "ConnectTimeoutException", "SocketTimeoutException" or
 * "Exception".
 */
public class RestClient
{
	private static final String TAG = "RestClient";
	/**
	 * Both limits are in milliseconds, so each phase may take up to 60 seconds. Connecting and
	 * reading are timed separately, so a slow request can run about two minutes in total.
	 */
	private static final int CONNECT_TIMEOUT = 60000;
	private static final int READ_TIMEOUT = 60000;

	private String mUrl;
	private Context mContext;
	/**
	 * Keyed by header name, so adding the same key twice keeps only the last value. These are
	 * applied after the User-Agent line, so a "User-Agent" entry here replaces the built one.
	 */
	private HashMap<String, String> mHeaders = new HashMap<String, String>();
	private String mJSONString;
	private String mResponse;
	/**
	 * Set only once the server returns a status line, so on a fresh client whose connection failed
	 * it stays 0; the timeout branch relies on that.
	 */
	private int mResponseCode;

	public RestClient(String url, Context context)
	{
		mUrl = url;
		mContext = context;
	}

	public void addHeader(String key, String value)
	{
		mHeaders.put(key, value);
	}

	/**
	 * The request body (sent by POST and PUT).
	 */
	public void setJSONString(String json)
	{
		mJSONString = json;
	}

	public String getJSONString()
	{
		return mJSONString;
	}

	public String getResponse()
	{
		return mResponse;
	}

	public int getResponseCode()
	{
		return mResponseCode;
	}

	public void execute(RequestMethod method) throws Exception
	{
		HttpURLConnection connection = null;
		try
		{
			connection = (HttpURLConnection) new URL(mUrl).openConnection();
			connection.setConnectTimeout(CONNECT_TIMEOUT);
			connection.setReadTimeout(READ_TIMEOUT);
			// The enum constant's name is used as the HTTP verb, so RequestMethod names must match
			// real verbs. An unknown verb makes setRequestMethod throw ProtocolException, which
			// ends in the generic Exception branch.
			connection.setRequestMethod(method.name());
			// Built from the app's version string resource and the Android release, e.g.
			// ".../android/9", ahead of the caller's headers.
			connection.setRequestProperty("User-Agent", "Kitaboo/" + mContext.getResources().getString(R.string.app_version_name)
					+ "/android/" + Build.VERSION.RELEASE);
			for (Map.Entry<String, String> header : mHeaders.entrySet())
			{
				connection.setRequestProperty(header.getKey(), header.getValue());
			}
			// GET and DELETE never send a body even if setJSONString was called. A POST with a
			// null body sends none either.
			if ((method == RequestMethod.POST || method == RequestMethod.PUT) && mJSONString != null)
			{
				connection.setDoOutput(true);
				DataOutputStream stream = new DataOutputStream(connection.getOutputStream());
				// Encoded as UTF-8 bytes, so the payload length counts bytes, not characters.
				stream.write(mJSONString.getBytes("UTF-8"));
				stream.flush();
				stream.close();
			}
			// This call sends the request if it has not gone yet and blocks until the status
			// arrives or the read timeout fires.
			mResponseCode = connection.getResponseCode();
			// Codes of 400 and above are read from the error stream, e.g. 404 or 500. That stream
			// can be null when the server sent no body, which gives an empty response instead of a
			// NullPointerException.
			InputStream stream = mResponseCode < HttpURLConnection.HTTP_BAD_REQUEST ? connection.getInputStream()
					: connection.getErrorStream();
			mResponse = stream == null ? "" : readStream(stream);
		}
		catch (java.net.ConnectException e)
		{
			logException(e);
			// A refused or unreachable host gets the same connection string as a connect timeout,
			// so callers see both as one case.
			mResponse = Constants.SERVER_CONNECTIONEXCEPTION;
		}
		catch (SocketTimeoutException e)
		{
			// A connect timeout and a read timeout both arrive as SocketTimeoutException; nothing
			// connected means the connection timed out.
			logException(e);
			mResponse = mResponseCode == 0 && e.getMessage() != null && e.getMessage().contains("connect")
					? Constants.SERVER_CONNECTIONEXCEPTION : Constants.SERVER_SOCKETTIMEOUTEXCEPTION;
		}
		catch (Exception e)
		{
			logException(e);
			mResponse = Constants.SERVER_UNKNOWNEXCEPTION;
		}
		finally
		{
			if (connection != null)
			{
				// Runs after success and after every caught failure alike, so the socket is
				// released even when reading the body throws.
				connection.disconnect();
			}
		}
	}

	private static String readStream(InputStream stream) throws IOException
	{
		// The body is decoded as UTF-8 whatever charset the server declares.
		BufferedReader reader = new BufferedReader(new InputStreamReader(stream, "UTF-8"));
		StringBuilder builder = new StringBuilder();
		String line;
		try
		{
			while ((line = reader.readLine()) != null)
			{
				// readLine drops the line ending, so each line gets "\n" back; "a\r\nb" becomes
				// "a\nb\n", always ending in a newline even if the body did not.
				builder.append(line).append('\n');
			}
		}
		finally
		{
			reader.close();
		}
		return builder.toString();
	}

	private static void logException(Exception e)
	{
		if (Constants.IS_DEBUG_ENABLED)
		{
			// Prefixing "" keeps a null message from reaching Log.e as null; the stack trace is
			// logged too.
			Log.e(TAG, "" + e.getMessage(), e);
		}
	}
}
