/*
 * Holds string constants for building web addresses: query-parameter prefixes for sharing cloud
 * user details, portal base URLs for production and QC, and profile-setting page paths.
 */
package com.rentalio.kitaboo.constants;

public class URLConstant {

    /**
     * Each prefix starts with "&", so it belongs after an existing query parameter, with its value
     * appended.
     */
    public static String SHARED_TOKEN = "&sharetoken=";
    public static String SHARED_USER_ID = "&cloudUserId=";
    public static String SHARED_USER_NAME = "&cloudUserName=";
    public static String SHARED_FIRST_NAME = "&cloudFirstName=";
    public static String SHARED_LAST_NAME = "&cloudLastName=";
    public static String SHARED_ROLE_NAME = "&cloudRoleName=";
    public static String SHARED_PROFILE_PIC = "&cloudProfilePic=";

    public static final String PORTO_WEB_URL_PRODUCTION = "http://www.learning-portal.example/";
    public static final String PORTO_WEB_URL_QC = "http://q-www.learning-portal.example/";

    /**
     * "%1$s" takes the first String.format argument as the at value.
     */
    public static String PROFILE_SETTING_ACCOUNT_MANAGEMENT = "eManuaisAppLinks?page=account-management&at=%1$s";
    public static String PROFILE_SETTING_DEVICE_MANAGEMENT = "eManuaisAppLinks?page=device-management&at=%1$s";
    /**
     * An absolute URL, unlike the two relative format paths above.
     */
    public static String PROFILE_SETTING_CHANGE_PASSWORD_SPIRAL = "http://www.language-course.example/login";
}
