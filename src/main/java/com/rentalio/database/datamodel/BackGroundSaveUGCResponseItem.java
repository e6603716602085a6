/*
 * Immutable record of four strings, set once in the constructor and read only through getters; the
 * constructor does no null or empty check, so whatever is passed is returned unchanged.
 */
package com.rentalio.database.datamodel;

public class BackGroundSaveUGCResponseItem
{
	private String _ugcID;
	private String _localID;
	private String _ugcType;
	private String _lastSyncedOn;
	
	public BackGroundSaveUGCResponseItem(String ugcID, String localID, String ugcType, String lastSyncedOn)
	{
		_ugcID = ugcID;
		_localID = localID;
		_ugcType = ugcType;
		_lastSyncedOn = lastSyncedOn;
	}
	
	public String get_ugcType()
	{
		return _ugcType;
	}
	
	public String getlocalID()
	{
		return _localID;
	}
	
	public String getlastSyncedOn()
	{
		return _lastSyncedOn;
	}
	
	public String getUgcID()
	{
		return _ugcID;
	}

}
