/*
 * Tests editing the category shelf for a signed-in user with two books. One is a downloaded epub,
 * copied from the server's files as book 1001. The other is a prepacked book whose eBook.xml is
 * written under folder 7001. setUp signs in once, records the epub as downloaded and maps it to
 * the default category in the database, then starts the app again so that both books appear in
 * category grids. The helpers read category names from the database, find a category's group view
 * by its edit text, add categories through the edit popup, run searches, and simulate
 * drag-and-drop by building DragEvents reflectively.
 */
package com.rentalio.kitaboocloud;

import static com.rentalio.kitaboocloud.AppDriver.idleUntil;
import static com.rentalio.kitaboocloud.AppDriver.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.Context;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ExpandableListView;

import com.rentalio.TestSupport;
import com.rentalio.bookreader.KitabooBookReader;
import com.rentalio.bookreader.KitabooMobilePlayer;
import com.rentalio.database.controller.DBController;
import com.rentalio.database.controller.DBManager;
import com.rentalio.kitaboo.constants.Constants;
import com.rentalio.kitaboo.constants.utils.Utils;
import com.rentalio.kitaboocloud.bookshelf.CategoryGroupView;
import com.rentalio.kitaboocloud.bookshelf.ExpandableHeightGridView;
import com.rentalio.kitaboocloud.controller.UserController;
import com.rentalio.kitaboocloud.datamodel.UserBookVO;
import com.rentalio.kitaboocloud.interfaces.IBook;
import com.rentalio.kitaboocloud.interfaces.IUserCategory;
import com.rentalio.kitaboocloud.views.BookView;
import com.rentalio.kitaboocloud.views.BookshelfEditSerach;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * The category shelf of a returning user who has "The Little Lighthouse" downloaded (an epub)
 * and a prepacked book, "Atlas of Tides", on the device: search, categories, moving and deleting
 * books.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class ShelfEditTest {

	private static final String EPUB = "The Little Lighthouse";
	private static final String PREPACKED = "Atlas of Tides";

	/**
	 * Set by AppDriver.start() in setUp and again in the prepacked drag test; every helper looks
	 * up views on its current value.
	 */
	private KitabooActivity shelf;
	/**
	 * Database manager captured in setUp, used to read categories and book mappings directly.
	 */
	private DBManager db;

	@Before
	public void setUp() throws Exception {
		TestSupport.resetSingletons();
		AppDriver.startServer();
		// A static flag, reset because it survives between tests run in the same JVM.
		KitabooBookReader.isReaderOpen = false;
		Context app = RuntimeEnvironment.getApplication();
		// The book root under the app's external files directory; 7001 becomes the prepacked
		// book's folder and 1001 the epub's folder.
		File root = new File(app.getExternalFilesDir("") + "/" + Constants.getROOTFOLDER());
		File ebook = new File(root, "7001/assets/xml-bin/eBook.xml");
		ebook.getParentFile().mkdirs();
		// The title written into this file is how the prepacked book is later found by name on the
		// shelf.
		Files.write(ebook.toPath(), ("<eBook><title>" + PREPACKED + "</title><BookOrientation>Lock Portrait</BookOrientation></eBook>").getBytes(StandardCharsets.UTF_8));

		KitabooActivity first = AppDriver.signIn("learner1@example.com", "learner1");
		idleUntil("the user's book", () -> AppDriver.bookView(first, EPUB) != null);
		// what the shelf records after a download of the book (KitabooActivity.updateBookMapping)
		db = DBController.getInstance(app).getManager();
		long userID = UserController.getInstance(app).getUserVO().getUserID();
		// The epub's record, taken from the first shelf, is updated and written back to the
		// database.
		UserBookVO book = (UserBookVO) AppDriver.bookView(first, EPUB).getData();
		// Copies the server's files for book 1001 into the device folder, so that the book exists
		// locally.
		FileUtils.copyDirectory(AppDriver.serverBook(1001), new File(root, "1001"));
		book.setPreviousBookVersion(book.getUpdatedBookVersion());
		db.updateBookInfo(book);
		// Maps book 1001 to the user's default category, which puts it in a category grid; the
		// delete test later expects this mapping to be gone.
		db.insertCategoryBookMapping(db.getDefaultCategoryID(Constants.DEFAULT_BOOK_CATEGORY, userID), 1001);

		// A second start shows the shelf as built from this database state.
		shelf = AppDriver.start();
		idleUntil("both books on the shelf", () -> inGrid(EPUB) && inGrid(PREPACKED));
	}

	/**
	 * A book counts as shelved only when its view sits in a category grid; a view elsewhere, such
	 * as in the download panel, gives false.
	 */
	private boolean inGrid(String title) {
		BookView view = AppDriver.bookView(shelf, title);
		return view != null && view.getParent() instanceof ExpandableHeightGridView;
	}

	private List<String> categoryNames() {
		List<String> names = new ArrayList<String>();
		// The order comes from the database, so the string comparisons in the tests check the
		// stored order of categories.
		for (IUserCategory category : db.getCategoriesForUser(UserController.getInstance(shelf).getUserVO().getUserID())) {
			names.add(category.getCatagoryName());
		}
		return names;
	}

	private CategoryGroupView group(String name) {
		ExpandableListView list = (ExpandableListView) shelf.findViewById(R.id.downloadedList);
		// Only the group views currently among the list's children are searched; null means no
		// visible group shows that name.
		for (int i = 0; i < list.getChildCount(); i++) {
			View child = list.getChildAt(i);
			if (child instanceof CategoryGroupView && name.equals(((EditText) child.findViewById(R.id.catagoryEdit)).getText().toString())) {
				return (CategoryGroupView) child;
			}
		}
		return null;
	}

	/**
	 * Enters edit mode, opens the add-category popup, types the name and confirms it; the 50 ms
	 * idle lets the shelf update before the next step.
	 */
	private void addCategory(String name) throws Exception {
		shelf.findViewById(R.id.imgedit).performClick();
		shelf.findViewById(R.id.btnaddcategory).performClick();
		Dialog popup = ShadowDialog.getLatestDialog();
		((EditText) popup.findViewById(R.id.createBox)).setText(name);
		popup.findViewById(R.id.addButton).performClick();
		AppDriver.idleFor(50);
	}

	/**
	 * Types the text and fires the search action the keyboard would send, then idles 50 ms so the
	 * shelf can refilter.
	 */
	private void search(String text) throws Exception {
		BookshelfEditSerach box = (BookshelfEditSerach) shelf.findViewById(R.id.edtserachtext);
		box.setText(text);
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		AppDriver.idleFor(50);
	}

	@Test
	public void searchNarrowsTheShelfAndClearingRestoresIt() throws Exception {
		shelf.findViewById(R.id.imgserach).performClick();
		BookshelfEditSerach box = (BookshelfEditSerach) shelf.findViewById(R.id.edtserachtext);
		assertEquals(View.VISIBLE, box.getVisibility());
		search("lighthouse");
		assertTrue(inGrid(EPUB));
		assertFalse(inGrid(PREPACKED));

		// the clear icon at the right end of the box
		long now = SystemClock.uptimeMillis();
		// A down and an up two pixels from the right edge land on the clear icon; both events
		// share the same timestamp.
		box.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, box.getWidth() - 2, 5, 0));
		box.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, box.getWidth() - 2, 5, 0));
		AppDriver.idleFor(50);
		assertTrue(inGrid(EPUB) && inGrid(PREPACKED));

		// nothing found: the app says so, and OK brings the shelf back
		shelf.findViewById(R.id.imgserach).performClick();
		search("no such book");
		// With no match, neither book stays in a grid until the alert is answered.
		assertFalse(inGrid(EPUB) || inGrid(PREPACKED));
		AppDriver.answerAlert(true);
		AppDriver.idleFor(50);
		assertTrue(inGrid(EPUB) && inGrid(PREPACKED));
	}

	@Test
	public void aSecondSearchFindsABookTheFirstLeftOut() throws Exception {
		shelf.findViewById(R.id.imgserach).performClick();
		search("lighthouse");
		assertFalse(inGrid(PREPACKED));
		// The second search runs over the full shelf, not the first result: the prepacked book
		// comes back and the epub drops out.
		search("atlas");
		assertTrue(inGrid(PREPACKED));
		assertFalse(inGrid(EPUB));
	}

	@Test
	public void categoriesAreAddedRenamedReorderedAndDeleted() throws Exception {
		addCategory("Poetry");
		addCategory("Travel");
		assertEquals("[My Books, Poetry, Travel]", categoryNames().toString());

		// Moving Poetry down swaps it with Travel in the stored order.
		group("Poetry").findViewById(R.id.ivCatMovDown).performClick();
		AppDriver.idleFor(50);
		assertEquals("[My Books, Travel, Poetry]", categoryNames().toString());

		((EditText) group("Poetry").findViewById(R.id.catagoryEdit)).setText("Verse");
		shelf.findViewById(R.id.btndone).performClick();
		AppDriver.idleFor(50);
		assertEquals("[My Books, Travel, Verse]", categoryNames().toString());
		assertTrue(texts(shelf).contains("Verse"));

		// Edit mode is entered again so that the group's delete button is available.
		shelf.findViewById(R.id.imgedit).performClick();
		AppDriver.idleFor(50);
		group("Travel").findViewById(R.id.shelfDeleteIB).performClick();
		AppDriver.answerAlert(true);
		assertEquals("[My Books, Verse]", categoryNames().toString());
		assertNull(group("Travel"));
	}

	@Test
	public void dragMovesABookToAnotherCategory() throws Exception {
		addCategory("Maps");
		shelf.findViewById(R.id.btndone).performClick();
		AppDriver.idleFor(50);
		BookView book = dragToMaps(EPUB);
		long maps = db.getDefaultCategoryID("Maps", UserController.getInstance(shelf).getUserVO().getUserID());
		// getBooksWithCategory maps a book id to its category id; 1001 is the epub.
		assertEquals(Long.valueOf(maps), db.getBooksWithCategory(UserController.getInstance(shelf).getUserVO().getUserID()).get(1001L));
		assertEquals(maps, book.getData().getCategoryID());
		assertTrue(inGrid(EPUB) && inGrid(PREPACKED));
	}

	@Test
	public void aDraggedPrepackedBookStaysInItsNewCategory() throws Exception {
		addCategory("Maps");
		shelf.findViewById(R.id.btndone).performClick();
		AppDriver.idleFor(50);
		dragToMaps(PREPACKED);
		// A restart rebuilds the shelf from storage, so the new category has to be stored, not
		// just held by the view.
		shelf = AppDriver.start();
		idleUntil("the prepacked book on the shelf", () -> inGrid(PREPACKED));
		assertEquals(db.getDefaultCategoryID("Maps", UserController.getInstance(shelf).getUserVO().getUserID()), AppDriver.bookView(shelf, PREPACKED).getData().getCategoryID());
	}

	private BookView dragToMaps(String title) throws Exception {
		BookView book = AppDriver.bookView(shelf, title);
		ExpandableHeightGridView from = (ExpandableHeightGridView) book.getParent();
		// The long-click on the book's own grid starts the drag.
		from.getOnItemLongClickListener().onItemLongClick(from, book, from.getPositionForView(book), 0);

		// the system's part: drag events to the shelf list, dropped on the grid of "Maps"
		ExpandableListView list = (ExpandableListView) shelf.findViewById(R.id.downloadedList);
		// The Maps grid is taken to be the list child right after the Maps group view; the centre
		// of its hit rectangle is the drop point.
		int mapsGroup = list.indexOfChild(group("Maps"));
		Rect target = new Rect();
		list.getChildAt(mapsGroup + 1).getHitRect(target);
		// Started, location, drop and ended are sent in the order the system delivers them.
		drag(list, DragEvent.ACTION_DRAG_STARTED, 0, 0, book);
		drag(list, DragEvent.ACTION_DRAG_LOCATION, target.centerX(), target.centerY(), book);
		drag(list, DragEvent.ACTION_DROP, target.centerX(), target.centerY(), book);
		drag(list, DragEvent.ACTION_DRAG_ENDED, target.centerX(), target.centerY(), book);
		AppDriver.idleFor(50);
		return book;
	}

	/**
	 * Builds a DragEvent through its static obtain, choosing the overload with the most
	 * parameters, and fills the arguments by type. The first parameter, if it is an int, gets the
	 * action and any other int gets 0. The first two floats get x and y and later ones get 0.
	 * Booleans get true, an Object parameter gets the book view, and ClipData and ClipDescription
	 * parameters get a plain-text clip of the book's ISBN. Parameters of other types stay null.
	 * The event is handed to the list's callDragEventHandler, the method the system's dispatch
	 * would reach.
	 */
	private static void drag(View list, int action, float x, float y, BookView book) throws Exception {
		Method obtain = null;
		for (Method m : DragEvent.class.getDeclaredMethods()) {
			if (m.getName().equals("obtain") && (obtain == null || m.getParameterCount() > obtain.getParameterCount())) {
				obtain = m;
			}
		}
		Object[] args = new Object[obtain.getParameterCount()];
		Class<?>[] types = obtain.getParameterTypes();
		ClipData clip = new ClipData(book.getData().getBookISBN(), new String[] { ClipDescription.MIMETYPE_TEXT_PLAIN }, new ClipData.Item(book.getData().getBookISBN()));
		int floats = 0;
		for (int i = 0; i < args.length; i++) {
			if (types[i] == int.class) {
				args[i] = i == 0 ? action : 0;
			} else if (types[i] == float.class) {
				args[i] = floats == 0 ? x : floats == 1 ? y : 0f;
				floats++;
			} else if (types[i] == boolean.class) {
				args[i] = true;
			} else if (types[i] == Object.class) {
				args[i] = book;
			} else if (types[i] == ClipData.class) {
				args[i] = clip;
			} else if (types[i] == ClipDescription.class) {
				args[i] = clip.getDescription();
			}
		}
		obtain.setAccessible(true);
		DragEvent event = (DragEvent) obtain.invoke(null, args);
		ReflectionHelpers.callInstanceMethod(list, "callDragEventHandler", ReflectionHelpers.ClassParameter.from(DragEvent.class, event));
	}

	@Test
	public void deletingABookReleasesItsLicenceAndFreesTheShelf() throws Exception {
		shelf.findViewById(R.id.imgedit).performClick();
		AppDriver.idleFor(50);
		AppDriver.tapBook(shelf, EPUB);
		AppDriver.answerAlert(true);
		File folder = new File(Utils.getBookFolderPathCompat("1001", null));
		// Waits until the book's folder is deleted and the book shows up again outside the
		// category grids, back in the download panel.
		idleUntil("the book back in the download panel", () -> !folder.exists() && !inGrid(EPUB) && AppDriver.bookView(shelf, EPUB) != null);
		assertFalse(AppDriver.bookView(shelf, EPUB).getData().isBookDownloaded());
		// The category mapping of book 1001 is removed along with the download.
		assertNull(db.getBooksWithCategory(UserController.getInstance(shelf).getUserVO().getUserID()).get(1001L));
	}

	@Test
	public void anEpubTapLeavesOtherBooksOpenable() throws Exception {
		// The epub is tapped first, and 100 ms later the prepacked book; the next intent must
		// still open the player for the second book.
		AppDriver.tapBook(shelf, EPUB);
		AppDriver.idleFor(100);
		AppDriver.tapBook(shelf, PREPACKED);
		assertEquals(KitabooMobilePlayer.class.getName(), AppDriver.nextIntent(shelf).getComponent().getClassName());
	}
}
