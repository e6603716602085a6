package com.rentalio.kitaboo.constants.enums;

/**
 * Bookshelf layouts. The chosen one is kept by name (toString()) under Constants.BOOKSHELF_TYPE in
 * "myPrefs".
 */
public enum KitabooBookShelfType {
	MOBILE, TAB_ENTERPRISE, BOOK_COLLECTION
}
