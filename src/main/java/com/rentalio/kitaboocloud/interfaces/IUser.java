/*
 * Covers a signed-in account: profile fields, auth token and client details, highlight sharing
 * flags, logout and updates from a service JSON payload. Change listeners are registered through
 * SoftReference, so the user object does not keep them strongly reachable.
 */
package com.rentalio.kitaboocloud.interfaces;

import com.rentalio.kitaboocloud.listeners.UserUpdatedListener;

import java.lang.ref.SoftReference;

import org.json.JSONObject;

public interface IUser {

  public abstract String getUserName();

  public abstract String getFirstName();

  public abstract String getLastName();

  public abstract String getEMail();

  public abstract String getRoleName();

  public abstract long getUserID();

  public abstract String getToken();

  /**
   * The token is the only credential here with a setter, so it can be replaced without rebuilding
   * the user.
   */
  public abstract void setToken(String token);

  public abstract String getProfilePic();

  public abstract String getPassword();

  public abstract boolean isActionTaken();

  public abstract String getColor();

  public boolean ishighlightRecieveWithUser();

  public boolean ishighlightSharedWithUser();

  public void sethighlightRecieveWithUser(boolean status);

  public void sethighlightSharedWithUser(boolean status);

  public void logout();

  public String getDisplayName();

  public void addUserUpdatedDelegate(
      SoftReference<UserUpdatedListener> userUpdated);

  public void removeUserUpdatedDelegate(
      SoftReference<UserUpdatedListener> paramSoftReference);

  /**
   * The flag tells the implementation whether the update comes from a sync call.
   */
  public void updateUserFromService(JSONObject userJSONObject,
      boolean isSyncCalled);

  public String getClientAuth();

  public String getLogoUrl();

  public String getClientID();

}
