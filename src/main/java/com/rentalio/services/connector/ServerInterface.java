/*
 * Runs one service request through its HTTP client and reports the outcome. executeSync sends the
 * request and follows one redirect when the JSON reply has code 300 with a non-empty message. It
 * stores the raw reply, or an error tag, in _data and passes it to the request's fillData or
 * fillError. fetchData runs that same path on a shared thread pool for the request given to
 * setRequest, so setRequest must be called first. On the main thread the task then notifies every
 * added listener and finally the completion callback; _data is shared between the background call
 * and that callback.
 */
package com.rentalio.services.connector;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.rentalio.kitaboo.constants.threadpool.GlobalThreadPool;
import com.rentalio.services.interfaces.IService;
import com.rentalio.services.interfaces.IServiceRequest;
import com.rentalio.services.listener.IServiceAdapterResponseListener;
import com.rentalio.services.listener.RequestCompleteListener;

import java.lang.ref.SoftReference;
import java.net.SocketTimeoutException;
import java.util.ArrayList;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

import static com.rentalio.services.constants.ServiceConstants.RESPONSECODE_TAG;
import static com.rentalio.services.constants.ServiceConstants.RESPONSEMESSAGE_TAG;
import static com.rentalio.services.constants.ServiceConstants.SERVER_CONNECTIONEXCEPTION;
import static com.rentalio.services.constants.ServiceConstants.SERVER_SOCKETTIMEOUTEXCEPTION;
import static com.rentalio.services.constants.ServiceConstants.SERVER_UNKNOWNEXCEPTION;

public class ServerInterface implements IService
{
	/**
	 * Holds the last raw response body, or one of the ServiceConstants error tags after a throw;
	 * its starting text matches SERVER_UNKNOWNEXCEPTION.
	 */
	private String					_data		= "Exception";
	private RequestCompleteListener	_requestCompleteListener	= null;
	private ArrayList<IServiceAdapterResponseListener> _listeners = null;
	private IServiceRequest		_request = null;
	private Context			_context	= null;
	
	public String get_data()
	{
		return _data;
	}

	public void set_data(final String _data)
	{
		this._data = _data;
	}
	public void setRequest(final IServiceRequest request)
	{
		_request = request;
	}
	public ServerInterface(final RequestCompleteListener callback, final Context context) {
		_context = context;
		_requestCompleteListener = callback;
		// Created here so addListener and both broadcasts never meet a null list.
		_listeners = new ArrayList<IServiceAdapterResponseListener>();
	}

	@Override
	public void fetchData()
	{
		final ExecuteService asyncObj = new ExecuteService();
		// Uses the shared pool rather than AsyncTask's default serial executor, so fetches from
		// several instances can overlap.
		asyncObj.executeOnExecutor(GlobalThreadPool.THREAD_POOL_EXECUTOR,_request);
	}

	/**
	 * Returns true only when the request itself judges the final response successful; otherwise
	 * _data keeps the failing body or an error tag, which is handed to fillError.
	 */
	@Override
	public boolean executeSync(final IServiceRequest request) 
	{
		boolean isRequestSuccessful = false;
		try {
			Log.e("Sending", request.getClient().getUrl());
			request.getClient().execute(request.getRequestMethod());
			_data = request.getClient().getResponse();
			// At most one redirect is followed: the response from the second execute is not
			// checked for a 300 again.
			if (request != null && request.canRedirect() && hasRedirection(_data)) {
				request.updateRedirectionUrl();
				request.getClient().execute(request.getRequestMethod());
				_data = request.getClient().getResponse();
			}
			// Success is decided by the request from the body, not by this class, so each request
			// type sets its own rule.
			isRequestSuccessful = request.isRequestSuccessful(_data);
			if(isRequestSuccessful)
			{
				request.fillData(_data);
			}
			else
			{
				request.fillError(_data);			
			}
		} catch (ConnectTimeoutException e)
		{					
			// Timeouts map to their own tags so listeners reading _data can tell a connect timeout
			// from a read timeout.
			isRequestSuccessful = false;
			_data = SERVER_CONNECTIONEXCEPTION;
			if (request != null)
			{
				request.fillError(_data);			
			}
			e.printStackTrace();
		} catch (SocketTimeoutException e) {			
			// A read timeout on an open connection lands here rather than in the generic branch
			// below.
			isRequestSuccessful = false;
			_data = SERVER_SOCKETTIMEOUTEXCEPTION;
			if (request != null)
			{
				request.fillError(_data);			
			}
			e.printStackTrace();
		} catch (Exception e) {			
			// Any other throw ends here with the generic tag, including one raised inside fillData
			// after a successful call, which then also gets fillError.
			isRequestSuccessful = false;
			_data = SERVER_UNKNOWNEXCEPTION;
			if (request != null)
			{
				request.fillError(_data);			
			}
			e.printStackTrace();
		}
		return isRequestSuccessful;
	}

	// A response code of 300 with a non-empty message means the request must be redirected
	private boolean hasRedirection(final String data) {
		// Example: {"responseCode":"300","responseMsg":"moved"} gives true; code "200", or "300"
		// with an empty message, gives false. Malformed JSON or a missing key throws
		// JSONException, which is caught and gives false.
		try {
			if (data != null) {
				final JSONObject JsonObject = new JSONObject(data);
				final String responseCode = JsonObject.getString(RESPONSECODE_TAG);
				if (responseCode != null && responseCode.equalsIgnoreCase("300")) {
					if (!JsonObject.getString(RESPONSEMESSAGE_TAG).isEmpty()) {
						return true;
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return false;
	}

	@Override
	public void addListener(final IServiceAdapterResponseListener listener) {
		_listeners.add(listener);
	}
	
	/**
	 * Each listener gets its own SoftReference to the current request, not the string; results are
	 * read from what fillData or fillError stored on the request.
	 */
	private void broadcastSuccessToListeners(String data) {
		for (IServiceAdapterResponseListener val : _listeners) {
			val.requestCompleted(new SoftReference<IServiceRequest>(_request));
		}
	}
	
	private void broadcastFailureToListeners(String error) {
		for (IServiceAdapterResponseListener val : _listeners) {
			val.requestErrorOccured(new SoftReference<IServiceRequest>(_request));
		}
	}

	@Override
	public ArrayList<IServiceAdapterResponseListener> getAllListeners() {
		return _listeners;
	}
	
	/**
	 * Wraps executeSync for fetchData; doInBackground runs on the pool thread and onPostExecute on
	 * the main thread.
	 */
	private class ExecuteService extends AsyncTask<IServiceRequest, Void, Boolean>
	{
		@Override
		protected Boolean doInBackground(final IServiceRequest... params)
		{
			// Only the first request passed is run.
			return executeSync(params[0]);
		}
		@Override
		protected void onPostExecute(final Boolean result)
		{
			super.onPostExecute(result);
			if(result)
			{
				broadcastSuccessToListeners(_data);				
			}
			else
			{
				broadcastFailureToListeners(_data);
			}
			// Fires after all listeners, with this instance, so the caller can read _data or the
			// request once broadcasting is done.
			_requestCompleteListener.requestDidFinishLoading(ServerInterface.this,result);
		}
	}

}
