/*
 * Holds the logged-in user's theme values and feature switches in one serializable object, and
 * tells registered parts of the app when they change. Values arrive through plain setters, which
 * notify no one, or through updateSettingsFromService, which copies a service-owned subset from
 * another instance and then calls broadcastChangeToListeners. Listeners sit in a lazily created
 * list of SoftReferences; add, remove and the index lookup all match entries by the identity of
 * the referent, and the broadcast loops over a copy so that cleared entries can be dropped
 * mid-loop. Several getters read the same field, so one setter can change what more than one
 * getter returns.
 */
package com.rentalio.kitaboocloud.datamodel;

import com.rentalio.kitaboo.constants.utils.ThemeColorConstant;
import com.rentalio.kitaboocloud.listeners.SettingUpdateListener;

import java.io.Serializable;
import java.lang.ref.SoftReference;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Settings and theme of the logged-in user. Colours are "#RRGGBB" strings and font sizes whole
 * numbers as text; until the bundled theme or the service sets them they hold the defaults of
 * ThemeColorConstant. Feature flags start enabled except analytics, reviews, auto log-off and the
 * bookshelf switches. Listeners are told through themeUpdated and are not serialized.
 */
public class UserSettingVO implements Serializable {

	/**
	 * Java serialization compares this value when reading a stored object; changing it makes
	 * objects written earlier fail to load with InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Fields with an initializer start from a ThemeColorConstant value; fields without one start
	 * null, so code that reads them has to allow for null until a setter fills them.
	 */
	private String mBookCollectionBackground = ThemeColorConstant.BOOK_COLLECTION_BACKGROUND;
	private String mBookCollectionColor = ThemeColorConstant.BOOK_COLLECTION_BACKGROUND_COLOR;
	private String mBookSelectedBorderColor = ThemeColorConstant.INNER_SELECTED_BACKGROUND_COLOR;
	private String mBookShelfDownloadedArea = ThemeColorConstant.BOOKSHELF_CAROUSEL_BACKGROUND;
	private String mBookShelfFontSize;
	private String mBookShelfFooter = ThemeColorConstant.BOOKSHELF_FOOTER_BACKGROUND;
	private String mBookShelfHeader = ThemeColorConstant.BOOKSHELF_HEADER_BACKGROUND;
	private String mBookShelfHeaderFontFace;
	private String mBookShelfHeaderFontSize = ThemeColorConstant.BOOKSHELF_CAROUSEL_HEADER_FONT_SIZE;
	private String mBookShelfIconsColor = ThemeColorConstant.BOOKSHELF_HEADER_COLOR;
	private String mBookShelfPoweredByKitaboo = ThemeColorConstant.BOOKSHELF_FOOTER_COLOR;
	private String mBookShelfUsertxt = ThemeColorConstant.BOOKSHELF_CAROUSEL_COLOR;
	private String mBookUnselectedBorderColor = ThemeColorConstant.INNER_UNSELECTED_BACKGROUND_COLOR;
	/**
	 * The logo URLs start as empty strings rather than null, but updateSettingsFromService
	 * replaces them with whatever the source object holds, and that can be null.
	 */
	private String mBookshelfClientLogoUrl = "";
	private String mBookshelfInstituteLogoUrl = "";
	private String mDefaultPanelChapterFontSize = ThemeColorConstant.DEFAULT_PANEL_CHAPTER_FONT_SIZE;
	private String mDefaultPanelFontFace;
	private String mDefaultPanelHeaderFontSize;
	private String mDefaultPanelPageFontSize = ThemeColorConstant.DEFAULT_PANEL_PAGE_FONT_SIZE;
	private String mDownloadColor;
	private String mDownloadFontSize;
	/**
	 * Both checksums start empty and are overwritten wholesale by updateSettingsFromService;
	 * nothing in this class compares them.
	 */
	private String mFontJsonCheckSum = "";
	/**
	 * Unlike the checksum beside it, the URL has no initializer and stays null until
	 * setFontJsonUrl or updateSettingsFromService assigns it.
	 */
	private String mFontJsonUrl;
	/**
	 * Highlight and note sharing between students, and from teacher to students, start enabled;
	 * updateSettingsFromService copies all four flags, so a service update replaces any value set
	 * locally.
	 */
	private boolean mHighlightStudentStudentEnable = true;
	private boolean mHighlightTeacherStudentEnable = true;
	private String mImageCaptionBackgroundColor;
	private String mImageCaptionMainBackgroundColor;
	private String mImageCaptionTextColor;
	private boolean mIsAnalyticsEnabled = false;
	private boolean mIsAutoLogOffEnabled = false;
	private boolean mIsHighlightEnabled = true;
	private boolean mIsNoteEnabled = true;
	private boolean mIsPenEnabled = true;
	private boolean mIsSearchEnabled = true;
	private boolean mIsStudentReviewEnabled = false;
	private boolean mIsTeacherPenToolReviewEnabled = false;
	private boolean mIsUgcShareEnabled = true;
	private String mLoginBackground;
	private String mLoginButtonBackground = ThemeColorConstant.LOGIN_BUTTON_BACKGROUND;
	private String mLoginButtonColor = ThemeColorConstant.LOGIN_BUTTON_COLOR;
	private String mLoginButtonFontFace;
	private String mLoginButtonFontSize;
	private String mLoginForgotPasswordBackground;
	private String mLoginForgotPasswordColor;
	private String mLoginForgotPasswordFontFace;
	private String mLoginForgotPasswordFontSize;
	private String mLoginHeaderBackground;
	private String mLoginHeaderColor;
	/**
	 * The login header font face starts from the shared default font face; the other login font
	 * faces have no initializer and start null.
	 */
	private String mLoginHeaderFontFace = ThemeColorConstant.DEFAULT_FONT_FACE;
	private String mLoginHeaderFontSize;
	private String mLoginInputBorderColor = ThemeColorConstant.LOGIN_INPUT_BORDER_COLOR;
	private String mLoginInputColor = ThemeColorConstant.LOGIN_INPUT_COLOR;
	private String mLoginInputFontFace;
	private String mLoginInputFontSize;
	private String mLoginOtherLinkBackground;
	private String mLoginOtherLinkColor;
	private String mLoginOtherLinkFontFace;
	private String mLoginOtherLinkFontSize;
	private boolean mNoteStudentStudentEnable = true;
	private boolean mNoteTeacherStudentEnable = true;
	private String mProfileBackground;
	private String mProfileButtonBackground;
	private String mProfileButtonColor;
	private String mProfileButtonFontFace;
	private String mProfileButtonFontSize;
	private String mProfileEmailLinkBackground;
	private String mProfileEmailLinkColor;
	private String mProfileEmailLinkFontFace;
	private String mProfileEmailLinkFontSize;
	private String mProfileHeaderBackground;
	private String mProfileHeaderColor;
	private String mProfileHeaderFontFace;
	private String mProfileHeaderFontSize;
	private String mProfileUsernameBackground;
	private String mProfileUsernameColor;
	private String mProfileUsernameFontFace;
	private String mProfileUsernameFontSize;
	private String mRAMBGBackground;
	private String mRAMBGBorderColor;
	private String mRAMButtonAutoPlayBackground;
	private String mRAMButtonAutoPlayBorderColor;
	private String mRAMButtonAutoPlayColor;
	private String mRAMButtonAutoPlayFontFile;
	private String mRAMButtonAutoPlayFontSize;
	private String mRAMButtonAutoPlayIconBorderColor;
	private String mRAMButtonAutoPlayIconColor;
	private String mRAMButtonLMRBackground;
	private String mRAMButtonLMRBorderColor;
	private String mRAMButtonLMRColor;
	private String mRAMButtonLMRFontFile;
	private String mRAMButtonLMRFontSize;
	private String mRAMButtonLMRIconBorderColor;
	private String mRAMButtonLMRIconColor;
	private String mRAMButtonRTMBackground;
	private String mRAMButtonRTMBorderColor;
	private String mRAMButtonRTMColor;
	private String mRAMButtonRTMFontFile;
	private String mRAMButtonRTMFontSize;
	private String mRAMButtonRTMIconBorderColor;
	private String mRAMButtonRTMIconColor;
	private String mRAMCloseBackground;
	private String mRAMCloseColor;
	private String mRAMCloseFontFile;
	private String mRAMCloseFontSize;
	private String mRAMOptionTextBackground;
	private String mRAMOptionTextColor;
	private String mRAMOptionTextFontFile;
	private String mRAMOptionTextFontSize;
	private String mRAMTitleBackground;
	private String mRAMTitleColor;
	private String mRAMTitleFontFile;
	private String mRAMTitleFontSize;
	/**
	 * Reader footer and pen tool background have defaults, but the pen tool selection just below
	 * does not and starts null.
	 */
	private String mReaderFooter = ThemeColorConstant.READER_FOOTER_BACKGROUND;
	private String mReaderPentoolBackground = ThemeColorConstant.READER_PENTOOL_BACKGROUND;
	private String mReaderPentoolSelection;
	private String mSideMenuBackground;
	private String mSideMenuCategoryItemBackground;
	private String mSideMenuCategoryItemColor;
	private String mSideMenuCategoryItemFontFace;
	private String mSideMenuCategoryItemFontSize;
	private String mSideMenuCategoryItemIconColor;
	private String mSideMenuCategoryItemSelectedBackground;
	private String mSideMenuDottedLine;
	private String mSideMenuHeaderTitleBackground;
	private String mSideMenuHeaderTitleColor = ThemeColorConstant.SIDE_MENU_ITEM_HEADER_TITLE_COLOR;
	private String mSideMenuHeaderTitleFontFace;
	private String mSideMenuHeaderTitleFontSize;
	private String mSideMenuProfileSettingBackground;
	private String mSideMenuProfileSettingColor;
	private String mSideMenuProfileSettingFontFace;
	private String mSideMenuProfileSettingFontSize;
	private String mSideMenuProfileSettingIconColor;
	private String mSideMenuSignOutBackground;
	private String mSideMenuSignOutColor;
	private String mSideMenuSignOutFontFace;
	private String mSideMenuSignOutFontSize;
	private String mSideMenuSignOutIconColor;
	private String mThemeJsonCheckSum = "";
	private String mThemeJsonUrl;
	private String mThumbnailPanelFontFace;
	private String mThumbnailPanelFontSize = ThemeColorConstant.TUMNAIL_PANEL_FONT_SIZE;
	/**
	 * The underscore-named fields are reached through underscore-named get_ and set_ methods
	 * further down; some of them can also be reached through a second, camel-case getter.
	 */
	private String m_bookshelf_book_detail_background = ThemeColorConstant.BOOKSHELF_BOOK_DETAILS_BACKGROUND;
	private String m_bookshelf_book_detail_color = ThemeColorConstant.BOOKSHELF_BOOK_DETAILS_COLOR;
	private String m_bookshelf_book_selection_background;
	private String m_bookshelf_book_selection_color = ThemeColorConstant.BOOKSHELF_SELECTED_BOOK_COLOR;
	private String m_bookshelf_btnDelete_background;
	private String m_bookshelf_btnDelete_color;
	private String m_bookshelf_btnLaunch_background;
	private String m_bookshelf_btnLaunch_color;
	private String m_bookshelf_btnStatistics_background;
	private String m_bookshelf_btnStatistics_color;
	private String m_reader_bookmark_default_color = ThemeColorConstant.READER_BOOKMARK_COLOR;
	private String m_reader_bookmark_selected_color = ThemeColorConstant.READER_BOOKMARK_SELECTED_COLOR;
	private String m_reader_default_panel_actions = ThemeColorConstant.READER_DEFAULT_PANEL_ACTION;
	private String m_reader_default_panel_background = ThemeColorConstant.READER_DEFAULT_PANEL_BACKGROUND;
	private String m_reader_default_panel_color = ThemeColorConstant.READER_DEFAULT_PANEL_COLOR;
	private String m_reader_default_panel_divider = ThemeColorConstant.READER_DEFAULT_PANEL_DIVIDER;
	private String m_reader_default_panel_metadata = ThemeColorConstant.READER_DEFAULT_PANEL_METADATA;
	private String m_reader_header = ThemeColorConstant.READER_HEADER_BACKGROUND;
	private String m_reader_icon_background = ThemeColorConstant.READER_ICON_BACKGROUND;
	private String m_reader_icon_color = ThemeColorConstant.READER_ICON_COLOR;
	private String m_reader_icon_selected_background = ThemeColorConstant.READER_ICON_SELECTED_BACKGROUND;
	private String m_reader_icon_selected_color = ThemeColorConstant.READER_ICON_SELECTED_COLOR;
	private String m_reader_tab_background = ThemeColorConstant.READER_TAB_BACKGROUND;
	private String m_reader_tab_color = ThemeColorConstant.READER_TAB_COLOR;
	private String m_reader_thumbnail_panel_background = ThemeColorConstant.READER_THUMBNAIL_PANEL_BACKGROUND;
	private String m_reader_thumbnail_panel_color = ThemeColorConstant.READER_THUMBNAIL_PANEL_COLOR;
	private String m_reader_thumbnail_panel_selection = ThemeColorConstant.READER_THUMBNAIL_PANEL_SELECTION;
	private boolean mBookmarkEnable = true;
	private String mKitabooLogoColor = ThemeColorConstant.KITABOO_LOGO_COLOR;
	private String mKitabooTextColor = ThemeColorConstant.KITABOO_TEXT_COLOR;
	/**
	 * Both bookshelf switches start false and both are copied by updateSettingsFromService. The
	 * code sets no rule between them, so they can both be true, or both false, at the same time.
	 */
	private boolean mNewBookShelfEnable = false;
	private boolean mOldBookShelfEnable = false;
	private String mReaderDefaultPanelHighlightData = ThemeColorConstant.READER_DEFAULT_PANEL_HIGHLIGHT_DATA;
	private String mToggleIconColor;
	/**
	 * The default chapter name colour has a getter but no setter, so it keeps this constant.
	 */
	private String mDefaultChapterNameColor = ThemeColorConstant.DEFAULT_CHAPTER_NAME_COLOR_VALUE;
	/**
	 * Starts with the same constant as mReaderDefaultPanelHighlightData; the two are separate
	 * fields, and setmReaderDefaultPanelHighlightData changes only the other one.
	 */
	private String mReaderFont = ThemeColorConstant.READER_DEFAULT_PANEL_HIGHLIGHT_DATA;

