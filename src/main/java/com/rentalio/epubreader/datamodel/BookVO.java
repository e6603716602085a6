/*
 * Carries the book's id, version string, type, name and encryption flag as mutable fields, each
 * with one getter and one setter that store or return the value unchanged.
 */
package com.rentalio.epubreader.datamodel;

/**
 * The book being read, as handed to the epub reader by the host (InitBook's extras).
 */
public class BookVO {

	/**
	 * Until a setter runs, mBookId reads 0 and mIsEncrypt false, while the strings read null.
	 */
	private long mBookId;
	private String mUpdatedBookVersion;
	private String mType;
	private String mName;
	private boolean mIsEncrypt;

	public BookVO() {
	}

	public long getBookId() {
		return mBookId;
	}

	public void setBookId(long bookId) {
		this.mBookId = bookId;
	}

	public String getUpdatedBookVersion() {
		return mUpdatedBookVersion;
	}

	public void setUpdatedBookVersion(String updatedBookVersion) {
		this.mUpdatedBookVersion = updatedBookVersion;
	}

	public String getType() {
		return mType;
	}

	public void setType(String type) {
		this.mType = type;
	}

	public String getName() {
		return mName;
	}

	public void setName(String name) {
		this.mName = name;
	}

	public boolean isEncrypt() {
		return mIsEncrypt;
	}

	public void setEncrypt(boolean isEncrypt) {
		this.mIsEncrypt = isEncrypt;
	}
}
