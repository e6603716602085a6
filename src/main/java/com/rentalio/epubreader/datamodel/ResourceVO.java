package com.rentalio.epubreader.datamodel;

import com.rentalio.epubreader.interfaces.INavigation;

/**
 * A resource listed by the book (type, caption and an href "file#anchor" into a chapter).
 * Navigating to it opens that chapter at the anchor.
 */
public class ResourceVO implements INavigation {

	private String mType;
	private String mCaption;
	private String mHref;

	public String getType() {
		return mType;
	}

	public void setType(String type) {
		this.mType = type;
	}

	public String getCaption() {
		return mCaption;
	}

	public void setCaption(String caption) {
		this.mCaption = caption;
	}

	@Override
	public String getHref() {
		return mHref;
	}

	public void setHref(String href) {
		this.mHref = href;
	}

	@Override
	public int getChapterId() {
		return 0;
	}

	@Override
	public int getStartWordId() {
		return 0;
	}

	@Override
	public int getEndWordId() {
		return 0;
	}

	@Override
	public String getAnchor() {
		return null;
	}

	@Override
	public String getBaseUrl() {
		return null;
	}
}