	/**
	 * The pen colours are kept as JSON text so the object stays serializable.
	 */
	private String mPenColors;
	/**
	 * Starts at 0 as an int field and changes only through setReLoginTime or
	 * updateSettingsFromService.
	 */
	private int mReLoginTime;

	/**
	 * Being transient, the list is not written out, so it is null again after the object is read
	 * back; every method that touches it either creates it or checks it for null first.
	 * SoftReferences let the garbage collector clear a listener that nothing else holds strongly,
	 * so a caller must keep its own strong reference to go on being told.
	 */
	private transient ArrayList<SoftReference<SettingUpdateListener>> mSettingsUpdatedDelegates;

	/**
	 * No-argument constructor: all state comes from the field initializers, and the listener list
	 * stays null until the first add.
	 */
	public UserSettingVO() {

	}

	/**
	 * A listener is kept once, compared by referent.
	 */
	public void addSettingsUpdatedDelegate(SoftReference<SettingUpdateListener> delegate) {
		// Created on first use because the field is transient and starts null, both on a new
		// object and on one read back from serialization.
		if (mSettingsUpdatedDelegates == null) {
			mSettingsUpdatedDelegates = new ArrayList<SoftReference<SettingUpdateListener>>();
		}
		// Adds the reference only if no stored entry has the same referent. A null delegate throws
		// NullPointerException. A reference whose referent is already cleared matches any stored
		// cleared entry; for example, with [A, cleared] stored, indexOfDelegate(null) gives 1 and
		// nothing is added.
		if (indexOfDelegate(delegate.get()) < 0) {
			mSettingsUpdatedDelegates.add(delegate);
		}
	}

