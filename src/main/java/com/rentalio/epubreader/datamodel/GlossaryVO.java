/*
 * Stores one glossary entry as nine String fields, each read and written through its own getter
 * and setter with no checks, conversion or derived values.
 */
package com.rentalio.epubreader.datamodel;

/**
 * A glossary entry of the book.
 */
public class GlossaryVO {

	/**
	 * Every field starts null, so a partly filled entry, say one with a term but no audio, returns
	 * null from each unset getter, and callers must test before using it.
	 */
	private String mGlossary_id;
	private String mTerm;
	private String mDefination;
	private String mTranslation;
	private String mImage;
	private String mVideo;
	private String mAudio;
	private String mPronunciation;
	private String mUrl;

	/**
	 * The id is a String rather than a number, and no parsing or range check is applied to it.
	 */
	public String getGlossary_id() {
		return mGlossary_id;
	}

	public void setGlossary_id(String glossary_id) {
		this.mGlossary_id = glossary_id;
	}

	public String getTerm() {
		return mTerm;
	}

	public void setTerm(String term) {
		this.mTerm = term;
	}

	public String getDefination() {
		return mDefination;
	}

	public void setDefination(String defination) {
		this.mDefination = defination;
	}

	public String getTranslation() {
		return mTranslation;
	}

	public void setTranslation(String translation) {
		this.mTranslation = translation;
	}

	public String getImage() {
		return mImage;
	}

	public void setImage(String image) {
		this.mImage = image;
	}

	public String getVideo() {
		return mVideo;
	}

	public void setVideo(String video) {
		this.mVideo = video;
	}

	public String getAudio() {
		return mAudio;
	}

	public void setAudio(String audio) {
		this.mAudio = audio;
	}

	public String getPronunciation() {
		return mPronunciation;
	}

	public void setPronunciation(String pronunciation) {
		this.mPronunciation = pronunciation;
	}

	public String getUrl() {
		return mUrl;
	}

	public void setUrl(String url) {
		this.mUrl = url;
	}
}
