/*
 * Contract for an item that exposes an identifier string and a name string.
 */
package com.rentalio.kitaboocloud.interfaces;

public interface IAnalytics {
	public String getID();
	public String getName();
}
