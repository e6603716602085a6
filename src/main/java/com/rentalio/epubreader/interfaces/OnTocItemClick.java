package com.rentalio.epubreader.interfaces;

/**
 * Click on a table of contents entry: the chapter file and the anchor inside it.
 */
public interface OnTocItemClick {

	public void navigate(String baseUrl, String anchor);

}
