package com.rentalio.epubreader;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.rentalio.kitaboo.constants.Constants;

import org.apache.commons.io.FileUtils;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * A small unpacked epub under a temporary book root, the extras the host starts InitBook with, and
 * the page's side of the reader: the "android" bridge the engine calls and a log of the scripts
 * the reader runs in the page.
 *
 * The book (id BOOK_ID): OEBPS/content.opf with a nav page (TOC and a list of illustrations) and
 * an NCX, three chapters (ch1 to ch3; ch1 has a media overlay, ch3 holds the figure images/fig1.png), a
 * glossary and search.json. Or the same book with its chapters in a subfolder (see writeBook(boolean, boolean)).
 */
public final class EpubFixture {

	public static final long BOOK_ID = 4711;
	public static final long USER_ID = 42;

	/** Pairs of what the files' paths and texts have and what the subfolder layout has instead. */
	private static String[] layout = {};

	private EpubFixture() {
	}

	/** Every script the reader ran in a web view, in order. */
	@Implements(WebView.class)
	public static class ScriptLog extends ShadowWebView {
		public static final List<String> SCRIPTS = new ArrayList<String>();

		@Implementation
		@Override
		protected void evaluateJavascript(String script, ValueCallback<String> callback) {
			SCRIPTS.add(script);
			super.evaluateJavascript(script, callback);
		}
	}

	/** Writes the book under a new book root, which becomes Constants.ALLBOOKROOTPATH. */
	public static File writeBook(boolean withNav) throws IOException {
		return writeBook(withNav, false);
	}

