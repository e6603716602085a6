package com.rentalio.bookreader.views.toc;

/***
 * Interface for onclick event on toc item
 * */
public interface OnTocItemClick {

	/***
	 * function call on click of toc item
	 * 
	 * @param pos
	 *            : position of the item
	 * */
	public void openNextLevel(int pos);

}
