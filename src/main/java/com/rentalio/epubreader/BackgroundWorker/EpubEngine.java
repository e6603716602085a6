package com.rentalio.epubreader.BackgroundWorker;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.rentalio.epubreader.Utility.Constants;
import com.rentalio.epubreader.Utility.EbookException;
import com.rentalio.epubreader.Utility.EncryptionManager;
import com.rentalio.epubreader.Utility.GlobalDataHolder;
import com.rentalio.epubreader.datamodel.BookInfo;
import com.rentalio.epubreader.datamodel.ChapterOverlay;
import com.rentalio.epubreader.datamodel.GlossaryVO;
import com.rentalio.epubreader.datamodel.ResourceVO;
import com.rentalio.epubreader.datamodel.TableOfContent;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.parser.Parser;
import org.jsoup.select.Elements;

/**
 * Reads an unpacked EPUB folder: META-INF/container.xml names the OPF, whose folder (getBaseUrl)
 * all manifest and spine hrefs are relative to. Parses the book info, chapters (the spine), TOC
 * document, resources, glossary and media overlays for InitBook, and prepares a chapter for the
 * web view (preProcess).
 */
public class EpubEngine implements Constants {

	private static final String TAG = "EpubEngine";

	/**
	 * SharedPreferences InitBook reads the TOC document's path from (key: book id).
	 */
	public static final String TOC_PREFS_NAME = "EpubPlayer";

	/**
	 * Prefix of the prepared copy of a chapter, written next to the chapter.
	 */
	private static final String PROCESSED_PREFIX = "kitaboo_";

	/**
	 * Engine files injected into every chapter when the app ships them.
	 */
	private static final String ENGINE_ASSET_FOLDER = "Engine";
	private static final String[] ENGINE_CSS = {"kitaboo_epub.css"};
	private static final String[] ENGINE_JS = {"engineInterface.js", "kitabooHighlight.js"};

	private Context mContext;
	private BookInfo.BOOK_TYPE mType;
	private String mBookPath;
	private File mOpfFile;
	private String mBaseUrl;
	private Document mOpf;

	public EpubEngine(Context context, BookInfo.BOOK_TYPE type, String bookPath) throws EbookException {
		mContext = context;
		mType = type;
		mBookPath = bookPath;
		try {
			Document container = parseXml(new File(bookPath, "META-INF/container.xml"));
			Element rootfile = container.select("rootfile").first();
			if (rootfile == null || rootfile.attr("full-path").isEmpty()) {
				throw new EbookException("no rootfile in container.xml");
			}
			mOpfFile = new File(bookPath, rootfile.attr("full-path"));
			mOpf = parseXml(mOpfFile);
			mBaseUrl = mOpfFile.getParentFile().getAbsolutePath() + File.separator;
		} catch (IOException e) {
			throw new EbookException("cannot read book at " + bookPath + ": " + e.getMessage());
		}
	}

	private static Document parseXml(File file) throws IOException {
		return Jsoup.parse(FileUtils.readFileToString(file, "UTF-8"), "", Parser.xmlParser());
	}

	/**
	 * The OPF folder with a trailing separator; chapter hrefs are appended to it.
	 */
	public String getBaseUrl() {
		return mBaseUrl;
	}

	/**
	 * An href of a document in the given folder, relative to the OPF folder ("" for none).
	 */
	private String relativeToOpf(File documentFolder, String href) {
		if (href == null || href.isEmpty()) {
			return "";
		}
		String[] split = href.split("#", 2);
		String path = split[0];
		if (!path.isEmpty()) {
			try {
				URI base = new File(mBaseUrl).getCanonicalFile().toURI();
				URI target = new File(documentFolder, path).getCanonicalFile().toURI();
				path = base.relativize(target).getPath();
			} catch (IOException e) {
				logException(e);
			}
		}
		return split.length > 1 ? path + "#" + split[1] : path;
	}