	/**
	 * Callers pass a new SoftReference, so the listener is found by its referent.
	 */
	public void removeSettingsUpdatedDelegate(SoftReference<SettingUpdateListener> delegate) {
		// Removes at most one entry, which is enough because add keeps one entry per referent. If
		// the list was never created, indexOfDelegate returns -1 and nothing is removed, so no
		// null check is needed here.
		int index = indexOfDelegate(delegate.get());
		if (index >= 0) {
			mSettingsUpdatedDelegates.remove(index);
		}
	}

	public void removeAllSettingsUpdatedDelegates() {
		if (mSettingsUpdatedDelegates != null) {
			mSettingsUpdatedDelegates.clear();
		}
	}

	/**
	 * A linear scan that returns the first index whose referent is the same object as listener,
	 * compared with ==, not equals. With [A, B] stored, looking up B gives 1, and looking up a
	 * listener that was never added gives -1.
	 */
	private int indexOfDelegate(SettingUpdateListener listener) {
		if (mSettingsUpdatedDelegates != null) {
			for (int i = 0; i < mSettingsUpdatedDelegates.size(); i++) {
				// A cleared entry has a null referent, so a lookup for null returns the first
				// cleared entry.
				if (mSettingsUpdatedDelegates.get(i).get() == listener) {
					return i;
				}
			}
		}
		return -1;
	}

	/**
	 * Tells every live listener that the theme changed. Collected listeners are dropped.
	 */
	public void broadcastChangeToListeners(boolean isFromService) {
		// With no listener ever added, the list is still null and there is no one to notify.
		if (mSettingsUpdatedDelegates == null) {
			return;
		}
		// The loop works on a copy because it removes cleared entries from the real list, and
		// because a listener that adds or removes delegates inside themeUpdated would otherwise
		// change the list while it is being iterated. A listener added during a broadcast is first
		// told on the next one.
		ArrayList<SoftReference<SettingUpdateListener>> delegates = new ArrayList<SoftReference<SettingUpdateListener>>(mSettingsUpdatedDelegates);
		for (SoftReference<SettingUpdateListener> delegate : delegates) {
			SettingUpdateListener listener = delegate.get();
			if (listener == null) {
				// SoftReference keeps Object's equals, so this removes exactly this entry. With
				// [A, cleared, B], one broadcast tells A and B and leaves [A, B].
				mSettingsUpdatedDelegates.remove(delegate);
			} else {
				// The flag is passed through unchanged, so listeners can tell a service update
				// from a local one.
				listener.themeUpdated(isFromService);
			}
		}
	}

