package com.rentalio.database.datamodel;

import com.rentalio.database.interfaces.IDrawableVO;

import java.util.ArrayList;

/**
 * A link placed on a page of the book: its kind, where it sits, what it opens and, for an
 * activity injection (fill in the blank or drop down), the user's answer. Read from the Link table
 * of the book's database; the answer comes from the user's database.
 */
public class LinkVO implements IDrawableVO {

	/**
	 * The kinds of link. The name is what the book's database stores, so toString() keeps the
	 * default name().
	 */
	public enum LinkType {
		LINK, VIDEO, IMAGE, INTERACTIVE, DOCUMENTS, EXTERNAL_DOCUMENTS, ACTIVITY, HTML_WRAP, EXTERNAL_HTML_WRAP,
		KITABOO_WIDGET, WEB_ADDRESSES, EXTERNAL_WEB_LINK, AUDIO, TOC, JUMP_TO_BOOK, ACTIVITY_INJECTION, SLIDESHOW,
		YOUTUBESTREAMING, KALTURASTREAMING, SURVEY, STANDALONE_INSTRUCTION, VIMEO_VIDEO, HIGHLIGHT, GLOSSARY,
		MULTIPLE_LINK, NONE
	}

	private long mLinkID;
	private int mPageID;
	private LinkType mType = LinkType.NONE;
	private float mX, mY;
	private int mWidth, mHeight;
	private String mIconUrl = "";
	private String mUrl = "";
	private String mTooltip = "";
	private String mProperties = "";
	private String mColor;
	private boolean mIsFlexible, mIsInline;
	private String mActivityInjectionType = "";
	private String mResourceViewMode = "";
	private ArrayList<LinkVO> mMultiLink = new ArrayList<LinkVO>();

	private String mGlossaryAudioPath, mGlossaryImagePath, mGlossaryVideoPath, mGlossaryUrlPath;
	private String mAlphabet, mKeyword, mDescription;

	private boolean mIsAudioSync, mIsLineAudioSync;

	private String mUserAnswer = "";
	private String mUserCorrectAnswer = "";
	private boolean mIsSubmitted;
	private boolean mIsSynced;
	private String mMode;

	private boolean mIsCaseSensitive, mIsInstantFeedbackValidate, mIsMultiLine, mIsScrollable, mIsFixFontSize;
	private int mFontSize;
	private String mLineSpacing = "";

	@Override
	public long getLinkID() {
		return mLinkID;
	}

	public void setLinkID(long linkID) {
		mLinkID = linkID;
	}

	public int getPageID() {
		return mPageID;
	}

	public void setPageID(int pageID) {
		mPageID = pageID;
	}

	@Override
	public LinkType getType() {
		return mType;
	}

	/**
	 * Takes the name of a LinkType, e.g. LinkType.AUDIO.toString(). A name that is no LinkType
	 * gives NONE, which no view is made for.
	 */
	public void setType(String type) {
		try {
			mType = LinkType.valueOf(type);
		} catch (Exception e) {
			mType = LinkType.NONE;
		}
	}

	@Override
	public float getX() {
		return mX;
	}

	@Override
	public void setX(float x) {
		mX = x;
	}

	@Override
	public float getY() {
		return mY;
	}

	@Override
	public void setY(float y) {
		mY = y;
	}

	@Override
	public int getWidth() {
		return mWidth;
	}

	@Override
	public void setWidth(int width) {
		mWidth = width;
	}

	@Override
	public int getHeight() {
		return mHeight;
	}

	@Override
	public void setHeight(int height) {
		mHeight = height;
	}

	@Override
	public String getIconUrl() {
		return mIconUrl;
	}

	@Override
	public void setIconUrl(String iconUrl) {
		mIconUrl = iconUrl;
	}

	@Override
	public String getColor() {
		return mColor;
	}

	@Override
	public void setColor(String color) {
		mColor = color;
	}

	@Override
	public boolean isFlexible() {
		return mIsFlexible;
	}

	public void setFlexible(boolean isFlexible) {
		mIsFlexible = isFlexible;
	}

	@Override
	public boolean isInline() {
		return mIsInline;
	}

	public void setInline(boolean isInline) {
		mIsInline = isInline;
	}

	public String getUrl() {
		return mUrl;
	}

	public void setUrl(String url) {
		mUrl = url;
	}

	public String getTooltip() {
		return mTooltip;
	}

	public void setTooltip(String tooltip) {
		mTooltip = tooltip;
	}

	/**
	 * XML such as <activity><type>...</type></activity>, read by LinkFactory.getActivityType.
	 */
	public String getProperties() {
		return mProperties;
	}

	public void setProperties(String properties) {
		mProperties = properties;
	}

	/**
	 * "dropdown" for a drop down; anything else is a fill in the blank.
	 */
	public String getActivityInjectionType() {
		return mActivityInjectionType;
	}

