package com.rentalio.services.client;

/**
 * Enum to determine the HTTP method type
 */
public enum RequestMethod
{
	/**
	 * Constant names equal the HTTP method names, so name() gives the verb.
	 */
	DELETE,
	GET, 
	POST,
	PUT
}
