/*
 * Groups response items under one book ID; addUGCItem appends in call order and keeps duplicates.
 */
package com.rentalio.database.datamodel;

import java.util.ArrayList;

public class BackGroungSaveUGCVO
{
	long _bookID;
	ArrayList<BackGroundSaveUGCResponseItem> _ugcResponseItems;
	
	public BackGroungSaveUGCVO(long bookID)
	{
		_bookID = bookID;
		_ugcResponseItems = new ArrayList<BackGroundSaveUGCResponseItem>();
	}
	
	public long getBookID()
	{
		return _bookID;
	}
	
	/**
	 * Returns the live list rather than a copy, so changes a caller makes to it change this object
	 * too.
	 */
	public ArrayList<BackGroundSaveUGCResponseItem> getUGCResponseItems()
	{
		return _ugcResponseItems;
	}
	
	public void addUGCItem(BackGroundSaveUGCResponseItem item)
	{
		_ugcResponseItems.add(item);
	}

}
