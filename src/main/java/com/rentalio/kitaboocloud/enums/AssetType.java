package com.rentalio.kitaboocloud.enums;

/**
 * Kind of asset a downloadable stands for.
 */
public enum AssetType {
	BOOK, PREVIEW
}
