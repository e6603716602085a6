package com.rentalio.kitaboocloud.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.rentalio.database.controller.DBController;
import com.rentalio.kitaboo.constants.Constants;
import com.rentalio.kitaboocloud.controller.UserController;
import com.rentalio.kitaboocloud.datamodel.UserBookVO;
import com.rentalio.kitaboocloud.datamodel.UserVO;
import com.rentalio.kitaboocloud.enums.BookState;
import com.rentalio.kitaboocloud.interfaces.IBook;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Hashtable;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;

/**
 * Shelf helpers: network check, the user's profile picture files, the books found on storage
 * (prepackaged books) and writing the user and those books to the DB.
 */
public class Utils {

	private static final String TAG = "kitaboocloud.Utils";
	private static final String EBOOK_XML = "assets/xml-bin/eBook.xml";

	public static boolean checkInternetConnection(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (manager == null) {
			return false;
		}
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * The picture of the logged-in user: "profile_<userID>.png" in the app files folder. While a
	 * new picture is uploaded, the one before it is kept as "profile_<userID>_old.png".
	 */
	private static File getProfilePicFile(Context context, boolean previous) {
		long userID = UserController.getInstance(context).getUserVO().getUserID();
		return new File(context.getFilesDir(), "profile_" + userID + (previous ? "_old" : "") + ".png");
	}

	/**
	 * After an upload: on success the kept previous picture goes, on failure the new one.
	 */
	public static void deleteProfilePic(Context context, boolean success) {
		File file = getProfilePicFile(context, success);
		if (file.exists() && !file.delete() && Constants.IS_DEBUG_ENABLED) {
			Log.d(TAG, "could not delete " + file);
		}
	}

	/**
	 * After a failed upload the kept previous picture becomes the picture again.
	 */
	public static void restorePreviousProfilePic(Context context) {
		File previous = getProfilePicFile(context, true);
		if (previous.exists() && !previous.renameTo(getProfilePicFile(context, false)) && Constants.IS_DEBUG_ENABLED) {
			Log.d(TAG, "could not restore " + previous);
		}
	}

	/**
	 * Books whose package is on storage (a folder named by the book id under
	 * Constants.ALLBOOKROOTPATH holding assets/xml-bin/eBook.xml) but which are not in the user's
	 * book collection: the prepackaged books. They come back downloaded and unzipped.
	 */
	public static ArrayList<IBook> getBookDAOsOfSdcardBooks(Context context) {
		ArrayList<IBook> books = new ArrayList<IBook>();
		File[] folders = new File(Constants.ALLBOOKROOTPATH).listFiles();
		if (folders == null) {
			return books;
		}
		ArrayList<IBook> known = UserController.getInstance(context).getBookManager().getBookCollection();
		for (File folder : folders) {
			File ebookXml = new File(folder, EBOOK_XML);
			if (!folder.isDirectory() || !ebookXml.exists()) {
				continue;
			}
			long bookID;
			try {
				bookID = Long.parseLong(folder.getName());
			} catch (NumberFormatException e) {
				continue;
			}
			boolean isKnown = false;
			for (IBook book : known) {
				if (book.getBookID() == bookID) {
					isKnown = true;
					break;
				}
			}
			if (isKnown) {
				continue;
			}
			UserBookVO book = new UserBookVO();
			book.setBookID(bookID);
			book.setBookTitle(readEbookTitle(ebookXml));
			book.setBookType(com.rentalio.bookreader.utils.Utils.readBookTypeFromXMLFile(ebookXml.getAbsolutePath()));
			book.setCategoryName(Constants.DEFAULT_BOOK_CATEGORY);
			book.setCategoryID(DBController.getInstance(context).getManager().getDefaultCategoryID(Constants.DEFAULT_BOOK_CATEGORY, UserController.getInstance(context).getUserVO().getUserID()));
			book.setPrepackedBook(true);
			book.setPhysicalPackageAvailable(true);
			book.setBookDownloaded(true);
			book.setCurrentState(BookState.UNZIPPED);
			books.add(book);
		}
		return books;
	}

	private static String readEbookTitle(File ebookXml) {
		InputStream in = null;
		try {
			in = new FileInputStream(ebookXml);
			Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
			return XPathFactory.newInstance().newXPath().evaluate("/eBook/title/text()", document);
		} catch (Exception e) {
			if (Constants.IS_DEBUG_ENABLED) {
				Log.d(TAG, "no title in " + ebookXml, e);
			}
			return "";
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * Writes the prepackaged books to the DB and maps them to the user and, when on none of the
	 * user's categories yet, to the user's default category.
	 */
	public static void insertPrepackagBookInDBForUser(Context context, UserVO user) {
		ArrayList<IBook> books = getBookDAOsOfSdcardBooks(context);
		if (books.isEmpty()) {
			return;
		}
		DBController.getInstance(context).getManager().insertBooks(books);
		DBController.getInstance(context).getManager().insertUserBookMapping(user.getUserID(), books);
		long categoryID = DBController.getInstance(context).getManager().getDefaultCategoryID(Constants.DEFAULT_BOOK_CATEGORY, user.getUserID());
		if (categoryID <= 0) {
			categoryID = DBController.getInstance(context).getManager().insertCategory(Constants.DEFAULT_BOOK_CATEGORY, user.getUserID());
		}
		Hashtable<Long, Long> mapped = DBController.getInstance(context).getManager().getBooksWithCategory(user.getUserID());
		for (IBook book : books) {
			book.setCategoryID(categoryID);
			if (!mapped.containsKey(book.getBookID())) {
				DBController.getInstance(context).getManager().insertCategoryBookMapping(categoryID, book.getBookID());
			}
		}
	}

	/**
	 * Stores the user: inserted as the logged-in user, otherwise only updated. The user a shelf
	 * without login runs as (id -1) is never stored as logged in.
	 */
	public static void insertUserInDB(boolean isLogin, Context context, UserVO user) {
		if (isLogin && user.getUserID() != -1) {
			DBController.getInstance(context).getManager().insertUser(user);
		} else {
			DBController.getInstance(context).getManager().updateUser(user);
		}
	}

	/**
	 * The app's internal files folder, the data root used when no external folder is available.
	 */
	public static String pathdata(Context context) {
		return context.getFilesDir().getAbsolutePath();
	}
}
