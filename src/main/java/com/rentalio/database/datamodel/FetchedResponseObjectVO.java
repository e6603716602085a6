/*
 * Pairs an item ID with a list of user IDs; the constructor keeps the caller's list reference, so
 * later edits to that list show through getUserList.
 */
package com.rentalio.database.datamodel;

import java.util.ArrayList;

public class FetchedResponseObjectVO
{
	private String _ugcID;

	private ArrayList<Integer> _userList;
	
	public FetchedResponseObjectVO(String ugcID, ArrayList<Integer> userList)
	{
		_ugcID = ugcID;
		_userList = userList;
	}
	
	public String getUGCID()
	{
		return _ugcID;
	}
	
	public ArrayList<Integer> getUserList() 
	{
		return _userList;
	}

}
