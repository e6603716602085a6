/*
 * Holds the outcome of a login that starts from a web view, with the same fields as a login
 * response: identity, role, client and tokens, profile picture URL, login time, success flag and
 * error. getUserVoFromResponse copies the stored values into a new UserVO, so every setter must
 * run before it. The password field starts with a fixed value, so it is non-null even when
 * setPassword is never called. The response type is fixed to LOGINFROMWEBVIEW.
 */
package com.rentalio.services.kitaboo.response;

import com.rentalio.kitaboo.constants.Constants;
import com.rentalio.kitaboocloud.datamodel.UserVO;
import com.rentalio.services.exception.ServiceException;
import com.rentalio.services.interfaces.IServiceResponse;

public class WebViewUserTokenResponse implements IServiceResponse {

	/**
	 * Starts false, so the response reads as failed until setSuccess(true) is called.
	 */
	private boolean isSuccess = false;
	private String clientId;
	private String roleId;
	private long userid;
	private String emailid;
	private String firstName, lastName, roleDescription, roleName;
	/**
	 * password starts as a fixed non-null string, so getUserVoFromResponse passes that string
	 * unless setPassword replaced it; userName on the same line starts null.
	 */
	private String userName, password = "testpassword";
	private String token;
	/**
	 * Has a setter but no getter here, so it is read only through getUserVoFromResponse.
	 */
	private String mClientAuthToken;
	
	private boolean isLoggedIn;
	private ServiceException exeption;
	/**
	 * Empty string rather than null by default, so the UserVO receives a non-null profile picture
	 * value when no URL was set.
	 */
	private String _profilePicUrl = "";
	
	/**
	 * Stays zero until setLoginTime is called; each call replaces the previous value rather than
	 * adding to it.
	 */
	private long loginTime = 0;
	
	
	/*
	 * setter for password.
	 */
	public void setPassword(String password) {
		this.password = password;
	}
	

	/*
	 * Setter and getter for profile pic Url
	 */
	public String getProfilePicUrl(){
		return _profilePicUrl;
	}
	
	public void setProfilePicUrl(String value){
		_profilePicUrl = value;
	}
	
	public boolean isLoggedIn()
	{
		return this.isLoggedIn;
	}
	
	/**
	 * @return the clientId
	 */
	public String getClientId() {
		return clientId;
	}
	/**
	 * @return the roleId
	 */
	public String getRoleId() {
		return roleId;
	}
	
	/**
	 * @return the userid
	 */
	public long getUserid() {
		return userid;
	}
	
	public void setUserid(long value)
	{
		userid = value;
	}
	
	/**
	 * @return the emailid
	 */
	public String getEmailid() {
		return emailid;
	}
	/**
	 * @return the firstName
	 */
	public String getFirstName() {
		return firstName;
	}
	/**
	 * @return the lastName
	 */
	public String getLastName() {
		return lastName;
	}
	/**
	 * @return the roleDescription
	 */
	public String getRoleDescription() {
		return roleDescription;
	}
	/**
	 * @return the roleName
	 */
	public String getRoleName() {
		return roleName;
	}
	/**
	 * @return the token
	 */
	public String getToken() {
		return token;
	}

	/**
	 * @return the userName
	 */
	public String getUserName() {
		return userName;
	}
	/**
	 * @param userName the userName to set
	 */
	public void setUserName(String userName) {
		this.userName = userName;
	}

	/**
	 * @return the password
	 */
	public String getPassword() {
		return password;
	}
	
	/*
	 * @param login time is set to store while logging in 
	 * and will be updated while re login
	 */
	public void setLoginTime(long reLoginTime)
	{
		this.loginTime = reLoginTime;
	}
	
	public long getLoginTime()
	{
		return loginTime;
	}

	public WebViewUserTokenResponse() {

	}

	@Override
	public Constants.SERVICETYPES getResponseRequestType() {
		// Fixed tag; it does not depend on any field of the object.
		return Constants.SERVICETYPES.LOGINFROMWEBVIEW;
	}

	/**
	 * Makes a new UserVO on each call, so two calls give separate objects with equal values; unset
	 * fields pass through as null or zero.
	 */
	public UserVO getUserVoFromResponse() {
		final UserVO userVo = new UserVO();
		userVo.setFirstName(firstName);
		userVo.setLastName(lastName);
		// Joining a null name produces the text "null", so firstName "Ann" with no lastName gives
		// "Ann null".
		userVo.setDisplayName(firstName + " " + lastName);
		userVo.setEMail(emailid);
		
		userVo.setClientID(clientId);
		userVo.setRoleDesc(roleDescription);
		userVo.setUserPassword(password);
		userVo.setUserID(userid);
		userVo.setUserName(userName);
		userVo.setRoleID(roleId);
		userVo.setRoleName(roleName);
		userVo.setToken(token);
		userVo.setProfilePic(_profilePicUrl);
		userVo.setLoginTime(loginTime);
		userVo.setClientAuthToken(mClientAuthToken);
		return userVo;
	}
	
	/*
	 * Setter methods 
	 */

	public void setClientAuthToken(final String clientAuthToken){
		this.mClientAuthToken = clientAuthToken;
	}
	
	public void setFirstName(final String value)
	{
		firstName = value;
	}
	
	public void setLastName(final String value)
	{
		lastName = value;
	}
	
	public void setEmailID(final String value)
	{
		emailid = value;
	}
	
	
	public void setRoleID(final String value)
	{
		roleId = value;
	}
	
			
	public void setRoleName(final String value)
	{
		roleName = value;
	}
	
	
	public void setRoleDescription(final String value)
	{
		roleDescription = value;
	}
	
	public void setClientID(final String value)
	{
		clientId = value;
	}
	
	public void setUserToken(final String value)
	{
		token = value;
	}
	
	/**
	 * Changes only the flag; the stored error is set or cleared separately through
	 * setErrorMessage.
	 */
	public void setSuccess(final boolean isSuccess) {
		this.isSuccess = isSuccess;
	}

	@Override
	public boolean isSuccess() {
		return isSuccess;
	}


	@Override
	public ServiceException getErrorMessage() {

		return exeption;
	}

	public void setErrorMessage(final ServiceException error) {
		exeption = error;
	}



}
