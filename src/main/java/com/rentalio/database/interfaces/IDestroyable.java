package com.rentalio.database.interfaces;

/**
 * Implemented by objects that hold on to data or threads and must let go of them when their owner
 * is done with them.
 */
public interface IDestroyable {
	public void destroy();
}
