package com.rentalio.database.interfaces;

/**
 * User generated content (bookmark, highlight, note) as the database and the sync code see it.
 */
public interface IUgc {
	public long getUGCID();

	public String getMode();

	public boolean getSyncStatus();

	public void setSyncStatus(boolean status);

	public String getDateTime();

	public void setDateTime(String dateTime);

	public long getLocalID();

	public void setLocalID(long localID);

	public String getFolioID();

	public void setFolioID(String folioID);
}