	/**
	 * Takes what the user setting service sends (theme and font files, logos, pen colours, feature
	 * flags, re-login time) and tells the listeners. The colours of the bundled theme are kept.
	 */
	public void updateSettingsFromService(UserSettingVO settings, boolean isFromService) {
		// The source must not be null, or the first read throws NullPointerException. Private
		// fields of the other instance can be read directly because it is the same class. Only the
		// fields listed here are copied; every theme colour, font face and font size keeps its
		// current value.
		mThemeJsonUrl = settings.mThemeJsonUrl;
		mThemeJsonCheckSum = settings.mThemeJsonCheckSum;
		mFontJsonUrl = settings.mFontJsonUrl;
		mFontJsonCheckSum = settings.mFontJsonCheckSum;
		mBookshelfClientLogoUrl = settings.mBookshelfClientLogoUrl;
		mBookshelfInstituteLogoUrl = settings.mBookshelfInstituteLogoUrl;
		// The pen colours are copied as the stored JSON text, so the two objects share only an
		// immutable String.
		mPenColors = settings.mPenColors;
		mIsNoteEnabled = settings.mIsNoteEnabled;
		mIsHighlightEnabled = settings.mIsHighlightEnabled;
		mIsUgcShareEnabled = settings.mIsUgcShareEnabled;
		mHighlightStudentStudentEnable = settings.mHighlightStudentStudentEnable;
		mHighlightTeacherStudentEnable = settings.mHighlightTeacherStudentEnable;
		mNoteStudentStudentEnable = settings.mNoteStudentStudentEnable;
		mNoteTeacherStudentEnable = settings.mNoteTeacherStudentEnable;
		mIsPenEnabled = settings.mIsPenEnabled;
		mIsSearchEnabled = settings.mIsSearchEnabled;
		mIsTeacherPenToolReviewEnabled = settings.mIsTeacherPenToolReviewEnabled;
		mIsStudentReviewEnabled = settings.mIsStudentReviewEnabled;
		mIsAnalyticsEnabled = settings.mIsAnalyticsEnabled;
		mIsAutoLogOffEnabled = settings.mIsAutoLogOffEnabled;
		mNewBookShelfEnable = settings.mNewBookShelfEnable;
		mOldBookShelfEnable = settings.mOldBookShelfEnable;
		mBookmarkEnable = settings.mBookmarkEnable;
		// A re-login time of 0 in the source is copied as 0 like any other value.
		mReLoginTime = settings.mReLoginTime;
		// Listeners are told only after every field has been assigned, so a listener that reads
		// settings inside themeUpdated sees the whole update.
		broadcastChangeToListeners(isFromService);
	}

	/**
	 * Parses the stored text on each call, so every caller gets a new JSONArray, and changing it
	 * does not change the stored colours until setPenColors is called.
	 */
	public JSONArray getPenColors() {
		if (mPenColors == null) {
			return null;
		}
		try {
			return new JSONArray(mPenColors);
		} catch (JSONException e) {
			// Text that does not parse also gives null, so a caller cannot tell bad text from no
			// pen colours at all.
			return null;
		}
	}

	public void setPenColors(JSONArray penColors) {
		// The array is turned into text now, so changes made later to the passed array are not
		// stored: after setting a one-element array and then adding a second element to it,
		// getPenColors still returns one element.
		this.mPenColors = penColors != null ? penColors.toString() : null;
	}

	/**
	 * Stores the value as given; no range check is made, so 0 or a negative number is kept.
	 */
	public void setReLoginTime(int reLoginTime) {
		this.mReLoginTime = reLoginTime;
	}

	public String getBookCollectionBackground() {
		return mBookCollectionBackground;
	}

	public String getBookSelectedBorderColor() {
		return mBookSelectedBorderColor;
	}

	/**
	 * Reads the same field as getBookShelfHeader, so setBookShelfHeader changes both results.
	 */
	public String getBookShelfBookshelfBack() {
		return mBookShelfHeader;
	}

	public String getBookShelfDownloadedArea() {
		return mBookShelfDownloadedArea;
	}

	/**
	 * Reads the same field as getBookShelfUsertxt; setBookShelfUsertxt changes both.
	 */
	public String getBookShelfFontColor() {
		return mBookShelfUsertxt;
	}

	public String getBookShelfFooter() {
		return mBookShelfFooter;
	}

	public String getBookShelfHeader() {
		return mBookShelfHeader;
	}

	public String getBookShelfHeaderFontSize() {
		return mBookShelfHeaderFontSize;
	}

	public String getBookShelfIconsColor() {
		return mBookShelfIconsColor;
	}

	public String getBookShelfPoweredByKitaboo() {
		return mBookShelfPoweredByKitaboo;
	}

	/**
	 * Reads the footer field, the same one getBookShelfFooter returns, so setBookShelfFooter
	 * changes both.
	 */
	public String getBookShelfSubHeader() {
		return mBookShelfFooter;
	}

	public String getBookShelfUsertxt() {
		return mBookShelfUsertxt;
	}

	public String getBookUnselectedBorderColor() {
		return mBookUnselectedBorderColor;
	}

	public String getBookshelfClientLogoUrl() {
		return mBookshelfClientLogoUrl;
	}

	public String getBookshelfInstituteLogoUrl() {
		return mBookshelfInstituteLogoUrl;
	}

	public String getDefaultChapterNameColor() {
		return mDefaultChapterNameColor;
	}

	public String getDefaultPanelChapterFontSize() {
		return mDefaultPanelChapterFontSize;
	}

	public String getDefaultPanelPageFontSize() {
		return mDefaultPanelPageFontSize;
	}

	public String getFontJsonCheckSum() {
		return mFontJsonCheckSum;
	}

	public boolean getIsAnalyticsEnabled() {
		return mIsAnalyticsEnabled;
	}

	public boolean getIsAutoLogOffEnabled() {
		return mIsAutoLogOffEnabled;
	}

	public boolean getIsHighlightEnabled() {
		return mIsHighlightEnabled;
	}

	public boolean getIsNoteEnabled() {
		return mIsNoteEnabled;
	}

	public boolean getIsPenEnabled() {
		return mIsPenEnabled;
	}

	public boolean getIsSearchEnabled() {
		return mIsSearchEnabled;
	}

	public boolean getIsStudentReviewEnabled() {
		return mIsStudentReviewEnabled;
	}

	public boolean getIsTeacherPenToolReviewEnabled() {
		return mIsTeacherPenToolReviewEnabled;
	}

	public boolean getIsUgcShareEnabled() {
		return mIsUgcShareEnabled;
	}

	/**
	 * Reads the bookmark switch set by setmBookmarkEnable and by updateSettingsFromService.
	 */
	public boolean getIsmBookmarkEnable() {
		return mBookmarkEnable;
	}

	/**
	 * Reads the flag set by setmOldBookShelfEnable.
	 */
	public boolean getIsmOldBookShelfEnable() {
		return mOldBookShelfEnable;
	}

	public String getLoginButtonBackground() {
		return mLoginButtonBackground;
	}

	public String getLoginButtonColor() {
		return mLoginButtonColor;
	}

	public String getLoginHeaderFontFace() {
		return mLoginHeaderFontFace;
	}

	public String getLoginInputBorderColor() {
		return mLoginInputBorderColor;
	}

	public String getLoginInputColor() {
		return mLoginInputColor;
	}

	/**
	 * Returns the field that starts from the same constant as the default panel highlight data, as
	 * set out at its declaration.
	 */
	public String getReaderFont() {
		return mReaderFont;
	}

	public String getReaderFooter() {
		return mReaderFooter;
	}

	/**
	 * Reads m_reader_icon_background, which set_reader_icon_background writes.
	 */
	public String getReaderMenuIconBackground() {
		return m_reader_icon_background;
	}

