package com.rentalio.database.interfaces;

import com.rentalio.database.datamodel.LinkVO;

/**
 * Something placed on a page at a position and size: a link icon or a highlight's note icon.
 */
public interface IDrawableVO {
	public float getX();

	public void setX(float x);

	public float getY();

	public void setY(float y);

	public int getWidth();

	public void setWidth(int width);

	public int getHeight();

	public void setHeight(int height);

	public String getIconUrl();

	public void setIconUrl(String iconUrl);

	public long getLinkID();

	public String getColor();

	public void setColor(String color);

	public LinkVO.LinkType getType();

	public boolean isFlexible();

	public boolean isInline();
}
