package com.rentalio.epubreader.interfaces;

/**
 * A row of a sectioned list: either a section header or an entry.
 */
public interface Item {

	public boolean isSection();

}
