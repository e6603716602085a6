/*
 * Contract for a view that shows an asset backed by a drawable record. setData also gets a flag
 * saying whether the record belongs to the user, and the view exposes zoom control, size,
 * visibility and zoom scale.
 */
package com.rentalio.bookreader.interfaces;

import com.rentalio.database.interfaces.IDrawableVO;

public interface IAssetView
{
	public void setData(IDrawableVO drawableClientVO, boolean isUser);

	public IDrawableVO getData();

	public boolean isZoomable();

	public void setZoomable(boolean value);

	public int getHeight();

	public int getWidth();

	public void setVisibility(int visibility);

	public void setZoomScale(float zoomScale);
}
