package com.rentalio.kitaboocloud.datamodel.theme;

import com.rentalio.kitaboo.constants.utils.ThemeColorConstant;

/**
 * Colours of the login screen ("#RRGGBB"): tab indicator, tab titles, the line under the tabs,
 * the description text and the bottom panel.
 */
public class LoginScreenTheme {

	private final String mTabSelected = ThemeColorConstant.LOGIN_BUTTON_BACKGROUND;
	private final String mTitleSelected = ThemeColorConstant.LOGIN_HEADER_COLOR;
	private final String mTitleDeselected = ThemeColorConstant.BOOKSHELF_FOOTER_COLOR;
	private final String mLineColor = ThemeColorConstant.LOGIN_INPUT_BORDER_COLOR;
	private final String mDescriptionTextColor = ThemeColorConstant.KITABOO_TEXT_COLOR;
	private final BottomTheme mBottom = new BottomTheme();

	public String getTabSelected() {
		return mTabSelected;
	}

	public String getTitleSelected() {
		return mTitleSelected;
	}

	public String getTitleDeselected() {
		return mTitleDeselected;
	}

	public String getLineColor() {
		return mLineColor;
	}

	public String getDescriptionTextColor() {
		return mDescriptionTextColor;
	}

	public BottomTheme getBottom() {
		return mBottom;
	}
}
