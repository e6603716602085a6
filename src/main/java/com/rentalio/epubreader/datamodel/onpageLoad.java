package com.rentalio.epubreader.datamodel;

/**
 * Told when a page of a chapter has been laid out, with the page's markup.
 */
public interface onpageLoad {

	public void loadpage(int pageNo, String html);

}
