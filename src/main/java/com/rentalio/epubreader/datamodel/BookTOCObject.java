package com.rentalio.epubreader.datamodel;

/**
 * A table of contents row shown by BookTOCAdapter.
 */
public class BookTOCObject {

	private String mTocname;

	public String getTocname() {
		return mTocname;
	}

	public void setTocname(String tocname) {
		this.mTocname = tocname;
	}
}