	/**
	 * Reads the same field as get_reader_icon_selected_color.
	 */
	public String getReaderMenuIconSelect() {
		return m_reader_icon_selected_color;
	}

	/**
	 * Reads the same field as get_reader_icon_color.
	 */
	public String getReaderMenuIconsColor() {
		return m_reader_icon_color;
	}

	/**
	 * Reads the default panel background, the same field get_reader_default_panel_background
	 * returns.
	 */
	public String getReaderMenuNote() {
		return m_reader_default_panel_background;
	}

	/**
	 * Reads the same field as get_reader_icon_selected_background.
	 */
	public String getReaderMenuSelection() {
		return m_reader_icon_selected_background;
	}

	/**
	 * Reads the same field as get_reader_thumbnail_panel_selection.
	 */
	public String getReaderPanelSelection() {
		return m_reader_thumbnail_panel_selection;
	}

	public String getReaderPentoolBackground() {
		return mReaderPentoolBackground;
	}

	/**
	 * Reads the tab colour, the same field get_reader_tab_color returns.
	 */
	public String getReaderTabSelection() {
		return m_reader_tab_color;
	}

	public String getSideMenuHeaderTitleColor() {
		return mSideMenuHeaderTitleColor;
	}

	public String getThemeJsonCheckSum() {
		return mThemeJsonCheckSum;
	}

	public String getThumbnailPanelFontSize() {
		return mThumbnailPanelFontSize;
	}

	public String get_bookshelf_book_detail_background() {
		return m_bookshelf_book_detail_background;
	}

	public String get_bookshelf_book_selection_color() {
		return m_bookshelf_book_selection_color;
	}

	public String get_reader_bookmark_default_color() {
		return m_reader_bookmark_default_color;
	}

	public String get_reader_bookmark_selected_color() {
		return m_reader_bookmark_selected_color;
	}

	public String get_reader_default_panel_actions() {
		return m_reader_default_panel_actions;
	}

	public String get_reader_default_panel_background() {
		return m_reader_default_panel_background;
	}

	public String get_reader_default_panel_color() {
		return m_reader_default_panel_color;
	}

	public String get_reader_default_panel_divider() {
		return m_reader_default_panel_divider;
	}

	public String get_reader_default_panel_metadata() {
		return m_reader_default_panel_metadata;
	}

	public String get_reader_header() {
		return m_reader_header;
	}

	public String get_reader_icon_color() {
		return m_reader_icon_color;
	}

	public String get_reader_icon_selected_background() {
		return m_reader_icon_selected_background;
	}

	public String get_reader_icon_selected_color() {
		return m_reader_icon_selected_color;
	}

	public String get_reader_tab_background() {
		return m_reader_tab_background;
	}

	public String get_reader_tab_color() {
		return m_reader_tab_color;
	}

	public String get_reader_thumbnail_panel_background() {
		return m_reader_thumbnail_panel_background;
	}

	public String get_reader_thumbnail_panel_color() {
		return m_reader_thumbnail_panel_color;
	}

	public String get_reader_thumbnail_panel_selection() {
		return m_reader_thumbnail_panel_selection;
	}

	public String getmKitabooLogoColor() {
		return mKitabooLogoColor;
	}

	public String getmKitabooTextColor() {
		return mKitabooTextColor;
	}

	/**
	 * Reads only the field behind setmReaderDefaultPanelHighlightData; getReaderFont is a separate
	 * field that started from the same constant.
	 */
	public String getmReaderDefaultPanelHighlightData() {
		return mReaderDefaultPanelHighlightData;
	}

	/**
	 * These four sharing switches are among the values updateSettingsFromService replaces.
	 */
	public boolean isHighlightStudentStudentEnable() {
		return mHighlightStudentStudentEnable;
	}

	public boolean isHighlightTeacherStudentEnable() {
		return mHighlightTeacherStudentEnable;
	}

	public boolean isNoteStudentStudentEnable() {
		return mNoteStudentStudentEnable;
	}

	public boolean isNoteTeacherStudentEnable() {
		return mNoteTeacherStudentEnable;
	}

	public String getBookCollectionColor() {
		return mBookCollectionColor;
	}

	public String get_bookshelf_book_detail_color() {
		return m_bookshelf_book_detail_color;
	}

	/**
	 * The setters from here on only store the value: none checks its format or calls
	 * broadcastChangeToListeners, so a caller that changes theme values and wants listeners to
	 * react must broadcast itself afterwards.
	 */
	public void setBookCollectionBackground(String value) {
		this.mBookCollectionBackground = value;
	}

	public void setBookCollectionColor(String value) {
		this.mBookCollectionColor = value;
	}

	public void setBookSelectedBorderColor(String value) {
		this.mBookSelectedBorderColor = value;
	}

	public void setBookShelfDownloadedArea(String value) {
		this.mBookShelfDownloadedArea = value;
	}

	/**
	 * Replaces a field that starts null; the size is kept as text with no check that it holds a
	 * number.
	 */
	public void setBookShelfFontSize(String value) {
		this.mBookShelfFontSize = value;
	}

	public void setBookShelfFooter(String value) {
		this.mBookShelfFooter = value;
	}

	public void setBookShelfHeader(String value) {
		this.mBookShelfHeader = value;
	}

	public void setBookShelfHeaderFontFace(String value) {
		this.mBookShelfHeaderFontFace = value;
	}

	/**
	 * Replaces the ThemeColorConstant default for the header font size; a value that is not a
	 * number is stored as given and shows up only where it is read.
	 */
	public void setBookShelfHeaderFontSize(String value) {
		this.mBookShelfHeaderFontSize = value;
	}

	public void setBookShelfIconsColor(String value) {
		this.mBookShelfIconsColor = value;
	}

	public void setBookShelfPoweredByKitaboo(String value) {
		this.mBookShelfPoweredByKitaboo = value;
	}

	public void setBookShelfUsertxt(String value) {
		this.mBookShelfUsertxt = value;
	}

	public void setBookUnselectedBorderColor(String value) {
		this.mBookUnselectedBorderColor = value;
	}

	/**
	 * Client and institute logo URLs can also be replaced by updateSettingsFromService, which
	 * overwrites a value set here on the next service update.
	 */
	public void setBookshelfClientLogoUrl(String value) {
		this.mBookshelfClientLogoUrl = value;
	}

	public void setBookshelfInstituteLogoUrl(String value) {
		this.mBookshelfInstituteLogoUrl = value;
	}

	public void setDefaultPanelChapterFontSize(String value) {
		this.mDefaultPanelChapterFontSize = value;
	}

	public void setDefaultPanelFontFace(String value) {
		this.mDefaultPanelFontFace = value;
	}

