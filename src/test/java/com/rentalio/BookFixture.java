package com.rentalio;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.encryption.AccessPermission;
import org.apache.pdfbox.pdmodel.encryption.StandardProtectionPolicy;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.imageio.ImageIO;

/**
 * A small fixed-layout (PDF) book as the shelf leaves it on storage (notes server.md §3.2), built
 * under a given root, which the app calls Constants.ALLBOOKROOTPATH: the book folder root/bookID
 * holds assets/xml-bin/eBook.xml, assets/xml-bin/web.xml, assets/xml-bin/xml.sqlite (made from
 * the app's assets/book_schema.sql), assets/pdf/chapter0/ebook.pdf (locked with the reader's
 * password, Base64 of ISBN + title) and assets/images/thumbnails/page_N.png; the shelf's cover
 * is root/thumbnailcache/bookID.png. Must run inside a Robolectric test (the database is made
 * with Android's SQLite).
 *
 * The book has five 300 x 400 pt pages in three chapters; PAGES holds their lines of text, each
 * page's words are in the Word table with their rects, and its text is its search text.
 */
public final class BookFixture {

	public static final String ISBN = "9780000000011";
	public static final String TITLE = "Rivers and Hills";
	public static final float PAGE_WIDTH = 300;
	public static final float PAGE_HEIGHT = 400;
	public static final float FONT_SIZE = 18;
	/** The label printed on each page; page IDs count from 1. */
	public static final String[] FOLIOS = {"i", "1", "2", "3", "4"};
	public static final int[] CHAPTER_OF_PAGE = {1, 2, 2, 3, 3};
	public static final String[] CHAPTERS = {"Front Matter", "Rivers", "Hills"};
	public static final String[][] PAGES = {
			{"Rivers and Hills", "A small book"},
			{"The river runs", "down to the sea"},
			{"Hills stand high", "above the river"},
			{"Rain falls on", "the green hills"},
			{"The end"}};
	/** TOC rows: tocID, parentID, title, pageID. */
	public static final Object[][] TOC = {
			{1, 0, "Front Matter", 1}, {2, 0, "Rivers", 2}, {3, 0, "Hills", 4}, {4, 3, "Rain", 4}};
	/** Link rows: linkID, pageID, type, url, tooltip (all listed in the table of resources). */
	public static final Object[][] LINKS = {
			{1, 2, "AUDIO", "assets/audio/river.mp3", "River sounds"},
			{2, 4, "WEB_ADDRESSES", "https://example.org/hills", "About hills"}};

	public final long bookID;
	public final File folder;

	private BookFixture(long bookID, File folder) {
		this.bookID = bookID;
		this.folder = folder;
	}

	/** The PDF password the reader tries first. */
	public static String password() {
		return password(ISBN, TITLE);
	}

	private static String password(String isbn, String title) {
		return Base64.getEncoder().encodeToString((isbn + title).getBytes(StandardCharsets.UTF_8));
	}

	/** A book whose eBook.xml leaves the orientation free. */
	public static BookFixture build(File root, long bookID) throws Exception {
		return build(root, bookID, "Free");
	}

	/**
	 * @param orientation the BookOrientation of eBook.xml, e.g. "Lock Portrait"
	 */
	public static BookFixture build(File root, long bookID, String orientation) throws Exception {
		return build(root, bookID, orientation, ISBN, TITLE);
	}

	/** A book under another ISBN and title, e.g. a prepacked one, which the shelf knows by no ISBN (""). */
	public static BookFixture build(File root, long bookID, String orientation, String isbn, String title) throws Exception {
		BookFixture book = new BookFixture(bookID, new File(root, String.valueOf(bookID)));
		File xmlBin = book.file("assets/xml-bin");
		xmlBin.mkdirs();
		FileUtils.writeStringToFile(new File(xmlBin, "eBook.xml"), "<?xml version=\"1.0\"?>\n<eBook><title>" + title
				+ "</title><BookType>Fixed Layout</BookType><BookOrientation>" + orientation
				+ "</BookOrientation></eBook>\n", StandardCharsets.UTF_8);
		FileUtils.writeStringToFile(new File(xmlBin, "web.xml"),
				"<?xml version=\"1.0\"?>\n<web><teacherExclusive>false</teacherExclusive></web>\n", StandardCharsets.UTF_8);
		book.writeDatabase(new File(xmlBin, "xml.sqlite"));
		book.writePdfAndPictures(new File(root, "thumbnailcache/" + bookID + ".png"), password(isbn, title));
		return book;
	}