	/**
	 * With inText, the package is OPS/content.opf and the chapters ch1 to ch3 are OPS/text/harbour.xhtml,
	 * quarry.xhtml and keeper.xhtml, the figure OPS/img/lamp.png.
	 */
	public static File writeBook(boolean withNav, boolean inText) throws IOException {
		layout = inText ? new String[] {"OEBPS/", "OPS/", "src=\"images/", "src=\"../images/", "images/fig1", "img/lamp", "ch1", "text/harbour",
				"ch2", "text/quarry", "ch3", "text/keeper"} : new String[0];
		File root = File.createTempFile("books", "");
		root.delete();
		File book = new File(root, "" + BOOK_ID);
		write(book, "mimetype", "application/epub+zip");
		write(book, "META-INF/container.xml", "<?xml version=\"1.0\"?>\n"
				+ "<container version=\"1.0\" xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\">"
				+ "<rootfiles><rootfile full-path=\"OEBPS/content.opf\" media-type=\"application/oebps-package+xml\"/></rootfiles>"
				+ "</container>");
		write(book, "OEBPS/content.opf", "<?xml version=\"1.0\"?>\n"
				+ "<package xmlns=\"http://www.idpf.org/2007/opf\" version=\"3.0\" unique-identifier=\"id\">"
				+ "<metadata xmlns:dc=\"http://purl.org/dc/elements/1.1/\">"
				+ "<dc:identifier id=\"id\">978-0-00-000000-1</dc:identifier><dc:title>Small Book</dc:title>"
				+ "<dc:creator>Ann Author</dc:creator><dc:language>en</dc:language>"
				+ "<meta property=\"rendition:layout\">reflowable</meta></metadata>"
				+ "<manifest>"
				+ (withNav ? "<item id=\"nav\" href=\"nav.xhtml\" media-type=\"application/xhtml+xml\" properties=\"nav\"/>" : "")
				+ "<item id=\"ncx\" href=\"toc.ncx\" media-type=\"application/x-dtbncx+xml\"/>"
				+ "<item id=\"c1\" href=\"ch1.xhtml\" media-type=\"application/xhtml+xml\" media-overlay=\"ov1\"/>"
				+ "<item id=\"ov1\" href=\"ch1.smil\" media-type=\"application/smil+xml\"/>"
				+ "<item id=\"gl\" href=\"glossary.xhtml\" media-type=\"application/xhtml+xml\" properties=\"glossary\"/>"
				+ "<item id=\"c2\" href=\"ch2.xhtml\" media-type=\"application/xhtml+xml\"/>"
				+ "<item id=\"c3\" href=\"ch3.xhtml\" media-type=\"application/xhtml+xml\"/>"
				+ "<item id=\"fig\" href=\"images/fig1.png\" media-type=\"image/png\"/>"
				+ "</manifest><spine toc=\"ncx\"><itemref idref=\"c1\"/><itemref idref=\"c2\"/><itemref idref=\"c3\"/></spine>"
				+ "</package>");
		write(book, "OEBPS/nav.xhtml", "<?xml version=\"1.0\"?>\n"
				+ "<html xmlns=\"http://www.w3.org/1999/xhtml\" xmlns:epub=\"http://www.idpf.org/2007/ops\"><head><title>Contents</title></head><body>"
				+ "<nav epub:type=\"toc\"><ol>"
				+ "<li><a href=\"ch1.xhtml\">Nav One</a></li>"
				+ "<li><a href=\"ch2.xhtml#s2\">Nav Two</a><ol><li><a href=\"ch2.xhtml#s2b\">Nav Two B</a></li></ol></li>"
				+ "<li><a href=\"ch3.xhtml\">Nav Three</a></li>"
				+ "</ol></nav>"
				+ "<nav epub:type=\"loi\"><ol><li><a href=\"ch3.xhtml#fig1\">Figure 1</a></li></ol></nav>"
				+ "</body></html>");
		write(book, "OEBPS/toc.ncx", "<?xml version=\"1.0\"?>\n"
				+ "<ncx xmlns=\"http://www.daisy.org/z3986/2005/ncx/\" version=\"2005-1\"><navMap>"
				+ "<navPoint id=\"n1\" playOrder=\"1\"><navLabel><text>Ncx One</text></navLabel><content src=\"ch1.xhtml\"/></navPoint>"
				+ "<navPoint id=\"n2\" playOrder=\"2\"><navLabel><text>Ncx Two</text></navLabel><content src=\"ch2.xhtml#s2\"/></navPoint>"
				+ "<navPoint id=\"n3\" playOrder=\"3\"><navLabel><text>Ncx Three</text></navLabel><content src=\"ch3.xhtml\"/></navPoint>"
				+ "</navMap></ncx>");
		write(book, "OEBPS/ch1.xhtml", chapter("One", "<p id=\"t1\">The first chapter tells of rivers.</p>"));
		write(book, "OEBPS/ch2.xhtml", chapter("Two", "<p id=\"s2\">Mountains rise here.</p><p id=\"s2b\">Snow lies on them.</p>"));
		write(book, "OEBPS/ch3.xhtml", chapter("Three", "<p>Deserts are dry.</p>"
				+ "<figure id=\"fig1\"><img src=\"images/fig1.png\" alt=\"a dune\"/></figure>"));
		write(book, "OEBPS/ch1.smil", "<smil xmlns=\"http://www.w3.org/ns/SMIL\" version=\"3.0\"><body>"
				+ "<par id=\"p1\"><text src=\"ch1.xhtml#t1\"/><audio src=\"audio/ch1.mp3\" clipBegin=\"0s\" clipEnd=\"2s\"/></par>"
				+ "</body></smil>");
		write(book, "OEBPS/glossary.xhtml", chapter("Glossary", "<dl><dt id=\"g1\">River</dt><dd>Water that flows.</dd></dl>"));
		FileUtils.writeByteArrayToFile(new File(book, inText ? "OPS/img/lamp.png" : "OEBPS/images/fig1.png"), PNG);
		write(book, "OEBPS/search.json", "["
				+ "{\"toctitle\":\"One\",\"pagename\":\"ch1.xhtml\",\"textData\":\"The first chapter tells of rivers.\"},"
				+ "{\"toctitle\":\"Two\",\"pagename\":\"ch2.xhtml\",\"textData\":\"Mountains rise here. Snow lies on them.\"},"
				+ "{\"toctitle\":\"Three\",\"pagename\":\"ch3.xhtml\",\"textData\":\"Deserts are dry.\"}]");
		Constants.ALLBOOKROOTPATH = root.getAbsolutePath() + File.separator;
		return book;
	}

	private static String chapter(String title, String body) {
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<html xmlns=\"http://www.w3.org/1999/xhtml\"><head><title>"
				+ title + "</title></head>\n<body>" + body + "</body></html>";
	}

	private static void write(File book, String path, String text) throws IOException {
		for (int i = 0; i < layout.length; i += 2) {
			path = path.replace(layout[i], layout[i + 1]);
			text = text.replace(layout[i], layout[i + 1]);
		}
		FileUtils.writeStringToFile(new File(book, path), text, "UTF-8");
	}

