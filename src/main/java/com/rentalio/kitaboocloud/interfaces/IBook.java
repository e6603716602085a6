/*
 * Defines the full record for a shelf book: catalogue metadata, category and collection
 * membership, linked classes, local file details and reader limits. It also extends the download
 * and preview contracts, so one object carries both its data and its download lifecycle.
 * getBookTitle, getBookID and getBookISBN are declared here and again in IDownloadable, so one
 * implementation satisfies both. Most values come in getter and setter pairs.
 */
package com.rentalio.kitaboocloud.interfaces;

import com.rentalio.kitaboocloud.enums.EBookType;

import java.util.ArrayList;

/**
 * The Is-prefixed flags, the downloading and downloaded flags and getBookType have no setter here,
 * so implementations must set them some other way.
 */
public interface IBook extends IDownloadable, IPreviewDownloadable{
	public String getBookTitle();
	public long getCategoryID();
	public String getCategoryName();
	public String getAuthorName();
	public String getBookSource();
	public EBookType getBookType();
	public long getBookID();
	public String getThumbURI(); 
	public String getPreviewUri();
	public String getBookFileSize();
	public String getBookISBN();
	public String getLastSyncDate();
	public String getBookMode();
	public boolean isBookDownloaded();
	public String getBookChapterAccess();
	public int getBookCollectionID();
	public String getBookCollectionTitle();
	public String getBookCollectionType();
	public String getBookCollectionThumbnail();
	public boolean isBookDownloading();
	public int getBookPages();
	public boolean isDragging();
	public String getDescription();
	public boolean isBookEncrypt();
	public String getBookFilePath();
	public String getDictionaryId();
	/**
	 * A book can hold a list of other books, so collection entries nest IBook inside IBook.
	 */
	public ArrayList<IBook> getBookCollections();
	/**
	 * Linked classes come both as typed objects and as a raw JSON string from getClassJsonList;
	 * only the JSON form has a setter here.
	 */
	public ArrayList<IClass> getClassList();
	public boolean IsPhysicalPackageAvailable();
	public boolean IsUgcChanged();
	public boolean IsPrepackedBook();
	public boolean IsClassAssociated();
	public String getPreviousBookVersion();
	public String getUpdatedBookVersion();
	public String getClassJsonList();
	public int getMaxHighlight();
	public int getMaxWords();
	public String getReadItemId();

	/**
	 * The asset type here is a plain String, unlike the AssetType enum that IDownloadable returns.
	 */
	public String getBookAssetType();
	
	public void setBookTitle(String bookTitle);
	public void setCategoryID(long categoryID);
	public void setCategoryName(String categoryName);
	public void setAuthorName(String authorName);
	public void setBookSource(String bookSource);
	public void setBookID(long id);
	public void setPreviewUri(String previewURI);
	public void setBookFileSize(String fileSize);
	public void setBookISBN(String isbn);
	public void setBookMode(String mode);
	public void setBookChapterAccess(String chapterAccess);
	public void setBookCollectionID(int collectionID);
	public void setBookCollectionTitle(String collectionTitle);
	public void setBookCollectionType(String collectionType);
	public void setBookCollectionThumbnail(String bookCollectionThumbnail);
	public void setDragging(boolean val);
	public void setBookPages(int pages);
	public void setBookEncrypt(boolean val);
	public void setBookFilePath(String filePath);
	public void setUgcChangedStatus(boolean isUgcChanged);
	public void setDictionaryId(String dictionaryId);
	public void setBookCollections(ArrayList<IBook> bookCollectionlist);
	public void setMaxHighlight(int highlight);
	public void setMaxWords(int maxWords);
	public void setReadItemId(String itemId);
	public void setBookAssetType(String assetType);
	public void setClassJsonList(String classJsonList);
}
