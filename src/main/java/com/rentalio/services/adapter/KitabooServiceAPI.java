package com.rentalio.services.adapter;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import com.rentalio.services.R;
import com.rentalio.services.interfaces.IServiceInterFaceAdapter;

/**
 * Singleton entry to the web services. The application calls init once at start, before getServiceAdapter is used.
 */
public class KitabooServiceAPI
{
	private static KitabooServiceAPI _instance;
	private IServiceInterFaceAdapter _serviceAdapter;

	private KitabooServiceAPI()
	{
	}

	public static KitabooServiceAPI getObject()
	{
		if (_instance == null)
		{
			_instance = new KitabooServiceAPI();
		}
		return _instance;
	}

	/**
	 * Called once by the application at start. It also adds the app's sync account, because
	 * ServiceManager.addToBackgroundQueue requests a sync only when an account of that type exists.
	 */
	public void init(Context context)
	{
		Context appContext = context.getApplicationContext();
		_serviceAdapter = new KitabooServiceAdapter(appContext);
		// returns false when the account is already there
		AccountManager.get(appContext).addAccountExplicitly(
				new Account(appContext.getString(R.string.app_name), appContext.getString(R.string.account_type)), null, null);
	}

	public IServiceInterFaceAdapter getServiceAdapter()
	{
		return _serviceAdapter;
	}
}
