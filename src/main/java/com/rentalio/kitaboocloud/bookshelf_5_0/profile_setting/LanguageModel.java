package com.rentalio.kitaboocloud.bookshelf_5_0.profile_setting;

/**
 * A language the user can pick: its locale code (e.g. "en") and the title shown for it.
 */
public class LanguageModel {

	private final String mLanguageCode;
	private final String mLanguageTitle;

	public LanguageModel(String languageCode, String languageTitle) {
		this.mLanguageCode = languageCode;
		this.mLanguageTitle = languageTitle;
	}

	public String getLanguageCode() {
		return mLanguageCode;
	}

	public String getLanguageTitle() {
		return mLanguageTitle;
	}
}
