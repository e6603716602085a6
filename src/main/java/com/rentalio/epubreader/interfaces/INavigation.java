package com.rentalio.epubreader.interfaces;

/**
 * A place in the book that the reader can jump to: a page, bookmark, highlight, TOC entry or
 * resource. Handed to GlobalDataHolder.navigate, which passes it to the reader.
 */
public interface INavigation {

	public int getChapterId();

	public int getStartWordId();

	public int getEndWordId();

	public String getHref();

	public String getAnchor();

	public String getBaseUrl();

}
