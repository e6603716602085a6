/*
 * Contract for an object that can be told to release itself through destroy.
 */
package com.rentalio.kitaboocloud.interfaces;

public interface IActivity {
	public void destroy();
}
