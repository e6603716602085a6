package com.rentalio.database.datamodel;

import android.graphics.RectF;

/**
 * One mark of an audio sync: while the audio plays between startPoint and endPoint (seconds),
 * rectWord (a word or a whole line, in page coordinates) is highlighted.
 */
public class AudioSyncWordInfo {
	public float startPoint;
	public float endPoint;
	public RectF rectWord;
}
