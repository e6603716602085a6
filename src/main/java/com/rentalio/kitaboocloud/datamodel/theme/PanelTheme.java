/*
 * Gives the panel text colour, fixed at construction from ThemeColorConstant.KITABOO_TEXT_COLOR
 * and never changed.
 */
package com.rentalio.kitaboocloud.datamodel.theme;

import com.rentalio.kitaboo.constants.utils.ThemeColorConstant;

public class PanelTheme {

	private final String mTextColor = ThemeColorConstant.KITABOO_TEXT_COLOR;

	public String getTextColor() {
		return mTextColor;
	}
}