	public void setDefaultPanelHeaderFontSize(String value) {
		this.mDefaultPanelHeaderFontSize = value;
	}

	public void setDefaultPanelPageFontSize(String value) {
		this.mDefaultPanelPageFontSize = value;
	}

	public void setDownloadColor(String value) {
		this.mDownloadColor = value;
	}

	public void setDownloadFontSize(String value) {
		this.mDownloadFontSize = value;
	}

	/**
	 * Like the theme checksum and both JSON URLs, this value is overwritten by
	 * updateSettingsFromService.
	 */
	public void setFontJsonCheckSum(String value) {
		this.mFontJsonCheckSum = value;
	}

	public void setFontJsonUrl(String value) {
		this.mFontJsonUrl = value;
	}

	/**
	 * The feature switches set here are also copied by updateSettingsFromService, so a later
	 * service update replaces what a caller sets.
	 */
	public void setHighlightStudentStudentEnable(boolean value) {
		this.mHighlightStudentStudentEnable = value;
	}

	public void setHighlightTeacherStudentEnable(boolean value) {
		this.mHighlightTeacherStudentEnable = value;
	}

	public void setImageCaptionBackgroundColor(String value) {
		this.mImageCaptionBackgroundColor = value;
	}

	public void setImageCaptionMainBackgroundColor(String value) {
		this.mImageCaptionMainBackgroundColor = value;
	}

	public void setImageCaptionTextColor(String value) {
		this.mImageCaptionTextColor = value;
	}

	/**
	 * Analytics starts off; it is turned on only here or by a service update that carries true.
	 */
	public void setIsAnalyticsEnabled(boolean value) {
		this.mIsAnalyticsEnabled = value;
	}

	public void setIsAutoLogOffEnabled(boolean value) {
		this.mIsAutoLogOffEnabled = value;
	}

	public void setIsHighlightEnabled(boolean value) {
		this.mIsHighlightEnabled = value;
	}

	public void setIsNoteEnabled(boolean value) {
		this.mIsNoteEnabled = value;
	}

	public void setIsPenEnabled(boolean value) {
		this.mIsPenEnabled = value;
	}

	public void setIsSearchEnabled(boolean value) {
		this.mIsSearchEnabled = value;
	}

	public void setIsStudentReviewEnabled(boolean value) {
		this.mIsStudentReviewEnabled = value;
	}

	public void setIsTeacherPenToolReviewEnabled(boolean value) {
		this.mIsTeacherPenToolReviewEnabled = value;
	}

	public void setIsUgcShareEnabled(boolean value) {
		this.mIsUgcShareEnabled = value;
	}

	/**
	 * The login screen values set from here start null, apart from the button, input and header
	 * font face fields that have ThemeColorConstant defaults.
	 */
	public void setLoginBackground(String value) {
		this.mLoginBackground = value;
	}

	public void setLoginButtonBackground(String value) {
		this.mLoginButtonBackground = value;
	}

	public void setLoginButtonColor(String value) {
		this.mLoginButtonColor = value;
	}

	public void setLoginButtonFontFace(String value) {
		this.mLoginButtonFontFace = value;
	}

	public void setLoginButtonFontSize(String value) {
		this.mLoginButtonFontSize = value;
	}

	public void setLoginForgotPasswordBackground(String value) {
		this.mLoginForgotPasswordBackground = value;
	}

	public void setLoginForgotPasswordColor(String value) {
		this.mLoginForgotPasswordColor = value;
	}

	public void setLoginForgotPasswordFontFace(String value) {
		this.mLoginForgotPasswordFontFace = value;
	}

	public void setLoginForgotPasswordFontSize(String value) {
		this.mLoginForgotPasswordFontSize = value;
	}

	public void setLoginHeaderBackground(String value) {
		this.mLoginHeaderBackground = value;
	}

	public void setLoginHeaderColor(String value) {
		this.mLoginHeaderColor = value;
	}

	/**
	 * Replaces the default font face; passing null stores null.
	 */
	public void setLoginHeaderFontFace(String value) {
		this.mLoginHeaderFontFace = value;
	}

	public void setLoginHeaderFontSize(String value) {
		this.mLoginHeaderFontSize = value;
	}

	public void setLoginInputBorderColor(String value) {
		this.mLoginInputBorderColor = value;
	}

	public void setLoginInputColor(String value) {
		this.mLoginInputColor = value;
	}

	public void setLoginInputFontFace(String value) {
		this.mLoginInputFontFace = value;
	}

	public void setLoginInputFontSize(String value) {
		this.mLoginInputFontSize = value;
	}

	public void setLoginOtherLinkBackground(String value) {
		this.mLoginOtherLinkBackground = value;
	}

	public void setLoginOtherLinkColor(String value) {
		this.mLoginOtherLinkColor = value;
	}

	public void setLoginOtherLinkFontFace(String value) {
		this.mLoginOtherLinkFontFace = value;
	}

	public void setLoginOtherLinkFontSize(String value) {
		this.mLoginOtherLinkFontSize = value;
	}

	public void setNoteStudentStudentEnable(boolean value) {
		this.mNoteStudentStudentEnable = value;
	}

	public void setNoteTeacherStudentEnable(boolean value) {
		this.mNoteTeacherStudentEnable = value;
	}

	/**
	 * The profile screen fields all start null and are filled only through these setters.
	 */
	public void setProfileBackground(String value) {
		this.mProfileBackground = value;
	}

	public void setProfileButtonBackground(String value) {
		this.mProfileButtonBackground = value;
	}

	public void setProfileButtonColor(String value) {
		this.mProfileButtonColor = value;
	}

	public void setProfileButtonFontFace(String value) {
		this.mProfileButtonFontFace = value;
	}

	public void setProfileButtonFontSize(String value) {
		this.mProfileButtonFontSize = value;
	}

	public void setProfileEmailLinkBackground(String value) {
		this.mProfileEmailLinkBackground = value;
	}

	public void setProfileEmailLinkColor(String value) {
		this.mProfileEmailLinkColor = value;
	}

	public void setProfileEmailLinkFontFace(String value) {
		this.mProfileEmailLinkFontFace = value;
	}

	public void setProfileEmailLinkFontSize(String value) {
		this.mProfileEmailLinkFontSize = value;
	}

	public void setProfileHeaderBackground(String value) {
		this.mProfileHeaderBackground = value;
	}

	public void setProfileHeaderColor(String value) {
		this.mProfileHeaderColor = value;
	}

	public void setProfileHeaderFontFace(String value) {
		this.mProfileHeaderFontFace = value;
	}

	public void setProfileHeaderFontSize(String value) {
		this.mProfileHeaderFontSize = value;
	}

