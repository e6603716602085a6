/*
 * Creates web-service objects through ServicesFactory and runs them either in the background,
 * where they are tracked in a shared queue, or synchronously on the calling thread. In both cases
 * the outcome is reported to an IServiceAdapterResponseListener. The manager passes itself as the
 * completion listener to every service it creates, so requestDidFinishLoading can drop finished
 * background services from the queue. After construction, every read or change of the queue is
 * synchronized on the list itself. addToBackgroundQueue does not use that queue; it asks the
 * Android sync framework to sync a book.
 */
package com.rentalio.services.manager;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.rentalio.kitaboo.constants.Constants;
import com.rentalio.services.R;
import com.rentalio.services.factory.ServicesFactory;
import com.rentalio.services.interfaces.IService;
import com.rentalio.services.interfaces.IServiceRequest;
import com.rentalio.services.listener.IServiceAdapterResponseListener;
import com.rentalio.services.listener.RequestCompleteListener;

import java.lang.ref.SoftReference;
import java.util.ArrayList;

public class ServiceManager implements RequestCompleteListener
{
   //Singleton instance of this class
	private static ServiceManager _instance;	
	private Context _context;
	private ServicesFactory _factory;
	/*We need this queue as now it is our queue which will manage our background thread services.*/
	private ArrayList<IService> _priorityQueue;
	public static int tmp = 0;
	private int SERVICE_TYPE = 2;
	
	private ServiceManager(Context context)
	{
		_context = context;
		_factory = new ServicesFactory(_context);
		_priorityQueue = new ArrayList<IService>();
	}
	
	/**
	 * Lazily creates the one shared manager; the context from the first call is kept for its
	 * lifetime and later context arguments are ignored.
	 */
	public static ServiceManager getInstance(Context context)
	{
		if(_instance==null)
		{
			_instance = new ServiceManager(context);
		}	
		
		return _instance;
	}
	
	/***
	 * This method add any IServiceRequest object into Priority the background Queue
	 * @param serviceRequest
	 * @param listener
	 */
	public void addtoPriorityQueue(IServiceRequest serviceRequest,IServiceAdapterResponseListener listener)
	{			
		IService service = _factory.getService(SERVICE_TYPE,serviceRequest,this);
		service.addListener(listener);	
		// The service is queued before fetchData is called, so requestDidFinishLoading can find
		// and remove it even if the fetch completes right away.
		synchronized (ServiceManager.this._priorityQueue)
		{
			_priorityQueue.add(service);
		}
		service.fetchData();
	}
	
	
	public void executeImmediately(final IServiceRequest serviceRequest,IServiceAdapterResponseListener listener)
	{
		IService service = _factory.getService(SERVICE_TYPE,serviceRequest,this);
		service.addListener(listener);	
		if(Constants.IS_DEBUG_ENABLED){
			Log.d("TESTSYNC"," RT: "+serviceRequest.getRequestType()+" SR: "+serviceRequest.getClient().getUrl());
		}
		// Runs on the calling thread and never enters the queue; the boolean result picks which
		// listener method receives the request wrapped in a SoftReference.
		boolean isForSuccess = service.executeSync(serviceRequest);
		if(isForSuccess)
		{
			listener.requestCompleted(new SoftReference<IServiceRequest>(serviceRequest));
		}
		else
		{
			listener.requestErrorOccured(new SoftReference<IServiceRequest>(serviceRequest));
		}
	}

	@Override
	public void requestDidFinishLoading(IService service,boolean isForSuccess) 
	{
		// Removes the finished service whatever isForSuccess says; a service that was never queued
		// leaves the queue unchanged.
		synchronized (ServiceManager.this._priorityQueue)
		{
			boolean isPresent = _priorityQueue.contains(service);
			if(isPresent)
			_priorityQueue.remove(service);
		}
	}	
	
	public void addToBackgroundQueue(long _bookId,long lastUpdateTimestamp) 
	{
		
		Bundle _settingsBundle = new Bundle();
		
		_settingsBundle.putBoolean("force", true);
		_settingsBundle.putBoolean("expedited", true);
		_settingsBundle.putLong("BOOKID", _bookId);
		// Get the account list, so that we don't sync if there is no Account.
		final String accountType = _context.getString(R.string.account_type);
		final Account[] _accountsTemp = AccountManager.get(_context).getAccountsByType(accountType);
		
		// With no account of the configured type, no sync is requested; otherwise only the first
		// account is synced, with the book id in the extras.
		if(_accountsTemp.length > 0)
		{
			// Request an immediate sync.
			ContentResolver.requestSync(_accountsTemp[0], _context.getString(R.string.account_authority),_settingsBundle);
		}
	}
	
	public void removeListenerFromQueue(IServiceAdapterResponseListener listener)
	{
		synchronized (ServiceManager.this._priorityQueue)
		{
			// Detaches the listener from the first queued service that holds it and stops there,
			// so a listener registered on several services stays on the rest.
			for(IService obj : _priorityQueue)
			{
				//get all the listeners of obj
				ArrayList<IServiceAdapterResponseListener> coll = obj.getAllListeners();
				boolean result = coll.contains(listener); 
				if(result)
				{
					coll.remove(listener);
					break;
				}
			}
		}
	}
}
