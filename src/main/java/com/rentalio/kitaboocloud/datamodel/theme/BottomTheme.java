/*
 * Holds one PanelTheme, created with the object; getPanel returns that same instance.
 */
package com.rentalio.kitaboocloud.datamodel.theme;

public class BottomTheme {

	private final PanelTheme mPanel = new PanelTheme();

	public PanelTheme getPanel() {
		return mPanel;
	}
}
