/*
 * Holds one search result for a page: chapter name, display number, table-of-contents title, page
 * text and page number, all as strings set through plain accessors with no checks. Only the page
 * text has a starting value, and destroy() releases the page text and number.
 */
package com.rentalio.database.datamodel;

import com.rentalio.database.interfaces.IDestroyable;

/**
 * this class contains details of search data page wise.
 * 
 * 
 */
public class SearchItemVO implements IDestroyable {
	
	private String _chapterName;
	private String _displayNumber;
	private String _tocTitle;
	private String _pageTextData;
	private String _pageNumber;
	
	
	
	/**
	 * constructor of SearchItemVO class
	 */
	public SearchItemVO() {
		// Page text starts as an empty string, so get_pageTextData returns non-null until a setter
		// or destroy() changes it.
		_pageTextData = "";
	}
	
	public void set_pageNumber(String string) {
		this._pageNumber = string;
		
	}
	public String get_pageNumber() {
		
		return _pageNumber;
	}
	
	public void set_pageTextData(String _pageTextData) {
		this._pageTextData = _pageTextData;
	}

	public String get_pageTextData() {
		return _pageTextData;
	}

	public String get_displayNumber() {
		return _displayNumber;
	}

	public void set_displayNumber(String _displayNumber) {
		this._displayNumber = _displayNumber;
	}

	public String get_chapterName() {
		return _chapterName;
	}

	public void set_chapterName(String _chapterName) {
		this._chapterName = _chapterName;
	}
	
	/**
	 * Sets only the page text and page number to null; chapter name, display number and title keep
	 * their values.
	 */
	@Override
	public void destroy() {
		_pageTextData = null;
		_pageNumber = null;
		
	}

	public String getTocTitle() {
		return _tocTitle;
	}

	public void setTocTitle(String tocTitle) {
		this._tocTitle = tocTitle;
	}

}