	/** A 1x1 PNG. */
	private static final byte[] PNG = {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10, 0, 0, 0, 13, 'I', 'H', 'D', 'R', 0, 0, 0, 1, 0,
			0, 0, 1, 8, 6, 0, 0, 0, 0x1f, 0x15, (byte) 0xc4, (byte) 0x89, 0, 0, 0, 13, 'I', 'D', 'A', 'T', 0x78, (byte) 0x9c, 0x63,
			0, 1, 0, 0, 5, 0, 1, 0x0d, 0x0a, 0x2d, (byte) 0xb4, 0, 0, 0, 0, 'I', 'E', 'N', 'D', (byte) 0xae, 0x42, 0x60,
			(byte) 0x82};

	/** The extras the host starts InitBook with (epub.md §2.1). */
	public static Intent startIntent(Context context) {
		return new Intent(context, InitBook.class)
				.putExtra("bookid", BOOK_ID).putExtra("bookversion", "1").putExtra("booktype", "EPUB")
				.putExtra("title", "Small Book").putExtra("isEncrypt", false).putExtra("classAssociated", false)
				.putExtra("id", USER_ID).putExtra("clientID", "7").putExtra("firstName", "Ann")
				.putExtra("lastName", "Reader").putExtra("userName", "ann").putExtra("userToken", "token")
				.putExtra("roleName", "LEARNER").putExtra("isHighlightEnabled", true).putExtra("isNoteEnabled", true);
	}

	/** No network: InitBook fetches the book's classes only when online. */
	public static void offline(Context context) {
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	/** Runs the main looper until the condition holds (background tasks run on their own threads). */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** The activity that InitBook opens once the book is parsed. */
	public static Intent parseAndOpen(final Activity initBook) throws Exception {
		final Intent[] next = new Intent[1];
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				next[0] = shadowOf(initBook).getNextStartedActivity();
				return next[0] != null;
			}
		});
		return next[0];
	}

	/** Starts InitBook as the host does and returns the reader it opens, with its first chapter loading. */
	public static PlayerActivity openReader(Context context) throws Exception {
		InitBook initBook = Robolectric.buildActivity(InitBook.class, startIntent(context)).setup().get();
		Intent next = parseAndOpen(initBook);
		final PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class, next).setup().get();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return loadedUrl(player) != null;
			}
		});
		return player;
	}

	public static WebView webView(Activity player) {
		return (WebView) player.findViewById(com.handmark.pulltorefresh.library.R.id.webview);
	}

	public static String loadedUrl(Activity player) {
		return shadowOf(webView(player)).getLastLoadedUrl();
	}

	/** Waits until the reader loads another chapter file and returns its URL. */
	public static String nextLoad(final Activity player, final String previous) throws Exception {
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return loadedUrl(player) != null && !loadedUrl(player).equals(previous);
			}
		});
		return loadedUrl(player);
	}

	/**
	 * The page's call of android.&lt;name&gt;(args) through the bridge PullToRefreshWebView2 joined;
	 * the posts it makes then run.
	 */
	public static void page(Activity player, String name, Object... args) throws Exception {
		Object bridge = shadowOf(webView(player)).getJavascriptInterface("android");
		assertNotNull(bridge);
		for (Method method : bridge.getClass().getMethods()) {
			if (method.getName().equals(name) && method.getParameterTypes().length == args.length) {
				method.setAccessible(true);
				method.invoke(bridge, args);
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		fail("no bridge method " + name);
	}

	/** The page's answers to a chapter load: loaded, laid out (its highlights drawn), notes loaded. */
	public static void pageLoads(Activity player) throws Exception {
		page(player, "onPageLoaded");
		page(player, "onPageCountdone", 3, 3);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return lastScript().startsWith("renderAllHighlight(");
			}
		});
		page(player, "noteloaded");
	}

	public static String lastScript() {
		List<String> scripts = ScriptLog.SCRIPTS;
		return scripts.isEmpty() ? "" : scripts.get(scripts.size() - 1);
	}

	/** True when the reader ran the script (exactly) since the log was last cleared. */
	public static boolean ran(String script) {
		return ScriptLog.SCRIPTS.contains(script);
	}
}
