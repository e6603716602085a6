/*
 * Holds one user's identity, role, session credentials, branding strings and highlight-sharing
 * flags as a serializable value behind IUser, plus two transient listener lists.
 * updateUserFromService copies fields from a service JSON object and then calls
 * broadcastUserUpdated, which notifies the user-updated delegates reached through SoftReferences.
 * profilePicUploadStatus forwards an upload result to the registered ProfilePicStatus listeners.
 * Both lists are created on first registration and are null again after deserialization, so every
 * method that reads them checks for null first.
 */
package com.rentalio.kitaboocloud.datamodel;

import com.rentalio.kitaboo.camera.interfaces.ProfilePicStatus;
import com.rentalio.kitaboocloud.interfaces.IUser;
import com.rentalio.kitaboocloud.listeners.UserUpdatedListener;

import java.io.Serializable;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A user of the shelf: the logged-in user held by UserController, a user read from the DB or a
 * service response, or a member of a class. Listeners are not serialized.
 */
public class UserVO implements IUser, Serializable {

	/**
	 * An explicit serialVersionUID makes the stream check compare this value instead of one
	 * computed from the class shape.
	 */
	private static final long serialVersionUID = 1L;

	private long mUserID;
	private String mUserName;
	private String mFirstName;
	private String mLastName;
	private String mDisplayName;
	private String mEMail;
	private String mRoleID;
	private String mRoleName;
	private String mRoleDesc;
	/**
	 * logout sets this token and mPassword to null and leaves every other field as it was.
	 */
	private String mToken;
	private String mPassword;
	private String mProfilePic;
	private String mColor;
	private String mLogoUrl;
	private String mClientID;
	private String mClientAuthToken;
	private long mLoginTime;
	private boolean mIsActionTaken;
	private boolean mHighlightRecieveWithUser;
	private boolean mHighlightSharedWithUser;

	/**
	 * Delegates are held through SoftReferences, so this user does not by itself keep a listener
	 * reachable. A reference the collector has cleared stays in the list until
	 * broadcastUserUpdated meets it. The list is transient, so it is null after deserialization as
	 * well as before the first add.
	 */
	private transient ArrayList<SoftReference<UserUpdatedListener>> mUserUpdatedDelegates;
	/**
	 * Strong references, transient and lazily created; duplicates are screened with equals.
	 */
	private transient ArrayList<ProfilePicStatus> mProfilePicStatusListeners;

	public UserVO() {
	}

	@Override
	public long getUserID() {
		return mUserID;
	}

	public void setUserID(long userID) {
		mUserID = userID;
	}

	@Override
	public String getUserName() {
		return mUserName;
	}

	public void setUserName(String userName) {
		mUserName = userName;
	}

	@Override
	public String getFirstName() {
		return mFirstName;
	}

	public void setFirstName(String firstName) {
		mFirstName = firstName;
	}

	@Override
	public String getLastName() {
		return mLastName;
	}

	public void setLastName(String lastName) {
		mLastName = lastName;
	}

	@Override
	public String getDisplayName() {
		return mDisplayName;
	}

	public void setDisplayName(String displayName) {
		mDisplayName = displayName;
	}

	@Override
	public String getEMail() {
		return mEMail;
	}

	public void setEMail(String eMail) {
		mEMail = eMail;
	}

	public String getRoleID() {
		return mRoleID;
	}

	public void setRoleID(String roleID) {
		mRoleID = roleID;
	}

	@Override
	public String getRoleName() {
		return mRoleName;
	}

	public void setRoleName(String roleName) {
		mRoleName = roleName;
	}

	public String getRoleDesc() {
		return mRoleDesc;
	}

	public void setRoleDesc(String roleDesc) {
		mRoleDesc = roleDesc;
	}

	@Override
	public String getToken() {
		return mToken;
	}

	@Override
	public void setToken(String token) {
		mToken = token;
	}

	@Override
	public String getPassword() {
		return mPassword;
	}

	public void setUserPassword(String password) {
		mPassword = password;
	}

	@Override
	public String getProfilePic() {
		return mProfilePic;
	}

	public void setProfilePic(String profilePic) {
		mProfilePic = profilePic;
	}

	@Override
	public String getColor() {
		return mColor;
	}

	public void setColor(String color) {
		mColor = color;
	}

	@Override
	public String getLogoUrl() {
		return mLogoUrl;
	}

	public void setLogoUrl(String logoUrl) {
		mLogoUrl = logoUrl;
	}

	@Override
	public String getClientID() {
		return mClientID;
	}

	public void setClientID(String clientID) {
		mClientID = clientID;
	}

	@Override
	public String getClientAuth() {
		return mClientAuthToken;
	}

	public void setClientAuthToken(String clientAuthToken) {
		mClientAuthToken = clientAuthToken;
	}

	public long getLoginTime() {
		return mLoginTime;
	}

	public void setLoginTime(long loginTime) {
		mLoginTime = loginTime;
	}

	@Override
	public boolean isActionTaken() {
		return mIsActionTaken;
	}

	public void setActionTaken(boolean isActionTaken) {
		mIsActionTaken = isActionTaken;
	}

	@Override
	public boolean ishighlightRecieveWithUser() {
		return mHighlightRecieveWithUser;
	}

	@Override
	public boolean ishighlightSharedWithUser() {
		return mHighlightSharedWithUser;
	}

	@Override
	public void sethighlightRecieveWithUser(boolean status) {
		mHighlightRecieveWithUser = status;
	}