	private static void logException(Exception e) {
		if (IS_DEBUG_ENABLED) {
			Log.e(TAG, "" + e.getMessage(), e);
		}
	}

	/**
	 * Book info from the OPF: Dublin Core metadata, the manifest and the spine.
	 */
	public BookInfo parseBookInfo() throws EbookException {
		BookInfo book = new BookInfo();
		book.setBookType(mType);
		book.setPath(mBookPath);
		book.setTitle(text("metadata > dc|title, metadata > title"));
		book.setAuthor(text("metadata > dc|creator, metadata > creator"));
		book.setPublisher(text("metadata > dc|publisher, metadata > publisher"));
		book.setLanguage(text("metadata > dc|language, metadata > language"));
		book.setIsbn(text("metadata > dc|identifier, metadata > identifier"));

		for (Element element : mOpf.select("manifest > item")) {
			BookInfo.ManifestItem item = new BookInfo.ManifestItem();
			item.id = element.attr("id");
			item.href = element.attr("href");
			item.mediaType = element.attr("media-type");
			item.mediaOverlay = element.attr("media-overlay");
			item.properties = element.attr("properties");
			book.getManifestList().add(item);
			if (item.properties.contains("cover-image")) {
				book.setImage(item.href);
			}
		}
		for (Element itemref : mOpf.select("spine > itemref")) {
			BookInfo.ManifestItem item = findManifestItem(book, itemref.attr("idref"));
			if (item != null) {
				book.getSpineList().add(item.href);
			}
		}
		if (book.getSpineList().isEmpty()) {
			throw new EbookException("empty spine");
		}
		return book;
	}

	private String text(String query) {
		Element element = mOpf.select(query).first();
		return element == null ? "" : element.text();
	}

	private static BookInfo.ManifestItem findManifestItem(BookInfo book, String id) {
		for (BookInfo.ManifestItem item : book.getManifestList()) {
			if (item.id.equals(id)) {
				return item;
			}
		}
		return null;
	}

	/**
	 * The TOC document: the manifest item with the "nav" property (EPUB 3), else the NCX named by
	 * the spine's toc attribute or by its media type (EPUB 2); null when the book has none.
	 */
	private File getTocFile(BookInfo book) {
		for (BookInfo.ManifestItem item : book.getManifestList()) {
			if (Arrays.asList(item.properties.split("\\s+")).contains("nav")) {
				return new File(mBaseUrl, item.href);
			}
		}
		BookInfo.ManifestItem ncx = findManifestItem(book, mOpf.select("spine").attr("toc"));
		if (ncx == null) {
			for (BookInfo.ManifestItem item : book.getManifestList()) {
				if ("application/x-dtbncx+xml".equals(item.mediaType)) {
					ncx = item;
				}
			}
		}
		return ncx == null ? null : new File(mBaseUrl, ncx.href);
	}

	/**
	 * The chapters of the book in spine order, titled from the TOC document. The TOC document's
	 * path is kept in the "EpubPlayer" preferences under the book id for InitBook.
	 */
	public TableOfContent parseTableOfContent(BookInfo book) {
		TableOfContent toc = new TableOfContent();
		HashMap<String, String> titles = new HashMap<String, String>();
		File tocFile = getTocFile(book);
		if (tocFile != null && tocFile.exists()) {
			SharedPreferences pref = mContext.getSharedPreferences(TOC_PREFS_NAME, Context.MODE_PRIVATE);
			pref.edit().putString("" + GlobalDataHolder.getInstance().getBookVO().getBookId(), tocFile.getAbsolutePath()).commit();
			try {
				Document doc = parseXml(tocFile);
				if (tocFile.getName().endsWith(".ncx")) {
					for (Element navPoint : doc.select("navPoint")) {
						Element content = navPoint.select("> content").first();
						Element label = navPoint.select("> navLabel").first();
						putTitle(titles, tocFile, content == null ? "" : content.attr("src"), label == null ? "" : label.text());
					}
				} else {
					for (Element link : doc.select("nav a[href]")) {
						putTitle(titles, tocFile, link.attr("href"), link.text());
					}
				}
			} catch (IOException e) {
				logException(e);
			}
		}
		ArrayList<String> spine = book.getSpineList();
		for (int i = 0; i < spine.size(); i++) {
			BookInfo.ManifestItem item = null;
			for (BookInfo.ManifestItem manifestItem : book.getManifestList()) {
				if (manifestItem.href.equals(spine.get(i))) {
					item = manifestItem;
					break;
				}
			}
			TableOfContent.Chapter chapter = new TableOfContent.Chapter();
			chapter.setSeq(String.valueOf(i));
			chapter.setIndex(i);
			chapter.setUrl(spine.get(i));
			chapter.setIdref(item == null ? "" : item.id);
			String title = titles.get(spine.get(i));
			chapter.setTitle(title == null ? "" : title);
			toc.addChapter(chapter);
		}
		toc.setSpines(spine);
		return toc;
	}

