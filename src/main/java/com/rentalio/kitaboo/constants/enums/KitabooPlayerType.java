package com.rentalio.kitaboo.constants.enums;

/**
 * Reader layouts. The chosen one is kept by name (toString()) under Constants.PLAYER_TYPE in
 * "myPrefs".
 */
public enum KitabooPlayerType {
	MOBILE, TAB_ENTERPRISE, TAB_OLD
}
