/*
 * A VideoView subclass that holds an InlineVideoPlayer reference set from outside. All three
 * constructors call init, which does nothing.
 */
package com.rentalio.bookreader.views.link;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

public class InlinePlayer extends VideoView {

	public InlinePlayer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public InlinePlayer(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public InlinePlayer(Context context) {
		super(context);
		init();
	}

	private void init() {
	}

	/**
	 * This stays null until setPlayerRef is called.
	 */
	private InlineVideoPlayer _playerRef;

	public InlineVideoPlayer getPlayerRef() {
		return _playerRef;
	}

	public void setPlayerRef(InlineVideoPlayer playerRef) {
		this._playerRef = playerRef;
	}
}