	public void setActivityInjectionType(String activityInjectionType) {
		mActivityInjectionType = activityInjectionType;
	}

	public String getResourceViewMode() {
		return mResourceViewMode;
	}

	public void setResourceViewMode(String resourceViewMode) {
		mResourceViewMode = resourceViewMode;
	}

	/**
	 * The links offered by a MULTIPLE_LINK; empty for every other kind.
	 */
	public ArrayList<LinkVO> getMultiLink() {
		return mMultiLink;
	}

	public String getGlossaryAudioPath() {
		return mGlossaryAudioPath;
	}

	public void setGlossaryAudioPath(String path) {
		mGlossaryAudioPath = path;
	}

	public String getGlossaryImagePath() {
		return mGlossaryImagePath;
	}

	public void setGlossaryImagePath(String path) {
		mGlossaryImagePath = path;
	}

	public String getGlossaryVideoPath() {
		return mGlossaryVideoPath;
	}

	public void setGlossaryVideoPath(String path) {
		mGlossaryVideoPath = path;
	}

	public String getGlossaryUrlPath() {
		return mGlossaryUrlPath;
	}

	public void setGlossaryUrlPath(String path) {
		mGlossaryUrlPath = path;
	}

	/**
	 * The glossary word.
	 */
	public String getAlphabet() {
		return mAlphabet;
	}

	public void setAlphabet(String alphabet) {
		mAlphabet = alphabet;
	}

	public String getKeyword() {
		return mKeyword;
	}

	public void setKeyword(String keyword) {
		mKeyword = keyword;
	}

	public String getDescription() {
		return mDescription;
	}

	public void setDescription(String description) {
		mDescription = description;
	}

	/**
	 * An AUDIO link whose words are highlighted while it plays (AudioWordSync and AudioLineSync).
	 */
	public boolean isAudioSync() {
		return mIsAudioSync;
	}

	public void setAudioSync(boolean isAudioSync) {
		mIsAudioSync = isAudioSync;
	}

	/**
	 * With audio sync, whole lines rather than single words are highlighted.
	 */
	public boolean isLineAudioSync() {
		return mIsLineAudioSync;
	}

	public void setLineAudioSync(boolean isLineAudioSync) {
		mIsLineAudioSync = isLineAudioSync;
	}

	public String getUserAnswer() {
		return mUserAnswer;
	}

	public void setUserAnswer(String userAnswer) {
		mUserAnswer = userAnswer;
	}

	public String getUserCorrectAnswer() {
		return mUserCorrectAnswer;
	}

	public void setUserCorrectAnswer(String userCorrectAnswer) {
		mUserCorrectAnswer = userCorrectAnswer;
	}

	public boolean IsSubmitted() {
		return mIsSubmitted;
	}

	public void setSubmitted(boolean isSubmitted) {
		mIsSubmitted = isSubmitted;
	}

	/**
	 * Whether the user's answer has been sent to the server.
	 */
	public boolean getSyncStatus() {
		return mIsSynced;
	}

	public void setSyncStatus(boolean isSynced) {
		mIsSynced = isSynced;
	}

	/**
	 * "N", "M" or "D" like other user content; a teacher's review marks an unanswered drop down
	 * "D".
	 */
	public String getMode() {
		return mMode;
	}

	public void setMode(String mode) {
		mMode = mode;
	}

	public boolean IsCaseSensitive() {
		return mIsCaseSensitive;
	}

	public void setCaseSensitive(boolean isCaseSensitive) {
		mIsCaseSensitive = isCaseSensitive;
	}

	public boolean IsInstantFeedbackValidate() {
		return mIsInstantFeedbackValidate;
	}

	public void setInstantFeedbackValidate(boolean isInstantFeedbackValidate) {
		mIsInstantFeedbackValidate = isInstantFeedbackValidate;
	}

	public boolean IsMultiLine() {
		return mIsMultiLine;
	}

	public void setMultiLine(boolean isMultiLine) {
		mIsMultiLine = isMultiLine;
	}

	public boolean IsScrollable() {
		return mIsScrollable;
	}

	public void setScrollable(boolean isScrollable) {
		mIsScrollable = isScrollable;
	}

	public boolean IsfixFontSize() {
		return mIsFixFontSize;
	}

	public void setFixFontSize(boolean isFixFontSize) {
		mIsFixFontSize = isFixFontSize;
	}

	public int getFontSize() {
		return mFontSize;
	}

	public void setFontSize(int fontSize) {
		mFontSize = fontSize;
	}

	/**
	 * A number as text; "" or "0" means the default spacing.
	 */
	public String getLineSpacing() {
		return mLineSpacing;
	}

	public void setLineSpacing(String lineSpacing) {
		mLineSpacing = lineSpacing;
	}
}
