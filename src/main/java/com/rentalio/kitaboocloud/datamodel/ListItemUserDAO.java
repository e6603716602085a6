/*
 * A user as a list row: the UserVO fields plus three row flags, enabled (true until set
 * otherwise), selected and section (both false until set), each with a plain getter and setter.
 */
package com.rentalio.kitaboocloud.datamodel;

public class ListItemUserDAO extends UserVO {
	
	private boolean _isEnabled = true;
	private boolean _isSelected = false;
	private boolean _isSection;
	
	public boolean isEnabled() {
		return _isEnabled;
	}

	public void setEnabled(boolean isEnabled) {
		this._isEnabled = isEnabled;
	}

	public boolean isSelected() {
		return _isSelected;
	}

	public void setSelected(boolean isSelected) {
		this._isSelected = isSelected;
	}

	public boolean isSection() {
		return _isSection;
	}

	public void setSection(boolean section) {
		this._isSection = section;
	}

}
