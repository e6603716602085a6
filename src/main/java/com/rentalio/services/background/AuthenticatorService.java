/*
 * Gives the system a bound service whose binder reaches an authenticator that answers each account
 * request with null. onCreate builds the one Authenticator, and every later onBind hands out that
 * same instance's binder, so the account type exists without any login data.
 */
package com.rentalio.services.background;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

/**
 * Authenticator of the sync account (R.string.account_type). The account only lets the sync
 * framework run SyncAdapter; it holds no credentials, so every operation is left empty.
 */
public class AuthenticatorService extends Service
{
	/**
	 * Set once in onCreate, which the platform runs before any onBind, so onBind can rely on it
	 * being non-null.
	 */
	private Authenticator mAuthenticator;

	@Override
	public void onCreate()
	{
		super.onCreate();
		mAuthenticator = new Authenticator(this);
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return mAuthenticator.getIBinder();
	}

	/**
	 * Static, so it keeps no reference to the enclosing service; the context goes only to the
	 * superclass.
	 */
	private static class Authenticator extends AbstractAccountAuthenticator
	{
		Authenticator(Context context)
		{
			super(context);
		}

		@Override
		public Bundle editProperties(AccountAuthenticatorResponse response, String accountType)
		{
			// Like every override below, this does no work and builds no result bundle.
			return null;
		}

		@Override
		public Bundle addAccount(AccountAuthenticatorResponse response, String accountType, String authTokenType, String[] requiredFeatures, Bundle options)
		{
			return null;
		}

		@Override
		public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options)
		{
			return null;
		}

		@Override
		public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account, String authTokenType, Bundle options)
		{
			return null;
		}

		@Override
		public String getAuthTokenLabel(String authTokenType)
		{
			return null;
		}

		@Override
		public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account, String authTokenType, Bundle options)
		{
			return null;
		}

		@Override
		public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] features)
		{
			return null;
		}
	}
}
