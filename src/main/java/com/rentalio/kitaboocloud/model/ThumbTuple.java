/*
 * Holds a low-resolution and a high-resolution thumbnail string plus a dummy flag. There are no
 * setters, so values are fixed at construction.
 */
package com.rentalio.kitaboocloud.model;

public class ThumbTuple {
	private  String _lowResThumb;
	private  String _highResThumb;
	private  boolean _isDummy;

	public ThumbTuple(String lowres, String highRes, boolean isDummy){
		_lowResThumb = lowres;
		_highResThumb = highRes;
		_isDummy = isDummy;
	}
	
	public String getLowResThumb() {
		return _lowResThumb;
	}
	public String getHighResThumb() {
		return _highResThumb;
	}
	public boolean isDummy() {
		return _isDummy;
	}
	
	
}
