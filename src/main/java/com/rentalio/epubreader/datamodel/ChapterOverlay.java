package com.rentalio.epubreader.datamodel;

/**
 * One par of a chapter's media overlay (SMIL): the text fragment and the audio clip read with it.
 */
public class ChapterOverlay {

	private String mParId;
	private String mText;
	private String mAudio;
	private String mClipBegin;
	private String mClipEnd;

	public String getParId() {
		return mParId;
	}

	public void setParId(String parId) {
		this.mParId = parId;
	}

	public String getText() {
		return mText;
	}

	public void setText(String text) {
		this.mText = text;
	}

	public String getAudio() {
		return mAudio;
	}

	public void setAudio(String audio) {
		this.mAudio = audio;
	}

	public String getClipBegin() {
		return mClipBegin;
	}

	public void setClipBegin(String clipBegin) {
		this.mClipBegin = clipBegin;
	}

	public String getClipEnd() {
		return mClipEnd;
	}

	public void setClipEnd(String clipEnd) {
		this.mClipEnd = clipEnd;
	}
}