	public File file(String path) {
		return new File(folder, path);
	}

	/** Runs SQL on the book's database, e.g. to add links for a test. */
	public void sql(String sql, Object... args) {
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file("assets/xml-bin/xml.sqlite"), null);
		try {
			db.execSQL(sql, args);
		} finally {
			db.close();
		}
	}

	/** The words of a page (1-based ID) in reading order. */
	public static String[] words(int pageID) {
		return String.join(" ", PAGES[pageID - 1]).split(" ");
	}

	private static float lineTop(int line) {
		return 60 + line * 40;
	}

	private void writeDatabase(File dbFile) throws Exception {
		String schema;
		try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open("book_schema.sql")) {
			schema = IOUtils.toString(in, StandardCharsets.UTF_8).replaceAll("(?m)^--.*$", "");
		}
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dbFile, null);
		try {
			for (String statement : schema.split("(?m);\\s*$")) {
				if (!statement.trim().isEmpty()) {
					db.execSQL(statement);
				}
			}
			for (int i = 0; i < CHAPTERS.length; i++) {
				insert(db, "Chapter", "chapterID", i + 1, "title", CHAPTERS[i]);
			}
			for (int page = 0; page < PAGES.length; page++) {
				insert(db, "Page", "pageID", page + 1, "folioID", FOLIOS[page], "chapterID", CHAPTER_OF_PAGE[page],
						"searchText", String.join(" ", PAGES[page]));
				int wordID = 0;
				for (int line = 0; line < PAGES[page].length; line++) {
					float x = 20;
					for (String word : PAGES[page][line].split(" ")) {
						float width = PDType1Font.HELVETICA.getStringWidth(word) / 1000 * FONT_SIZE;
						insert(db, "Word", "pageID", page + 1, "wordID", ++wordID, "lineID", line + 1, "text", word,
								"x", x, "y", lineTop(line), "width", width, "height", FONT_SIZE);
						x += width + PDType1Font.HELVETICA.getStringWidth(" ") / 1000 * FONT_SIZE;
					}
				}
			}
			for (Object[] toc : TOC) {
				insert(db, "TOC", "tocID", toc[0], "parentID", toc[1], "title", toc[2], "pageID", toc[3]);
			}
			for (Object[] link : LINKS) {
				insert(db, "Link", "linkID", link[0], "pageID", link[1], "type", link[2], "url", link[3], "tooltip", link[4],
						"x", 20, "y", 300, "width", 40, "height", 40);
			}
		} finally {
			db.close();
		}
	}

	private static void insert(SQLiteDatabase db, String table, Object... columnsAndValues) {
		ContentValues values = new ContentValues();
		for (int i = 0; i < columnsAndValues.length; i += 2) {
			values.put((String) columnsAndValues[i], String.valueOf(columnsAndValues[i + 1]));
		}
		db.insertOrThrow(table, null, values);
	}

	private void writePdfAndPictures(File cover, String password) throws Exception {
		File pdf = file("assets/pdf/chapter0/ebook.pdf");
		File thumbnails = file("assets/images/thumbnails");
		pdf.getParentFile().mkdirs();
		thumbnails.mkdirs();
		cover.getParentFile().mkdirs();
		try (PDDocument doc = new PDDocument()) {
			for (String[] lines : PAGES) {
				PDPage page = new PDPage(new PDRectangle(PAGE_WIDTH, PAGE_HEIGHT));
				doc.addPage(page);
				try (PDPageContentStream text = new PDPageContentStream(doc, page)) {
					for (int line = 0; line < lines.length; line++) {
						text.beginText();
						text.setFont(PDType1Font.HELVETICA, FONT_SIZE);
						// PDF y points up; the line's baseline sits 80 % of the font size below its top.
						text.newLineAtOffset(20, PAGE_HEIGHT - lineTop(line) - FONT_SIZE * 0.8f);
						text.showText(lines[line]);
						text.endText();
					}
				}
			}
			PDFRenderer renderer = new PDFRenderer(doc);
			for (int i = 0; i < PAGES.length; i++) {
				ImageIO.write(renderer.renderImageWithDPI(i, 24), "png", new File(thumbnails, "page_" + (i + 1) + ".png"));
			}
			ImageIO.write(renderer.renderImageWithDPI(0, 36), "png", cover);
			StandardProtectionPolicy policy = new StandardProtectionPolicy(password + "-owner", password,
					new AccessPermission());
			policy.setEncryptionKeyLength(128);
			doc.protect(policy);
			doc.save(pdf);
		}
	}
}