	/**
	 * The first TOC entry pointing into a chapter names it.
	 */
	private void putTitle(HashMap<String, String> titles, File tocFile, String src, String title) {
		String href = relativeToOpf(tocFile.getParentFile(), src).split("#")[0];
		if (!href.isEmpty() && !titles.containsKey(href)) {
			titles.put(href, title.trim());
		}
	}

	/**
	 * The resources the book lists in its navigation document: every nav other than the toc,
	 * page-list and landmarks (for example lists of illustrations, tables, audio or video). The
	 * nav's type becomes the resource type.
	 */
	public ArrayList<ResourceVO> parseResoursec(BookInfo book) {
		ArrayList<ResourceVO> resources = new ArrayList<ResourceVO>();
		File tocFile = getTocFile(book);
		if (tocFile == null || !tocFile.exists() || tocFile.getName().endsWith(".ncx")) {
			return resources;
		}
		List<String> skipped = Arrays.asList("toc", "page-list", "landmarks");
		try {
			Document doc = parseXml(tocFile);
			for (Element nav : doc.select("nav")) {
				String type = nav.attr("epub:type");
				if (type.isEmpty() || skipped.contains(type)) {
					continue;
				}
				for (Element link : nav.select("a[href]")) {
					ResourceVO resource = new ResourceVO();
					resource.setType(type);
					resource.setCaption(link.text().trim());
					resource.setHref(relativeToOpf(tocFile.getParentFile(), link.attr("href")));
					resources.add(resource);
				}
			}
		} catch (IOException e) {
			logException(e);
		}
		return resources;
	}

	/**
	 * The glossary entries of the manifest items with the "glossary" property: each dt (term, with
	 * its id) and the dd after it (definition, with any audio or video in it).
	 */
	public ArrayList<GlossaryVO> parseGlosary(BookInfo book) {
		ArrayList<GlossaryVO> glossary = new ArrayList<GlossaryVO>();
		for (BookInfo.ManifestItem item : book.getManifestList()) {
			if (!Arrays.asList(item.properties.split("\\s+")).contains("glossary")) {
				continue;
			}
			File file = new File(mBaseUrl, item.href);
			try {
				Document doc = parseXml(file);
				for (Element term : doc.select("dt")) {
					Element definition = term.nextElementSibling();
					GlossaryVO vo = new GlossaryVO();
					vo.setGlossary_id(term.id());
					vo.setTerm(term.text().trim());
					if (definition != null && "dd".equals(definition.tagName())) {
						vo.setDefination(definition.text().trim());
						Element audio = definition.select("audio[src], audio source[src]").first();
						Element video = definition.select("video[src], video source[src]").first();
						Element image = definition.select("img[src]").first();
						vo.setAudio(audio == null ? "" : relativeToOpf(file.getParentFile(), audio.attr("src")));
						vo.setVideo(video == null ? "" : relativeToOpf(file.getParentFile(), video.attr("src")));
						vo.setImage(image == null ? "" : relativeToOpf(file.getParentFile(), image.attr("src")));
					}
					vo.setUrl(relativeToOpf(file.getParentFile(), item.href.substring(item.href.lastIndexOf('/') + 1) + "#" + term.id()));
					glossary.add(vo);
				}
			} catch (IOException e) {
				logException(e);
			}
		}
		return glossary;
	}

