package com.rentalio.services.client;

/**
 * Enum to determine the HTTP method type
 */
public enum RequestMethod
{
	GET,
	POST,
	PUT,
	DELETE
}
