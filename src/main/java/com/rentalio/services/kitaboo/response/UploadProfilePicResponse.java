/*
 * Holds the outcome of a profile picture upload, filled in by setters. It keeps a success flag, an
 * optional error, the picture URL and the user's first and last names. Each value stays at its
 * default until it is set.
 */
package com.rentalio.services.kitaboo.response;

import com.rentalio.kitaboo.constants.Constants;
import com.rentalio.services.exception.ServiceException;
import com.rentalio.services.interfaces.IServiceResponse;

/**
 * Result of a profile picture upload: the URL the server now serves the picture from, and the
 * user's names as the server holds them.
 */
public class UploadProfilePicResponse implements IServiceResponse {

	/**
	 * Stays false until setSuccess is called.
	 */
	private boolean isSuccess = false;
	private ServiceException _errorMessage;
	/**
	 * The picture URL and the two names stay null until set.
	 */
	private String _profilePicUrl;
	private String _firstName;
	private String _lastName;

	@Override
	public Constants.SERVICETYPES getResponseRequestType() {
		// The same type is returned whatever the outcome.
		return Constants.SERVICETYPES.UPLOAD_PROFILE_PIC;
	}

	public void setSuccess(final boolean isSuccess)
	{
		this.isSuccess = isSuccess;
	}

	@Override
	public boolean isSuccess() {
		return this.isSuccess;
	}

	public String getProfilePicUrl() {
		// Returns null when no URL was set, for example after a failed upload that only set an
		// error.
		return _profilePicUrl;
	}

	public void setProfilePicUrl(String profilePicUrl) {
		this._profilePicUrl = profilePicUrl;
	}

	public String getFirstName() {
		return _firstName;
	}

	public void setFirstName(String firstName) {
		this._firstName = firstName;
	}

	public String getLastName() {
		return _lastName;
	}

	public void setLastName(String lastName) {
		this._lastName = lastName;
	}

	@Override
	public ServiceException getErrorMessage() {
		// Null unless setErrorMessage has been called.
		return _errorMessage;
	}

	public void setErrorMessage(final ServiceException errorMessage) {
		this._errorMessage = errorMessage;
	}
}
