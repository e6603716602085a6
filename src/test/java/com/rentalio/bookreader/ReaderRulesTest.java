/*
 * Checks the page-layout and PDF-password rules the reader depends on, on a landscape tablet of
 * 1280 by 800 dp unless a test overrides it. @Before only resets singletons, and each test calls
 * Reader.setUp itself with the orientation its book needs. Of the two layout tests, the "Lock
 * Landscape" one takes the book type from the book's own eBook.xml, and the other opens a
 * landscape two-page book on a portrait tablet; both must show one page a spread over the
 * fixture's five pages. The PDF test re-locks the fixture's PDF with a shorter password and checks
 * the first spread is still drawn.
 */
package com.rentalio.bookreader;

import static org.junit.Assert.assertEquals;

import android.content.pm.ActivityInfo;

import com.rentalio.BookFixture;
import com.rentalio.TestSupport;
import com.rentalio.bookreader.utils.Utils;
import com.rentalio.kitaboo.constants.enums.KitabooPlayerType;
import com.rentalio.kitaboocloud.enums.EBookType;

import java.io.File;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.encryption.AccessPermission;
import org.apache.pdfbox.pdmodel.encryption.StandardProtectionPolicy;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Rules the reader's jobs rest on: how eBook.xml's orientation lays the pages out, and which
 * passwords open the book's PDF.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw800dp-w1280dp-h800dp-land")
public class ReaderRulesTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.resetSingletons();
	}

	@After
	public void tearDown() {
		Reader.tearDown();
	}

	@Test
	public void lockLandscapeBookShowsOnePageASpreadInLandscape() throws Exception {
		BookFixture book = Reader.setUp("Lock Landscape", KitabooPlayerType.TAB_ENTERPRISE);
		// The booktype extra is read from the fixture's eBook.xml with the app's own parser, so
		// the extra agrees with the book that was just built.
		KitabooEnterpriseReader reader = Reader.open(KitabooEnterpriseReader.class, Reader.launchIntent(KitabooEnterpriseReader.class,
				Utils.readBookTypeFromXMLFile(book.file("assets/xml-bin/eBook.xml").getPath()))).get();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, reader.getRequestedOrientation());
		assertEquals("[1]", Reader.currentPageIDs(reader).toString());
		// One page a spread over five pages gives five pager items, where a two-page layout would
		// give fewer.
		assertEquals(5, Reader.pager(reader).getAdapter().getCount());
	}

	/** A two-page landscape book opened on a tablet held upright shows every page, one at a time. */
	@Test
	@Config(qualifiers = "sw800dp-w800dp-h1280dp-port")
	public void landscapeTwoPageBookShowsEveryPageInPortrait() throws Exception {
		// The "Free" orientation here is overridden by the LANDSCAPE_TWO_PAGE extra given below.
		Reader.setUp("Free", KitabooPlayerType.TAB_ENTERPRISE);
		KitabooEnterpriseReader reader = Reader.open(KitabooEnterpriseReader.class,
				Reader.launchIntent(KitabooEnterpriseReader.class, EBookType.LANDSCAPE_TWO_PAGE)).get();
		assertEquals("[1]", Reader.currentPageIDs(reader).toString());
		// Upright, each of the five pages gets its own pager item instead of sharing one with its
		// neighbour.
		assertEquals(5, Reader.pager(reader).getAdapter().getCount());
	}

	@Test
	public void pdfLockedWithTheShortPasswordOpensToo() throws Exception {
		BookFixture book = Reader.setUp("Free", KitabooPlayerType.TAB_ENTERPRISE);
		// the reader's second try: the first 20 characters of Base64(ISBN + title)
		File pdf = book.file("assets/pdf/chapter0/ebook.pdf");
		// The PDF is opened with the full password, its security is stripped, and it is locked
		// again with the 20-character user password and a derived owner password, then saved over
		// the file the reader loads.
		try (PDDocument doc = PDDocument.load(pdf, BookFixture.password())) {
			doc.setAllSecurityToBeRemoved(true);
			String shortPassword = BookFixture.password().substring(0, 20);
			doc.protect(new StandardProtectionPolicy(shortPassword + "-owner", shortPassword, new AccessPermission()));
			doc.save(pdf);
		}
		KitabooEnterpriseReader reader = Reader.open(KitabooEnterpriseReader.class).get();
		// Landscape shows the empty slot (0) beside page 1. Reader.open waits until page 1's
		// bitmap is set, so reaching this line means the short password opened the PDF.
		assertEquals("[0, 1]", Reader.currentPageIDs(reader).toString());
	}
}
