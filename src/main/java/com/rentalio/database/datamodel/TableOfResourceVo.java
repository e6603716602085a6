package com.rentalio.database.datamodel;

/**
 * One entry of the book's table of resources: a link of the book that is listed there. Entries
 * sort by page, then by link id.
 */
public class TableOfResourceVo implements Comparable<TableOfResourceVo> {

	private long mResourceID;
	private LinkVO.LinkType mType;
	private int mPageID;
	private String mFolioNo;
	private String mResourceName;
	private String mIconUrl = "";
	private String mProperties = "";

	/**
	 * The id of the link; the reader opens it through GlobalDataManager.setTocSelectLinkId.
	 */
	public long getResourceID() {
		return mResourceID;
	}

	public void setResourceID(long resourceID) {
		mResourceID = resourceID;
	}

	public LinkVO.LinkType getType() {
		return mType;
	}

	public void setType(LinkVO.LinkType type) {
		mType = type;
	}

	public int getPageID() {
		return mPageID;
	}

	public void setPageID(int pageID) {
		mPageID = pageID;
	}

	public String getFolioNo() {
		return mFolioNo;
	}

	public void setFolioNo(String folioNo) {
		mFolioNo = folioNo;
	}

	public String getResourceName() {
		return mResourceName;
	}

	public void setResourceName(String resourceName) {
		mResourceName = resourceName;
	}

	public String getIconUrl() {
		return mIconUrl;
	}

	public void setIconUrl(String iconUrl) {
		mIconUrl = iconUrl;
	}

	public String getProperties() {
		return mProperties;
	}

	public void setProperties(String properties) {
		mProperties = properties;
	}

	@Override
	public int compareTo(TableOfResourceVo another) {
		if (mPageID != another.mPageID) {
			return mPageID < another.mPageID ? -1 : 1;
		}
		return mResourceID < another.mResourceID ? -1 : (mResourceID == another.mResourceID ? 0 : 1);
	}
}
