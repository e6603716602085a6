/*
 * Robolectric tests that drive DBManager only through its public calls and check what it stores
 * and returns. Each test starts from a fresh controller and manager. The areas covered are
 * signed-in users, user-to-book and shelf mappings, shelf swaps and drags, and the upload status
 * of notes and marks. They also cover merging items fetched from the server, last visited pages
 * and page-time tracking. Helpers build value objects and flatten results to strings, so each
 * check is a single assertEquals.
 */
package com.rentalio.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.rentalio.TestSupport;
import com.rentalio.database.controller.DBController;
import com.rentalio.database.controller.DBManager;
import com.rentalio.database.datamodel.BookMarkVO;
import com.rentalio.database.datamodel.HighlightVO;
import com.rentalio.database.datamodel.LinkVO;
import com.rentalio.database.datamodel.PageTrackingVO;
import com.rentalio.database.datamodel.PentoolVO;
import com.rentalio.database.datamodel.UserPageVO;
import com.rentalio.kitaboocloud.datamodel.UGCFetchResponseObject;
import com.rentalio.kitaboocloud.datamodel.UserBookVO;
import com.rentalio.kitaboocloud.datamodel.UserCategoryVO;
import com.rentalio.kitaboocloud.datamodel.UserVO;
import com.rentalio.kitaboocloud.interfaces.IBook;
import com.rentalio.kitaboocloud.interfaces.IUserCategory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DBManagerTest {

	private Context app;
	private DBManager db;

	@Before
	public void setUp() throws Exception {
		// The reset runs before getInstance, so the manager fetched below is taken after it.
		TestSupport.resetSingletons();
		app = RuntimeEnvironment.getApplication();
		db = DBController.getInstance(app).getManager();
	}

	/**
	 * Only the id and token are set; every other field keeps its default.
	 */
	private static UserVO user(long id, String token) {
		UserVO user = new UserVO();
		user.setUserID(id);
		user.setToken(token);
		return user;
	}

	/**
	 * Each book gets only its id, so its category id is left at the default.
	 */
	private static ArrayList<IBook> books(long... ids) {
		ArrayList<IBook> books = new ArrayList<IBook>();
		for (long id : ids) {
			UserBookVO book = new UserBookVO();
			book.setBookID(id);
			books.add(book);
		}
		return books;
	}

	/**
	 * Writes each book as bookID@categoryID; a book on no shelf of that user reads like "2@0".
	 */
	private static List<String> ids(ArrayList<IBook> books) {
		List<String> ids = new ArrayList<String>();
		for (IBook book : books) {
			ids.add(book.getBookID() + "@" + book.getCategoryID());
		}
		return ids;
	}

	/**
	 * The shelf holds one book whose category id equals the shelf's. swapCategories is expected to
	 * rewrite both ids on these objects.
	 */
	private static UserCategoryVO shelf(long id, long bookID) {
		UserCategoryVO shelf = new UserCategoryVO();
		shelf.setCategoryId(id);
		UserBookVO book = (UserBookVO) books(bookID).get(0);
		book.setCategoryID(id);
		shelf.getCategoryBooks().add(book);
		return shelf;
	}

	// The user's shelves in shelf order, each as its name followed by the ids of its books.
	private List<String> shelves(long userID) {
		// The TreeMap orders the book-to-shelf map by book id, so each shelf's book ids are
		// appended in ascending order.
		TreeMap<Long, Long> shelfOfBook = new TreeMap<Long, Long>(db.getBooksWithCategory(userID));
		List<String> shelves = new ArrayList<String>();
		for (IUserCategory shelf : db.getCategoriesForUser(userID)) {
			String text = shelf.getCatagoryName();
			for (Map.Entry<Long, Long> entry : shelfOfBook.entrySet()) {
				// A shelf holding books 1 and 2 gives "B12"; an empty shelf gives just its name,
				// "A".
				text += entry.getValue() == shelf.getCategoryId() ? entry.getKey() : "";
			}
			shelves.add(text);
		}
		return shelves;
	}

	/**
	 * Fails the test unless there is exactly one item, then returns that item.
	 */
	private static JSONObject only(JSONArray items) throws Exception {
		assertEquals(1, items.length());
		return items.getJSONObject(0);
	}

	/**
	 * Bookmarks, pen marks and FFT data not yet sent for user 7, book 1. The queries run again on
	 * each call, so a second call sees the updates made in between.
	 */
	private JSONArray[] unsentMarks() {
		return new JSONArray[]{db.getAllBookmarksForUGC(app, 7, 1), db.getAllPentoolDataForUGC(app, 7, false, "", 1),
				db.getAllFFTDataForUGC(app, 7, false, "", 1)};
	}

	/**
	 * One highlight from the server with UGC id 900 for user 7, book 1; only its text and status
	 * vary.
	 */
	private boolean fetch(String text, String status) {
		UGCFetchResponseObject item = new UGCFetchResponseObject();
		item.setUGCID("900");
		item.setType(DBManager.UGC_TYPE_HIGHLIGHT);
		item.setUGCData(text);
		item.setStatus(status);
		return db.updateUGCDataFromServer(app, user(7, "t"), new ArrayList<UGCFetchResponseObject>(Arrays.asList(item)), 1);
	}

	@Test
	public void signInKeepsOneCurrentUserAndSignOutClearsIt() {
		assertEquals(7, db.insertUser(user(7, "t1")));
		// The same user id again returns 7 and replaces the token, so the user keeps one row.
		assertEquals(7, db.insertUser(user(7, "t2")));
		assertEquals("t2", db.getLogInUserVO().getToken());
		// Signing everyone out first leaves user 8 as the only one getLogInUserVO can return.
		db.logoutAllUsers();
		db.insertUser(user(8, "t3"));
		UserVO current = db.getLogInUserVO();
		assertEquals(8, current.getUserID());
		current.setToken("t4");
		db.updateUserToken(current);
		assertEquals("t4", db.getLogInUserVO().getToken());
		db.logoutUserByID(8);
		assertFalse(db.isCheckLogin());
		assertNull(db.getLogInUserVO());
	}

	@Test
	public void eachUserListsOwnBooksWithOwnShelf() {
		db.insertBooks(books(1, 2));
		db.insertUserBookMapping(7, books(1, 2));
		db.insertUserBookMapping(8, books(2));
		long annShelf = db.insertCategory("Default", 7);
		long bobShelf = db.insertCategory("Default", 8);
		// The same name for the same user returns the existing shelf id instead of adding a shelf.
		assertEquals(annShelf, db.insertCategory("Default", 7));
		db.insertCategoryBookMapping(annShelf, 1);
		// The duplicate mapping is ignored, so the count on the next check stays 1.
		db.insertCategoryBookMapping(annShelf, 1);
		db.insertCategoryBookMapping(bobShelf, 2);
		assertEquals(1, db.getBookMapingCount(1));
		// Book 2 is on none of user 7's shelves, so its category reads 0; for user 8 it sits on
		// bobShelf.
		assertEquals(Arrays.asList("1@" + annShelf, "2@0"), ids(db.getAllBooksByUserID(7)));
		assertEquals(Arrays.asList("2@" + bobShelf), ids(db.getAllBooksByUserID(8)));
		// the server's list drops book 1 for ann: it leaves her books and her shelf
		assertEquals(Arrays.asList("1@" + annShelf), ids(db.getAllBooksByUserIDAfterExpiry(7, books(2))));
		db.removeUserBookMapping(7, books(1));
		assertEquals(Arrays.asList("2@0"), ids(db.getAllBooksByUserID(7)));
		// With the last mapping of book 1 removed, its count falls to 0.
		assertEquals(0, db.getBookMapingCount(1));
	}

	@Test
	public void shelvesSwapPlacesAndBooksMoveBetweenThem() {
		long a = db.insertCategory("A", 7);
		long b = db.insertCategory("B", 7);
		db.insertCategoryBookMapping(a, 1);
		db.insertCategoryBookMapping(b, 2);
		UserCategoryVO first = shelf(a, 1);
		UserCategoryVO second = shelf(b, 2);
		assertTrue(db.swapCategories(first, second, 7));
		// Shelf B now comes first.
		assertEquals(Arrays.asList("B2", "A1"), shelves(7));
		// the shelf objects and their books take the new ids, which the next drag uses
		assertEquals(a, second.getCategoryId());
		// second is shelf B, whose id is now a, so book 1 moves onto B, giving "B12".
		assertTrue(db.dragbookFromCategory(first.getCategoryBooks().get(0), second.getCategoryId()));
		assertEquals(Arrays.asList("B12", "A"), shelves(7));
		// Category a is shelf B after the swap, so removing book 2 from it leaves "B1".
		db.deleteBookFromCategoryBookMappingTable(2, 7, a);
		assertEquals(Arrays.asList("B1", "A"), shelves(7));
		// Deleting id a removes shelf B and its books, leaving only the empty shelf A.
		db.deleteCategory(app, a, 7);
		assertEquals(Arrays.asList("A"), shelves(7));
		// a book no shelf holds any more counts 0, so its files are deleted
		assertEquals(0, db.getBookMapingCount(1) + db.getBookMapingCount(2));
	}

	@Test
	public void noteIsSentUntilTheServerTakesItThenAsUpdateAndDelete() throws Exception {
		HighlightVO note = new HighlightVO();
		note.setNoteData("a");
		note.setMode("N");
		// The local id returned by addHighlight is kept as a string to compare with the JSON field
		// "localId".
		String local = String.valueOf(db.addHighlight(note, 7, 1));
		JSONObject item = only(db.getAllHighlightForUGC(app, 7, 1));
		assertEquals("NEW", item.getString("status"));
		assertEquals(local, item.getString("localId"));
		// One row takes server id 900, and after that nothing is waiting to be sent.
		assertEquals(1, db.updateServerIDForUGCData(app, "2", local, "900", "s1", 1));
		assertEquals(0, db.getAllHighlightForUGC(app, 7, 1).length());
		// the reader edits its copy, which has not heard of the server id
		note.setNoteData("b");
		db.updateHighlight(note, 7, 1, null);
		item = only(db.getAllHighlightForUGC(app, 7, 1));
		assertEquals("UPDATE", item.getString("status"));
		// The id sent is the server id stored on the row, not one held by the note object.
		assertEquals("900", item.getString("id"));
		assertEquals("b", item.getString("ugcData"));
		note.setMode("D");
		db.updateHighlight(note, 7, 1, null);
		assertEquals("DELETE", only(db.getAllHighlightForUGC(app, 7, 1)).getString("status"));
		db.updateServerIDForUGCData(app, "2", local, "900", "s2", 1);
		// The server confirmed the delete, so the marked row is removed here.
		db.deleteMarkedUGCData(app, 7, 1);
		// the row is gone: there is nothing left to give a server id
		assertEquals(0, db.updateServerIDForUGCData(app, "2", local, "900", "s3", 1));
	}

	@Test
	public void everyKindOfUserMarkTakesItsServerId() throws Exception {
		db.addBookMark(new BookMarkVO(), 7, 1);
		db.addPenMarkers(new PentoolVO(), 7, 1);
		db.saveFibData(new LinkVO(), 7, 1, "v");
		// each item goes back with the type and local id it was sent with
		for (JSONArray items : unsentMarks()) {
			JSONObject item = only(items);
			// Each kind of mark updates exactly one row when given back its own type and local id.
			assertEquals(1, db.updateServerIDForUGCData(app, item.getString("type"), item.getString("localId"), "901", "s", 1));
		}
		for (JSONArray items : unsentMarks()) {
			assertEquals(0, items.length());
		}
	}

	@Test
	public void itemsFromTheServerAreStoredOnceAndUnsentChangesWin() throws Exception {
		assertTrue(fetch("s1", "NEW"));
		// A NEW item from the server is stored without being queued for upload.
		assertEquals(0, db.getAllHighlightForUGC(app, 7, 1).length());
		fetch("s2", "UPDATE");
		ArrayList<HighlightVO> notes = db.getUserHighlighData(7, 1);
		assertEquals(1, notes.size());
		assertEquals(900, notes.get(0).getUGCID());
		assertEquals("s2", notes.get(0).getNoteData());
		notes.get(0).setNoteData("mine");
		db.updateHighlight(notes.get(0), 7, 1, null);
		fetch("s3", "UPDATE");
		// The local edit is still unsent, so the server's "s3" does not overwrite it.
		assertEquals("mine", db.getUserHighlighData(7, 1).get(0).getNoteData());
		fetch("", "DELETE");
		// A DELETE from the server removes the note even though it holds a local edit.
		assertTrue(db.getUserHighlighData(7, 1).isEmpty());
	}

	@Test
	public void lastVisitedPageIsKeptPerUserAndBook() {
		db.insertUserBookMapping(7, books(1));
		db.insertUserBookMapping(8, books(1));
		assertTrue(db.setLastVisitedPageID(12, 7, 1));
		assertEquals(12, db.getLastVisitedPageID(7, 1));
		// The page is stored per user: user 8 has the same book and still reads 0.
		assertEquals(0, db.getLastVisitedPageID(8, 1));
		// a new book list from the server keeps it
		db.insertUserBookMapping(7, books(1));
		assertEquals(12, db.getLastVisitedPageID(7, 1));
	}

	@Test
	public void pageTimeAddsUpPerOpeningUntilSent() {
		UserPageVO page = new UserPageVO();
		page.setPageID(5);
		page.setFolioID("v");
		page.setTimeSpent("10");
		db.addUpdatePageTrackingData(7, 0, page, app, 1, "t1");
		page.setTimeSpent("5");
		page.setTotalNotesCreated(2);
		// The same opening "t1" adds to the existing row: 10 + 5 gives "15", and the note count
		// becomes 2.
		db.addUpdatePageTrackingData(7, 0, page, app, 1, "t1");
		// A new opening "t2" starts its own row with 5 seconds.
		db.addUpdatePageTrackingData(7, 0, page, app, 1, "t2");
		db.addUpdatePageTrackingData(8, 0, page, app, 1, "t1");
		ArrayList<PageTrackingVO> rows = db.getAnalayticsTrackingPages(app, 7, 1);
		assertEquals(2, rows.size());
		assertEquals("15", rows.get(0).getTimeSpent());
		assertEquals(2, rows.get(0).getTotalNotesCreated());
		// The display number comes from the folio id.
		assertEquals("v", rows.get(0).getDisplayNum());
		assertEquals("5", rows.get(1).getTimeSpent());
		db.deletePageTrackingData(7, 1);
		assertTrue(db.getAnalayticsTrackingPages(app, 7, 1).isEmpty());
		// Only user 7's rows are deleted; user 8's single row remains.
		assertEquals(1, db.getAnalayticsTrackingPages(app, 8, 1).size());
	}
}
