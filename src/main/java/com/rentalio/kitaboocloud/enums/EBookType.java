package com.rentalio.kitaboocloud.enums;

/**
 * Book format. The names are sent to and read from the server as they are
 * (EBookType.valueOf on the format name of the book list).
 */
public enum EBookType {
	DEFAULT, PORTRAIT, LANDSCAPE_ONE_PAGE, LANDSCAPE_TWO_PAGE, EPUB, VIDEO
}
