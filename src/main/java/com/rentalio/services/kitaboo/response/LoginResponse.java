/*
 * Holds the outcome of a login request. Setters fill in the user's identity, role, client and
 * tokens, profile picture URL and login time, and isSuccess with getErrorMessage reports how the
 * call ended. getUserVoFromResponse copies the stored fields into a new UserVO, so every value
 * must be set before it is called. Later setter calls do not reach a UserVO that was already
 * built. The success flag and the error are stored separately, so the caller sets each one itself.
 */
package com.rentalio.services.kitaboo.response;

import com.rentalio.kitaboo.constants.Constants;
import com.rentalio.kitaboocloud.datamodel.UserVO;
import com.rentalio.services.exception.ServiceException;
import com.rentalio.services.interfaces.IServiceResponse;

public class LoginResponse implements IServiceResponse {

	/**
	 * Starts false, so a response that nobody marks as successful reads as failed.
	 */
	private boolean isSuccess = false;
	private String clientId;
	private String roleId;
	private long userid;
	private String emailid;
	private String firstName, lastName, roleDescription, roleName;
	private String userName, password;
	private String token;
	/**
	 * Has a setter but no getter here, so it leaves this class only through getUserVoFromResponse.
	 */
	private String mClientAuthToken;
	
	private boolean isLoggedIn;
	private ServiceException exeption;
	/**
	 * Starts as an empty string rather than null, so the UserVO gets a non-null profile picture
	 * value when no URL was set.
	 */
	private String _profilePicUrl = "";
	
	/**
	 * Stays zero until setLoginTime is called; each call overwrites the value, so a re-login
	 * replaces the earlier time.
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

	public LoginResponse() {

	}

	@Override
	public Constants.SERVICETYPES getResponseRequestType() {
		// Fixed tag naming the login request this response answers; it does not depend on any
		// field of the object.
		return Constants.SERVICETYPES.LOGINREQUEST;
	}

	/**
	 * Makes a new UserVO on each call, so two calls give two separate objects with equal values;
	 * fields never set pass through as null, or zero for the numbers.
	 */
	public UserVO getUserVoFromResponse() {
		final UserVO userVo = new UserVO();
		userVo.setFirstName(firstName);
		userVo.setLastName(lastName);
		// String concatenation turns a null name into the text "null", so firstName "Ann" with no
		// lastName gives the display name "Ann null".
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
	 * Leaves the stored error as it is; setting or clearing the error is a separate call to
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