	@Override
	public void sethighlightSharedWithUser(boolean status) {
		mHighlightSharedWithUser = status;
	}

	/**
	 * Forgets the session of this user (token and password).
	 */
	@Override
	public void logout() {
		mToken = null;
		mPassword = null;
	}

	/**
	 * A listener is kept once, compared by referent.
	 */
	@Override
	public void addUserUpdatedDelegate(SoftReference<UserUpdatedListener> userUpdated) {
		if (mUserUpdatedDelegates == null) {
			mUserUpdatedDelegates = new ArrayList<SoftReference<UserUpdatedListener>>();
		}
		// The duplicate check is by identity of the referent, not of the SoftReference. Wrapping
		// the same listener in two new SoftReferences therefore registers it only once.
		if (indexOfDelegate(userUpdated.get()) < 0) {
			mUserUpdatedDelegates.add(userUpdated);
		}
	}

	@Override
	public void removeUserUpdatedDelegate(SoftReference<UserUpdatedListener> paramSoftReference) {
		// Removal matches by referent, so a fresh SoftReference to an earlier listener works.
		// Before any add, indexOfDelegate returns -1 and nothing is removed.
		int index = indexOfDelegate(paramSoftReference.get());
		if (index >= 0) {
			mUserUpdatedDelegates.remove(index);
		}
	}

	/**
	 * Empties the list but keeps it allocated; a null list is left null.
	 */
	public void removeAllUserUpdatedDelegates() {
		if (mUserUpdatedDelegates != null) {
			mUserUpdatedDelegates.clear();
		}
	}

	private int indexOfDelegate(UserUpdatedListener listener) {
		if (mUserUpdatedDelegates != null) {
			for (int i = 0; i < mUserUpdatedDelegates.size(); i++) {
				// Compares with ==, so a listener that overrides equals is matched only as the
				// same object.
				if (mUserUpdatedDelegates.get(i).get() == listener) {
					return i;
				}
			}
		}
		return -1;
	}

	/**
	 * Tells every live delegate that the user changed. Collected delegates are dropped.
	 */
	public void broadcastUserUpdated(boolean isSuccess, boolean isFromService) {
		if (mUserUpdatedDelegates == null) {
			return;
		}
		// Walks a copy, so dropping cleared references below does not disturb the iteration and
		// raise ConcurrentModificationException. The same holds when listeners add or remove
		// delegates inside userUpdated.
		ArrayList<SoftReference<UserUpdatedListener>> delegates = new ArrayList<SoftReference<UserUpdatedListener>>(mUserUpdatedDelegates);
		for (SoftReference<UserUpdatedListener> delegate : delegates) {
			UserUpdatedListener listener = delegate.get();
			if (listener == null) {
				// SoftReference does not override equals, so this removes exactly this entry.
				mUserUpdatedDelegates.remove(delegate);
			} else {
				listener.userUpdated(isSuccess, isFromService);
			}
		}
	}

	/**
	 * Takes the user fields present in the JSON (the "user" object of a service response) and,
	 * unless called from a background sync, tells the delegates.
	 */
	@Override
	public void updateUserFromService(JSONObject userJSONObject, boolean isSyncCalled) {
		try {
			// Each key overwrites its field only when present. A partial response such as
			// {"firstName":"Ana"} changes the first name and keeps the stored ID, user name, last
			// name and picture.
			if (userJSONObject.has("id")) {
				mUserID = userJSONObject.getLong("id");
			}
			if (userJSONObject.has("userName")) {
				mUserName = userJSONObject.getString("userName");
			}
			if (userJSONObject.has("firstName")) {
				mFirstName = userJSONObject.getString("firstName");
			}
			if (userJSONObject.has("lastName")) {
				mLastName = userJSONObject.getString("lastName");
			}
			if (userJSONObject.has("profilePicURL")) {
				mProfilePic = userJSONObject.getString("profilePicURL");
			}
			// Rebuilt from the current first and last names once all keys are read; for example,
			// "Ana" and "Lee" give "Ana Lee". A JSONException on an earlier key, say a non-numeric
			// "id", skips the remaining keys and this line.
			mDisplayName = mFirstName + " " + mLastName;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Delegates are told even after a JSONException, always with isSuccess and isFromService
		// both true. A caller passing isSyncCalled true gets no broadcast.
		if (!isSyncCalled) {
			broadcastUserUpdated(true, true);
		}
	}

	public void registerProfilePicStatus(ProfilePicStatus listener) {
		if (mProfilePicStatusListeners == null) {
			mProfilePicStatusListeners = new ArrayList<ProfilePicStatus>();
		}
		// contains uses equals, so registering the same listener twice keeps a single entry.
		if (!mProfilePicStatusListeners.contains(listener)) {
			mProfilePicStatusListeners.add(listener);
		}
	}

	public void unRegisterProfilePicStatus(ProfilePicStatus listener) {
		if (mProfilePicStatusListeners != null) {
			mProfilePicStatusListeners.remove(listener);
		}
	}

	/**
	 * To be called with the result of a profile picture upload; tells the registered listeners.
	 */
	public void profilePicUploadStatus(boolean isSuccess, Map.Entry<String, Integer> error) {
		if (mProfilePicStatusListeners == null) {
			return;
		}
		// Dispatch walks a copy, so a listener may unregister itself in its callback. The error
		// entry is passed on unchanged.
		for (ProfilePicStatus listener : new ArrayList<ProfilePicStatus>(mProfilePicStatusListeners)) {
			listener.profilePicUploadStatus(isSuccess, error);
		}
	}
}
