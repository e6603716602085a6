package com.rentalio.epubreader.datamodel;

import com.rentalio.epubreader.interfaces.INavigation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Two roles. As a navigation entry (NCX navPoint or XHTML nav li) it holds a title, the chapter
 * file (base url), an anchor and its child entries. As the book's table of contents (filled from
 * the epub DB) it holds the chapters in reading order with the spine, resources and glossary.
 */
public class TableOfContent implements INavigation {

	private String mTitle;
	private String mBaseUrl;
	private String mAnchor;
	private ArrayList<TableOfContent> mChildren = new ArrayList<TableOfContent>();

	private ArrayList<Chapter> mChapterList = new ArrayList<Chapter>();
	private ArrayList<String> mSpines = new ArrayList<String>();
	private ArrayList<ResourceVO> mResources = new ArrayList<ResourceVO>();
	private ArrayList<GlossaryVO> mGlossary = new ArrayList<GlossaryVO>();

	public String getTitle() {
		return mTitle;
	}

	public void setTitle(String title) {
		this.mTitle = title;
	}

	@Override
	public String getBaseUrl() {
		return mBaseUrl;
	}

	public void setBaseUrl(String baseUrl) {
		this.mBaseUrl = baseUrl;
	}

	@Override
	public String getAnchor() {
		return mAnchor;
	}

	public void setAnchor(String anchor) {
		this.mAnchor = anchor;
	}

	public ArrayList<TableOfContent> getChildren() {
		return mChildren;
	}

	public void setChildren(ArrayList<TableOfContent> children) {
		this.mChildren = children;
	}

	@Override
	public int getChapterId() {
		return 0;
	}

	@Override
	public int getStartWordId() {
		return 0;
	}

	@Override
	public int getEndWordId() {
		return 0;
	}

	@Override
	public String getHref() {
		return mAnchor == null ? mBaseUrl : mBaseUrl + "#" + mAnchor;
	}

	public void addChapter(Chapter chapter) {
		mChapterList.add(chapter);
	}

	public ArrayList<Chapter> getChapterList() {
		return mChapterList;
	}

	public int getTotalSize() {
		return mChapterList.size();
	}

	public ArrayList<String> getSpines() {
		return mSpines;
	}

	public void setSpines(ArrayList<String> spines) {
		this.mSpines = spines;
	}

	public ArrayList<ResourceVO> getResources() {
		return mResources;
	}

	public void setResources(ArrayList<ResourceVO> resources) {
		this.mResources = resources;
	}

	public ArrayList<GlossaryVO> getGlossary() {
		return mGlossary;
	}

	public void setGlossary(ArrayList<GlossaryVO> glossary) {
		this.mGlossary = glossary;
	}

	/**
	 * A chapter of the book: its file (url, relative to the OPF folder), manifest idref, the
	 * markup up to the opening body tag (header) and its media overlay.
	 */
	public static class Chapter {

		public String header;
		public HashMap<String, ChapterOverlay> overlayInfo = new HashMap<String, ChapterOverlay>();
		public List<String> overlaySequence = new ArrayList<String>();

		private String mSeq;
		private String mTitle;
		private String mUrl;
		private int mIndex;
		private String mAnchor;
		private String mOverlayPath;
		private String mIdref;
		private boolean mStatus;

		public String getSeq() {
			return mSeq;
		}

		public void setSeq(String seq) {
			this.mSeq = seq;
		}

		public String getTitle() {
			return mTitle;
		}

		public void setTitle(String title) {
			this.mTitle = title;
		}

		public String getUrl() {
			return mUrl;
		}

		public void setUrl(String url) {
			this.mUrl = url;
		}

		public int getIndex() {
			return mIndex;
		}

		public void setIndex(int index) {
			this.mIndex = index;
		}

		public String getAnchor() {
			return mAnchor;
		}

		public void setAnchor(String anchor) {
			this.mAnchor = anchor;
		}

		public String getOverlayPath() {
			return mOverlayPath;
		}

		public void setOverlayPath(String overlayPath) {
			this.mOverlayPath = overlayPath;
		}

		public String getIdref() {
			return mIdref;
		}

		public void setIdref(String idref) {
			this.mIdref = idref;
		}

		public boolean isStatus() {
			return mStatus;
		}

		public void setStatus(boolean status) {
			this.mStatus = status;
		}
	}
}