	public void setProfileUsernameBackground(String value) {
		this.mProfileUsernameBackground = value;
	}

	public void setProfileUsernameColor(String value) {
		this.mProfileUsernameColor = value;
	}

	public void setProfileUsernameFontFace(String value) {
		this.mProfileUsernameFontFace = value;
	}

	public void setProfileUsernameFontSize(String value) {
		this.mProfileUsernameFontSize = value;
	}

	/**
	 * The read-aloud panel values set from here all start null, and each setter stores its text
	 * unchecked.
	 */
	public void setRAMBGBackground(String value) {
		this.mRAMBGBackground = value;
	}

	public void setRAMBGBorderColor(String value) {
		this.mRAMBGBorderColor = value;
	}

	public void setRAMButtonAutoPlayBackground(String value) {
		this.mRAMButtonAutoPlayBackground = value;
	}

	public void setRAMButtonAutoPlayBorderColor(String value) {
		this.mRAMButtonAutoPlayBorderColor = value;
	}

	public void setRAMButtonAutoPlayColor(String value) {
		this.mRAMButtonAutoPlayColor = value;
	}

	public void setRAMButtonAutoPlayFontFile(String value) {
		this.mRAMButtonAutoPlayFontFile = value;
	}

	public void setRAMButtonAutoPlayFontSize(String value) {
		this.mRAMButtonAutoPlayFontSize = value;
	}

	public void setRAMButtonAutoPlayIconBorderColor(String value) {
		this.mRAMButtonAutoPlayIconBorderColor = value;
	}

	public void setRAMButtonAutoPlayIconColor(String value) {
		this.mRAMButtonAutoPlayIconColor = value;
	}

	public void setRAMButtonLMRBackground(String value) {
		this.mRAMButtonLMRBackground = value;
	}

	public void setRAMButtonLMRBorderColor(String value) {
		this.mRAMButtonLMRBorderColor = value;
	}

	public void setRAMButtonLMRColor(String value) {
		this.mRAMButtonLMRColor = value;
	}

	public void setRAMButtonLMRFontFile(String value) {
		this.mRAMButtonLMRFontFile = value;
	}

	public void setRAMButtonLMRFontSize(String value) {
		this.mRAMButtonLMRFontSize = value;
	}

	public void setRAMButtonLMRIconBorderColor(String value) {
		this.mRAMButtonLMRIconBorderColor = value;
	}

	public void setRAMButtonLMRIconColor(String value) {
		this.mRAMButtonLMRIconColor = value;
	}

	public void setRAMButtonRTMBackground(String value) {
		this.mRAMButtonRTMBackground = value;
	}

	public void setRAMButtonRTMBorderColor(String value) {
		this.mRAMButtonRTMBorderColor = value;
	}

	public void setRAMButtonRTMColor(String value) {
		this.mRAMButtonRTMColor = value;
	}

	public void setRAMButtonRTMFontFile(String value) {
		this.mRAMButtonRTMFontFile = value;
	}

	public void setRAMButtonRTMFontSize(String value) {
		this.mRAMButtonRTMFontSize = value;
	}

	public void setRAMButtonRTMIconBorderColor(String value) {
		this.mRAMButtonRTMIconBorderColor = value;
	}

	public void setRAMButtonRTMIconColor(String value) {
		this.mRAMButtonRTMIconColor = value;
	}

	public void setRAMCloseBackground(String value) {
		this.mRAMCloseBackground = value;
	}

	public void setRAMCloseColor(String value) {
		this.mRAMCloseColor = value;
	}

	public void setRAMCloseFontFile(String value) {
		this.mRAMCloseFontFile = value;
	}

	public void setRAMCloseFontSize(String value) {
		this.mRAMCloseFontSize = value;
	}

	public void setRAMOptionTextBackground(String value) {
		this.mRAMOptionTextBackground = value;
	}

	public void setRAMOptionTextColor(String value) {
		this.mRAMOptionTextColor = value;
	}

	public void setRAMOptionTextFontFile(String value) {
		this.mRAMOptionTextFontFile = value;
	}

	public void setRAMOptionTextFontSize(String value) {
		this.mRAMOptionTextFontSize = value;
	}

	public void setRAMTitleBackground(String value) {
		this.mRAMTitleBackground = value;
	}

	public void setRAMTitleColor(String value) {
		this.mRAMTitleColor = value;
	}

	public void setRAMTitleFontFile(String value) {
		this.mRAMTitleFontFile = value;
	}

	public void setRAMTitleFontSize(String value) {
		this.mRAMTitleFontSize = value;
	}

	/**
	 * Replaces a ThemeColorConstant default; updateSettingsFromService does not touch it.
	 */
	public void setReaderFooter(String value) {
		this.mReaderFooter = value;
	}

	public void setReaderPentoolBackground(String value) {
		this.mReaderPentoolBackground = value;
	}

	public void setReaderPentoolSelection(String value) {
		this.mReaderPentoolSelection = value;
	}

	/**
	 * The side menu fields start null, apart from the header title colour, which has a default.
	 */
	public void setSideMenuBackground(String value) {
		this.mSideMenuBackground = value;
	}

	public void setSideMenuCategoryItemBackground(String value) {
		this.mSideMenuCategoryItemBackground = value;
	}

	public void setSideMenuCategoryItemColor(String value) {
		this.mSideMenuCategoryItemColor = value;
	}

	public void setSideMenuCategoryItemFontFace(String value) {
		this.mSideMenuCategoryItemFontFace = value;
	}

	public void setSideMenuCategoryItemFontSize(String value) {
		this.mSideMenuCategoryItemFontSize = value;
	}

	public void setSideMenuCategoryItemIconColor(String value) {
		this.mSideMenuCategoryItemIconColor = value;
	}

	public void setSideMenuCategoryItemSelectedBackground(String value) {
		this.mSideMenuCategoryItemSelectedBackground = value;
	}

	public void setSideMenuDottedLine(String value) {
		this.mSideMenuDottedLine = value;
	}

	public void setSideMenuHeaderTitleBackground(String value) {
		this.mSideMenuHeaderTitleBackground = value;
	}

	/**
	 * Replaces the default that getSideMenuHeaderTitleColor returns.
	 */
	public void setSideMenuHeaderTitleColor(String value) {
		this.mSideMenuHeaderTitleColor = value;
	}

	public void setSideMenuHeaderTitleFontFace(String value) {
		this.mSideMenuHeaderTitleFontFace = value;
	}

	public void setSideMenuHeaderTitleFontSize(String value) {
		this.mSideMenuHeaderTitleFontSize = value;
	}

	public void setSideMenuProfileSettingBackground(String value) {
		this.mSideMenuProfileSettingBackground = value;
	}

