package com.rentalio.epubreader.datamodel;

import java.util.ArrayList;
import java.util.List;

/**
 * A parsed book: its folder (path), the OPF metadata, manifest and spine. id is the book's row in
 * the epub DB, which the TOC, spine, overlay, resource and glossary rows point to.
 */
public class BookInfo {

	public enum BOOK_TYPE {
		EPUB
	}

	/**
	 * An item of the OPF manifest. href is relative to the OPF folder; mediaOverlay is the id of
	 * the item's SMIL overlay, if any.
	 */
	public static class ManifestItem {
		public String id;
		public String href;
		public String mediaType;
		public String mediaOverlay;
		public String properties;
	}

	private long mId;
	private String mPath;
	private String mIsbn;
	private String mImage;
	private String mTitle;
	private String mLanguage;
	private String mAuthor;
	private String mPublisher;
	private int mCurPage;
	private int mCurChapter;
	private float mCurPercentage;
	private BOOK_TYPE mBookType = BOOK_TYPE.EPUB;
	private List<ManifestItem> mManifestList = new ArrayList<ManifestItem>();
	private ArrayList<String> mSpineList = new ArrayList<String>();

	public long getId() {
		return mId;
	}

	public void setId(long id) {
		this.mId = id;
	}

	public String getPath() {
		return mPath;
	}

	public void setPath(String path) {
		this.mPath = path;
	}

	public String getIsbn() {
		return mIsbn;
	}

	public void setIsbn(String isbn) {
		this.mIsbn = isbn;
	}

	public String getImage() {
		return mImage;
	}

	public void setImage(String image) {
		this.mImage = image;
	}

	public String getTitle() {
		return mTitle;
	}

	public void setTitle(String title) {
		this.mTitle = title;
	}

	public String getLanguage() {
		return mLanguage;
	}

	public void setLanguage(String language) {
		this.mLanguage = language;
	}

	public String getAuthor() {
		return mAuthor;
	}

	public void setAuthor(String author) {
		this.mAuthor = author;
	}

	public String getPublisher() {
		return mPublisher;
	}

	public void setPublisher(String publisher) {
		this.mPublisher = publisher;
	}

	public int getCurPage() {
		return mCurPage;
	}

	public void setCurPage(int curPage) {
		this.mCurPage = curPage;
	}

	public int getCurChapter() {
		return mCurChapter;
	}

	public void setCurChapter(int curChapter) {
		this.mCurChapter = curChapter;
	}

	public float getCurPercentage() {
		return mCurPercentage;
	}

	public void setCurPercentage(float curPercentage) {
		this.mCurPercentage = curPercentage;
	}

	public BOOK_TYPE getBookType() {
		return mBookType;
	}

	public void setBookType(BOOK_TYPE bookType) {
		this.mBookType = bookType;
	}

	public List<ManifestItem> getManifestList() {
		return mManifestList;
	}

	public ManifestItem getManifestItem(int index) {
		return mManifestList.get(index);
	}

	/**
	 * The spine: hrefs of the chapters (relative to the OPF folder) in reading order.
	 */
	public ArrayList<String> getSpineList() {
		return mSpineList;
	}
}
