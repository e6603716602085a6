package com.rentalio.kitaboocloud.views;

/**
 * Told which compound drawable of a BookshelfEditSerach was tapped.
 */
public interface DrawableClickListener {

	public static enum DrawablePosition {
		LEFT, RIGHT
	}

	public void onClick(DrawablePosition target);
}