	public void setSideMenuProfileSettingColor(String value) {
		this.mSideMenuProfileSettingColor = value;
	}

	public void setSideMenuProfileSettingFontFace(String value) {
		this.mSideMenuProfileSettingFontFace = value;
	}

	public void setSideMenuProfileSettingFontSize(String value) {
		this.mSideMenuProfileSettingFontSize = value;
	}

	public void setSideMenuProfileSettingIconColor(String value) {
		this.mSideMenuProfileSettingIconColor = value;
	}

	public void setSideMenuSignOutBackground(String value) {
		this.mSideMenuSignOutBackground = value;
	}

	public void setSideMenuSignOutColor(String value) {
		this.mSideMenuSignOutColor = value;
	}

	public void setSideMenuSignOutFontFace(String value) {
		this.mSideMenuSignOutFontFace = value;
	}

	public void setSideMenuSignOutFontSize(String value) {
		this.mSideMenuSignOutFontSize = value;
	}

	public void setSideMenuSignOutIconColor(String value) {
		this.mSideMenuSignOutIconColor = value;
	}

	/**
	 * Overwritten by updateSettingsFromService on each service update.
	 */
	public void setThemeJsonCheckSum(String value) {
		this.mThemeJsonCheckSum = value;
	}

	/**
	 * Starts null; also overwritten by updateSettingsFromService.
	 */
	public void setThemeJsonUrl(String value) {
		this.mThemeJsonUrl = value;
	}

	public void setThumbnailPanelFontFace(String value) {
		this.mThumbnailPanelFontFace = value;
	}

	/**
	 * Replaces the thumbnail panel font size default that getThumbnailPanelFontSize returns.
	 */
	public void setThumbnailPanelFontSize(String value) {
		this.mThumbnailPanelFontSize = value;
	}

	/**
	 * Also changes what get_bookshelf_book_detail_background returns; the service update does not
	 * copy it.
	 */
	public void set_bookshelf_book_detail_background(String value) {
		this.m_bookshelf_book_detail_background = value;
	}

	public void set_bookshelf_book_detail_color(String value) {
		this.m_bookshelf_book_detail_color = value;
	}

	public void set_bookshelf_book_selection_background(String value) {
		this.m_bookshelf_book_selection_background = value;
	}

	public void set_bookshelf_book_selection_color(String value) {
		this.m_bookshelf_book_selection_color = value;
	}

	public void set_bookshelf_btnDelete_background(String value) {
		this.m_bookshelf_btnDelete_background = value;
	}

	public void set_bookshelf_btnDelete_color(String value) {
		this.m_bookshelf_btnDelete_color = value;
	}

	public void set_bookshelf_btnLaunch_background(String value) {
		this.m_bookshelf_btnLaunch_background = value;
	}

	public void set_bookshelf_btnLaunch_color(String value) {
		this.m_bookshelf_btnLaunch_color = value;
	}

	public void set_bookshelf_btnStatistics_background(String value) {
		this.m_bookshelf_btnStatistics_background = value;
	}

	public void set_bookshelf_btnStatistics_color(String value) {
		this.m_bookshelf_btnStatistics_color = value;
	}

	public void set_reader_bookmark_default_color(String value) {
		this.m_reader_bookmark_default_color = value;
	}

	public void set_reader_bookmark_selected_color(String value) {
		this.m_reader_bookmark_selected_color = value;
	}

	public void set_reader_default_panel_actions(String value) {
		this.m_reader_default_panel_actions = value;
	}

	/**
	 * Also changes getReaderMenuNote, which reads the same field.
	 */
	public void set_reader_default_panel_background(String value) {
		this.m_reader_default_panel_background = value;
	}

	public void set_reader_default_panel_color(String value) {
		this.m_reader_default_panel_color = value;
	}

	public void set_reader_default_panel_divider(String value) {
		this.m_reader_default_panel_divider = value;
	}

	public void set_reader_default_panel_metadata(String value) {
		this.m_reader_default_panel_metadata = value;
	}

	public void set_reader_header(String value) {
		this.m_reader_header = value;
	}

	/**
	 * Also changes getReaderMenuIconBackground, which reads the same field.
	 */
	public void set_reader_icon_background(String value) {
		this.m_reader_icon_background = value;
	}

	/**
	 * Also changes getReaderMenuIconsColor.
	 */
	public void set_reader_icon_color(String value) {
		this.m_reader_icon_color = value;
	}

	/**
	 * Also changes getReaderMenuSelection.
	 */
	public void set_reader_icon_selected_background(String value) {
		this.m_reader_icon_selected_background = value;
	}

	/**
	 * Also changes getReaderMenuIconSelect.
	 */
	public void set_reader_icon_selected_color(String value) {
		this.m_reader_icon_selected_color = value;
	}

	public void set_reader_tab_background(String value) {
		this.m_reader_tab_background = value;
	}

	/**
	 * Also changes getReaderTabSelection.
	 */
	public void set_reader_tab_color(String value) {
		this.m_reader_tab_color = value;
	}

	public void set_reader_thumbnail_panel_background(String value) {
		this.m_reader_thumbnail_panel_background = value;
	}

	public void set_reader_thumbnail_panel_color(String value) {
		this.m_reader_thumbnail_panel_color = value;
	}

	/**
	 * Also changes getReaderPanelSelection.
	 */
	public void set_reader_thumbnail_panel_selection(String value) {
		this.m_reader_thumbnail_panel_selection = value;
	}

	/**
	 * Read back through getIsmBookmarkEnable; a service update replaces it.
	 */
	public void setmBookmarkEnable(boolean value) {
		this.mBookmarkEnable = value;
	}

	public void setmKitabooLogoColor(String value) {
		this.mKitabooLogoColor = value;
	}

	public void setmKitabooTextColor(String value) {
		this.mKitabooTextColor = value;
	}

	/**
	 * Starts false and is also replaced by updateSettingsFromService.
	 */
	public void setmNewBookShelfEnable(boolean value) {
		this.mNewBookShelfEnable = value;
	}

	/**
	 * Read back through getIsmOldBookShelfEnable; a service update replaces it.
	 */
	public void setmOldBookShelfEnable(boolean value) {
		this.mOldBookShelfEnable = value;
	}

	/**
	 * Does not change getReaderFont, even though that field started from the same constant.
	 */
	public void setmReaderDefaultPanelHighlightData(String value) {
		this.mReaderDefaultPanelHighlightData = value;
	}

	/**
	 * The toggle icon colour starts null and is filled only here.
	 */
	public void setmToggleIconColor(String value) {
		this.mToggleIconColor = value;
	}
}
