package com.rentalio.kitaboocloud;

import static com.rentalio.kitaboocloud.AppDriver.idleUntil;
import static com.rentalio.kitaboocloud.AppDriver.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.rentalio.TestSupport;
import com.rentalio.bookreader.KitabooBookReader;
import com.rentalio.kitaboo.constants.Constants;
import com.rentalio.kitaboocloud.interfaces.IBook;
import com.rentalio.kitaboocloud.views.BookCollectionBookView;
import com.rentalio.kitaboocloud.views.BookCollectionMobilePreviewActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The collection shelf: on a tablet the server's user settings ("NEW BOOKSHELF") switch the
 * category shelf to it through the launcher; its book tiles open the preview, from which a book
 * downloads or opens. Phones show a collection in their own preview screen.
 */
@RunWith(RobolectricTestRunner.class)
public class CollectionShelfTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.resetSingletons();
		AppDriver.startServer();
		// The static flag is set false before each test, so every test starts with it cleared.
		KitabooBookReader.isReaderOpen = false;
		// The path is the external files folder, the root folder constant and book id 7001, down
		// to assets/xml-bin/eBook.xml; the XML gives the tile's title and the Lock Portrait
		// orientation that the reader intent later carries as PORTRAIT.
		File ebook = new File(RuntimeEnvironment.getApplication().getExternalFilesDir("") + "/" + Constants.getROOTFOLDER() + "7001/assets/xml-bin/eBook.xml");
		ebook.getParentFile().mkdirs();
		Files.write(ebook.toPath(), "<eBook><title>Atlas of Tides</title><BookOrientation>Lock Portrait</BookOrientation></eBook>".getBytes(StandardCharsets.UTF_8));
	}

	private static BookCollectionBookView tile(KitabooBookCollectionActivity shelf, String title) {
		// The first shown collection tile with that title, or null while the shelf has not drawn
		// it yet, which is what the idleUntil conditions poll for.
		return AppDriver.find(shelf, BookCollectionBookView.class, view -> title.equals(view.getData().getBookTitle()));
	}

	@Test
	@Config(qualifiers = "sw800dp-w1280dp-h800dp")
	public void settingsSwitchToTheCollectionShelfWhosePreviewDownloadsAndOpens() throws Exception {
		KitabooActivity categoryShelf = AppDriver.signIn("learner1@example.com", "learner1");
		// The category shelf does not stay: it starts the splash screen again with request code
		// 1006, and the screen built after that splash is the collection shelf.
		Intent relaunch = AppDriver.nextIntent(categoryShelf);
		assertEquals(SplashScreenActivity.class.getName(), relaunch.getComponent().getClassName());
		assertEquals(1006, relaunch.getIntExtra("requestCode", 0));
		KitabooBookCollectionActivity shelf = AppDriver.next(AppDriver.open(relaunch));

		// Atlas of Tides is the book written to disk in setUp; both tiles must be drawn before
		// either is tapped.
		idleUntil("the user's book and the prepacked book", () -> tile(shelf, "The Little Lighthouse") != null && tile(shelf, "Atlas of Tides") != null);
		tile(shelf, "The Little Lighthouse").findViewById(R.id.moreInfo_layout).performClick();
		idleUntil("the preview", () -> texts(shelf).contains("A two-chapter sample book in EPUB form."));
		shelf.findViewById(R.id.btnPreviewAction).performClick();
		// For the book not on disk the action button first shows an alert about the download's
		// size; the negative answer declines the download.
		idleUntil("the download's size alert", () -> org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog() != null);
		AppDriver.answerAlert(false);

		tile(shelf, "Atlas of Tides").findViewById(R.id.moreInfo_layout).performClick();
		idleUntil("the prepacked book's preview", () -> ((TextView) shelf.findViewById(R.id.previewBookTitle)).getText().toString().equals("Atlas of Tides"));
		shelf.findViewById(R.id.btnPreviewAction).performClick();
		// For the book already on disk the same button starts a reader, with the orientation and
		// book id taken from its files.
		Intent reader = AppDriver.nextIntent(shelf);
		// the reader is chosen by the WebView user agent ("Mobile" under Robolectric)
		assertTrue(reader.getComponent().getClassName().startsWith("com.rentalio.bookreader.Kitaboo"));
		assertEquals("PORTRAIT", reader.getStringExtra("booktype"));
		assertEquals(7001, reader.getLongExtra("bookid", 0));
	}

	@Test
	@Config(qualifiers = "sw800dp-w1280dp-h800dp")
	public void booksOfTwoCategoriesShowUnderEach() throws Exception {
		// Edited data: the first user gains book 1002, and books 1001 and 1002 are given different
		// categories.
		AppDriver.startServer(data -> {
			data.getJSONArray("users").getJSONObject(0).getJSONArray("books").put(1002);
			data.getJSONObject("books").getJSONObject("1001").put("category", "Verse");
			data.getJSONObject("books").getJSONObject("1002").put("category", "Geology");
		});
		// Same path to the collection shelf as the first test: sign in, take the relaunch intent,
		// open it and build the screen it starts.
		KitabooBookCollectionActivity shelf = AppDriver.next(AppDriver.open(AppDriver.nextIntent(AppDriver.signIn("learner1@example.com", "learner1"))));
		// Each category heading shows its name and its count of books, one each here.
		idleUntil("both categories", () -> texts(shelf).contains("Verse (1)") && texts(shelf).contains("Geology (1)"));
	}

	@Test
	@Config(qualifiers = "sw800dp-w1280dp-h800dp")
	public void aBookOpensWithItsDictionary() throws Exception {
		// Book 7001 is added to the user with a dictionary id in its client metadata; the reader
		// intent must carry that id as dictid.
		AppDriver.startServer(data -> {
			data.getJSONArray("users").getJSONObject(0).getJSONArray("books").put(7001);
			data.getJSONObject("books").put("7001", new org.json.JSONObject().put("title", "Atlas of Tides")
					.put("clientBookMetaData", new org.json.JSONObject().put("dictionaryId", "linuga-portuguesa")));
		});
		KitabooBookCollectionActivity shelf = AppDriver.next(AppDriver.open(AppDriver.nextIntent(AppDriver.signIn("learner1@example.com", "learner1"))));
		idleUntil("the book", () -> tile(shelf, "Atlas of Tides") != null);
		tile(shelf, "Atlas of Tides").findViewById(R.id.moreInfo_layout).performClick();
		idleUntil("its preview", () -> ((TextView) shelf.findViewById(R.id.previewBookTitle)).getText().toString().equals("Atlas of Tides"));
		shelf.findViewById(R.id.btnPreviewAction).performClick();
		assertEquals("linuga-portuguesa", AppDriver.nextIntent(shelf).getStringExtra("dictid"));
	}

	@Test
	@Config(qualifiers = "w360dp-h640dp")
	public void phonePreviewListsTheCollectionAndHandsBackTheChosenBook() throws Exception {
		KitabooActivity shelf = AppDriver.signIn("learner1@example.com", "learner1");
		idleUntil("the user's book", () -> AppDriver.bookView(shelf, "The Little Lighthouse") != null);
		IBook book = AppDriver.bookView(shelf, "The Little Lighthouse").getData();
		// The phone stays on the category shelf; the preview is opened directly with the tapped
		// book's id in the bookID extra.
		BookCollectionMobilePreviewActivity preview = AppDriver.open(new Intent(shelf, BookCollectionMobilePreviewActivity.class).putExtra("bookID", book.getBookID()));
		assertEquals("The Little Lighthouse", ((TextView) preview.findViewById(R.id.previewBookTitle)).getText().toString());
		ListView list = (ListView) preview.findViewById(R.id.innerBookList);
		// The collection lists one inner book.
		assertEquals(1, list.getAdapter().getCount());
		// Choosing position 0 finishes the preview and returns the chosen book's id in the result
		// intent, leaving the download to the screen that receives it.
		preview.initiateDownload((com.rentalio.kitaboocloud.datamodel.UserBookVO) book, 0);
		assertTrue(preview.isFinishing());
		assertEquals(book.getBookID(), org.robolectric.Shadows.shadowOf(preview).getResultIntent().getLongExtra("bookID", 0));
	}
}
