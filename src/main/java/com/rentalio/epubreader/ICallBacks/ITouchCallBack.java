package com.rentalio.epubreader.ICallBacks;

/**
 * Told when the user touches the page web view.
 */
public interface ITouchCallBack {

	public void webViewTouched();

}
