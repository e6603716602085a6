package com.rentalio.epubreader.Utility;

/**
 * Thrown when a book cannot be opened, parsed or prepared for display.
 */
public class EbookException extends Exception {

	private static final long serialVersionUID = 1L;

	private String mMessage;

	public EbookException() {
		super();
	}

	public EbookException(String message) {
		super(message);
		mMessage = message;
	}

	public void setMessage(String message) {
		mMessage = message;
	}

	@Override
	public String getMessage() {
		return mMessage;
	}
}