	/**
	 * Fills each chapter's media overlay from its SMIL file (overlayPath, relative to the OPF
	 * folder): one ChapterOverlay per par, keyed by the par's id, in document order.
	 */
	public void parseOverlayInfo(TableOfContent toc) {
		for (TableOfContent.Chapter chapter : toc.getChapterList()) {
			if (chapter.getOverlayPath() == null || chapter.getOverlayPath().isEmpty()) {
				continue;
			}
			File smil = new File(mBaseUrl, chapter.getOverlayPath());
			try {
				Document doc = parseXml(smil);
				int count = 0;
				for (Element par : doc.select("par")) {
					Element text = par.select("text").first();
					Element audio = par.select("audio").first();
					ChapterOverlay overlay = new ChapterOverlay();
					String parId = par.id().isEmpty() ? "par" + count : par.id();
					count++;
					overlay.setParId(parId);
					overlay.setText(text == null ? "" : relativeToOpf(smil.getParentFile(), text.attr("src")));
					overlay.setAudio(audio == null ? "" : relativeToOpf(smil.getParentFile(), audio.attr("src")));
					overlay.setClipBegin(audio == null ? "" : audio.attr("clipBegin"));
					overlay.setClipEnd(audio == null ? "" : audio.attr("clipEnd"));
					chapter.overlayInfo.put(parId, overlay);
					chapter.overlaySequence.add(parId);
				}
			} catch (IOException e) {
				logException(e);
			}
		}
	}

	/**
	 * Makes the file the web view loads for a chapter: the chapter with its $$...$$ text decrypted
	 * when the book is encrypted (key: the chapter's file name) and the engine's CSS and scripts
	 * (app assets under Engine/) linked in its head. It is written next to the chapter, so the
	 * chapter's relative links keep working.
	 */
	public static File preProcess(String chapterPath, Context context) throws EbookException {
		File chapter = new File(chapterPath);
		try {
			String html = FileUtils.readFileToString(chapter, "UTF-8");
			if (GlobalDataHolder.getInstance().getBookVO() != null && GlobalDataHolder.getInstance().getBookVO().isEncrypt()
					&& html.contains("$$")) {
				html = EncryptionManager.decryptString(html, chapter.getName());
			}
			StringBuilder engine = new StringBuilder();
			// A chapter without a viewport is laid out at the screen width, not at a desktop width.
			if (!html.toLowerCase().contains("name=\"viewport\"")) {
				engine.append("<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"/>\n");
			}
			List<String> assets = Arrays.asList(context.getAssets().list(ENGINE_ASSET_FOLDER));
			for (String css : ENGINE_CSS) {
				if (assets.contains(css)) {
					engine.append("<link rel=\"stylesheet\" type=\"text/css\" href=\"file:///android_asset/")
							.append(ENGINE_ASSET_FOLDER).append('/').append(css).append("\"/>\n");
				}
			}
			for (String js : ENGINE_JS) {
				if (assets.contains(js)) {
					engine.append("<script type=\"text/javascript\" src=\"file:///android_asset/")
							.append(ENGINE_ASSET_FOLDER).append('/').append(js).append("\"></script>\n");
				}
			}
			int headEnd = html.indexOf("</head>");
			if (headEnd >= 0) {
				html = html.substring(0, headEnd) + engine + html.substring(headEnd);
			} else {
				html = engine + html;
			}
			File processed = new File(chapter.getParentFile(), PROCESSED_PREFIX + chapter.getName());
			FileUtils.writeStringToFile(processed, html, "UTF-8");
			return processed;
		} catch (IOException e) {
			throw new EbookException("cannot prepare chapter " + chapterPath + ": " + e.getMessage());
		}
	}
}
