/*
 * Holds the result of a registration request: name, email, user name, password, access code, role
 * and client data, tokens, profile picture URL and login time, plus a success flag and an optional
 * error. getUserVoFromResponse copies the stored fields into a new UserVO, so the setters must run
 * before it. The access code is not copied into the UserVO and is read only through getAccessCode.
 */
package com.rentalio.services.kitaboo.response;

import com.rentalio.kitaboo.constants.Constants;
import com.rentalio.kitaboocloud.datamodel.UserVO;
import com.rentalio.services.exception.ServiceException;
import com.rentalio.services.interfaces.IServiceResponse;

public class RegistrationServiceResponse implements IServiceResponse {

	private String firstName, lastName, email, userName;
	private String password, accessCode;
	private String roleId;
	/**
	 * Defaults to LEARNER, so a UserVO built before setRoleName is called still carries that role
	 * name instead of null.
	 */
	private String roleName = "LEARNER";
	/**
	 * Starts false; setSuccess changes only this flag and leaves the stored error alone.
	 */
	private boolean isSucces = false;
	private ServiceException _erroeMessage;
	/**
	 * clientId and token have setters but no getters here, so they are read only through
	 * getUserVoFromResponse.
	 */
	private String clientId, roleDescription, token;
	/**
	 * Written only by setClientAuthToken and passed on only through getUserVoFromResponse.
	 */
	private String mClientAuthToken;
	private long userid;
	/**
	 * Empty string rather than null by default, so the UserVO always receives a non-null profile
	 * picture value unless setProfilePicUrl stores null.
	 */
	private String _profilePicUrl = "";
	
	/**
	 * Stays zero until setLoginTime is called; each call replaces the previous value.
	 */
	private long loginTime = 0;
	
	/**
	 * @return the firstName
	 */
	public String getFirstName() {
		return firstName;
	}

	/**
	 * @param firstName
	 *            the firstName to set
	 */
	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	/**
	 * @return the lastName
	 */
	public String getLastName() {
		return lastName;
	}

	/**
	 * @param lastName
	 *            the lastName to set
	 */
	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	/**
	 * @return the email
	 */
	public String getEmail() {
		return email;
	}

	/**
	 * @param email
	 *            the email to set
	 */
	public void setEmail(String email) {
		this.email = email;
	}

	/**
	 * @return the userName
	 */
	public String getUserName() {
		return userName;
	}

	/**
	 * @param userName
	 *            the userName to set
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

	/**
	 * @param password
	 *            the password to set
	 */
	public void setPassword(String password) {
		this.password = password;
	}

	/**
	 * @return the accessCode
	 */
	public String getAccessCode() {
		return accessCode;
	}

	

	
	public void setAccessCode(String accessCode) {
		this.accessCode = accessCode;
	}
	
	public void setClientID(final String value)
	{
		clientId = value;
	}
	
	public void setUserToken(final String value)
	{
		token = value;
	}
	
	public String getRoleDescription()
	{
		return roleDescription;
	}
	
	public void setRoleDescription(final String value)
	{
		roleDescription = value;
	}
	
	public long getUserid()
	{
		return userid;
	}
	
	public void setUserid(final long value)
	{
		userid = value;
	}
	
	public String getRoleId() {
		return roleId;
	}

	public void setRoleID(final String value) {
		roleId = value;
	}

	public String getRoleName()
	{
		return roleName;
	}
	
	public void setRoleName(final String value)
	{
		roleName = value;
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
	
	public void setClientAuthToken(final String clientAuthToken){
		this.mClientAuthToken = clientAuthToken;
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
	
	@Override
	public Constants.SERVICETYPES getResponseRequestType() {
		// Fixed tag for the registration request, the same for every instance.
		return Constants.SERVICETYPES.REGISTRATIONREQUEST;
	}

	public void setSuccess(boolean isSucces) {
		this.isSucces = isSucces;
	}

	@Override
	public boolean isSuccess() {
		return isSucces;
	}

	@Override
	public ServiceException getErrorMessage() {
		return _erroeMessage;
	}

	public void setErrorMessage(ServiceException error) {
		_erroeMessage = error;
	}
	
	/**
	 * Makes a new UserVO on each call from the current field values; the email field is passed to
	 * setEMail, and unset fields pass through as null or zero.
	 */
	public UserVO getUserVoFromResponse() {
		final UserVO userVo = new UserVO();
		userVo.setFirstName(firstName);
		userVo.setLastName(lastName);
		// A null name becomes the text "null" when joined, so firstName "Ann" with no lastName
		// gives "Ann null".
		userVo.setDisplayName(firstName + " " + lastName);
		userVo.setEMail(email);
		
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
	
}
