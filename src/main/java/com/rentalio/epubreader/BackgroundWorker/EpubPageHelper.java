/*
 * Loads a book's table of contents from the local SQLite database and parses navigation documents
 * from unpacked EPUB files, through one shared instance obtained with getObject. getTOC reads TOC
 * rows in sequence order and attaches each chapter's overlay clips from a per-chapter query. It
 * then adds resource, glossary and spine lists from separate queries and caches the result for
 * getToc. parseTableOfContents uses a DOM parser for .ncx files and jsoup for any other file, and
 * both paths build nested TableOfContent trees stored in mTableOfContents. Page dimensions and the
 * book type are plain state held for callers.
 */
package com.rentalio.epubreader.BackgroundWorker;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.rentalio.epubreader.Utility.Constants;
import com.rentalio.epubreader.database.DatabaseHelper;
import com.rentalio.epubreader.datamodel.BookInfo;
import com.rentalio.epubreader.datamodel.ChapterOverlay;
import com.rentalio.epubreader.datamodel.GlossaryVO;
import com.rentalio.epubreader.datamodel.ResourceVO;
import com.rentalio.epubreader.datamodel.TableOfContent;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Attribute;
import org.jsoup.select.Elements;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Class for all common BookDetail related activity for each resources
 */
public class EpubPageHelper implements Constants {

	/**
	 * Held for callers; this class only stores and returns it.
	 */
	private EpubEngine epubEngine;
	/**
	 * Cache of the last tree built by getTOC; null until getTOC has run once.
	 */
	private TableOfContent currentbookToc;
	private int mBookWidth;
	private int mBookHeight;
	/**
	 * Starts at 1 and is not changed anywhere in this class.
	 */
	public int numberofpager=1;
	public String BookTyep;
	/**
	 * Single shared instance, created lazily on the first getObject call.
	 */
	private static EpubPageHelper INSTANCE = null;
	/**
	 * Top-level entries from the last parseTableOfContents that did not throw; a parse that throws
	 * leaves the previous value in place, while an XHTML file without a toc nav sets it to null.
	 */
	ArrayList<TableOfContent> mTableOfContents;

	/**
	 * Private so that instances come only from getObject.
	 */
	private EpubPageHelper() {

	}


	public String getBookTyep() {
		return BookTyep;
	}


	public void setBookTyep(String bookTyep) {
		BookTyep = bookTyep;
	}




	public EpubEngine getEpubEngine() {
		return epubEngine;
	}


	public void setEpubEngine(EpubEngine epubEngine) {
		this.epubEngine = epubEngine;
	}

	/**
	 * Every call after the first returns the same instance, so state set through the setters is
	 * shared by all callers.
	 */
	public static EpubPageHelper getObject() {
		if (INSTANCE == null) {
			INSTANCE = new EpubPageHelper();
		}
		return INSTANCE;
	}

	/**
	 * Empty body; calling it has no effect.
	 */
	public void calculatePager(){

	}


	/*
	* get toc
	*
	* */

	public TableOfContent getToc() {
		// Returns the tree cached by the last getTOC call instead of querying again.
		return currentbookToc;
	}

	/**
	 * Each TOC row for the book becomes one Chapter, with its overlay clips loaded by a nested
	 * query keyed on the row's idref. The main connection is closed before the resource, glossary
	 * and spine helpers open their own.
	 */
	public TableOfContent getTOC(BookInfo mBook,Context con){
		TableOfContent toc = new TableOfContent();


		// from lists the TOC columns and from1 the Overlay columns; values are read through
		// getColumnIndex by name, so the order here does not matter.
		String[] from = new String[]{"toc_seq", "toc_title", "toc_url", "toc_anchor","toc_overlaypath","toc_idref","toc_header"};
		String[] from1 = new String[]{"overlay_parid","overlay_text", "overlay_audio", "overlay_clipstart","overlay_clipend"};


		DatabaseHelper chaekDB = new DatabaseHelper(con);
		SQLiteDatabase db = chaekDB.getReadableDatabase();


		// Filtering by book id and ordering by toc_seq keeps chapters in reading order, e.g. rows
		// stored with seq 3, 1, 2 are added as 1, 2, 3.
		Cursor cursor = db.query("TOC",
				from, "toc_book_id=?", new String[]{String.valueOf(mBook.getId())}, null, null, "toc_seq");

		while (cursor.moveToNext()) {


			int seq = cursor.getInt(
					cursor.getColumnIndex("toc_seq"));
			String title =  cursor.getString(
					cursor.getColumnIndex("toc_title"));

			String url = cursor.getString(
					cursor.getColumnIndex("toc_url"));


			String anchor= cursor.getString(
					cursor.getColumnIndex("toc_anchor"));

			String overlay= cursor.getString(
                    cursor.getColumnIndex("toc_overlaypath"));
			String idref= cursor.getString(
                    cursor.getColumnIndex("toc_idref"));
			String header= cursor.getString(
                    cursor.getColumnIndex("toc_header"));

 			// One query per chapter; ordering by _id keeps clips in insertion order, which
 			// sqOverlay records.
 			Cursor cursorTOC = db.query("Overlay",
                    from1, "overlay_book_id=? and overlay_chapter_idref=?", new String[]{String.valueOf(mBook.getId()),idref}, null, null, "_id");


            TableOfContent.Chapter chpter=new TableOfContent.Chapter();
            List<String> sqOverlay=new ArrayList<String>();
            // The map gives lookup by parId and the list keeps play order; a repeated parId
            // replaces the map entry but appears twice in the list.
            HashMap<String,ChapterOverlay> hsChapterOverlay=new HashMap<String,ChapterOverlay>();
            while (cursorTOC.moveToNext()) {
                String parId =cursorTOC.getString(cursorTOC.getColumnIndex("overlay_parid"));

                String text  = cursorTOC.getString(cursorTOC.getColumnIndex("overlay_text"));

                String audio = cursorTOC.getString(
                        cursorTOC.getColumnIndex("overlay_audio"));

                String clipstart = cursorTOC.getString(
                        cursorTOC.getColumnIndex("overlay_clipstart"));

                String clipend = cursorTOC.getString(
                        cursorTOC.getColumnIndex("overlay_clipend"));

                ChapterOverlay chOverlay=new ChapterOverlay();
                chOverlay.setParId(parId);
                chOverlay.setText(text);
                chOverlay.setAudio(audio);
                chOverlay.setClipBegin(clipstart);
                chOverlay.setClipEnd(clipend);
                hsChapterOverlay.put(parId,chOverlay);
                sqOverlay.add(parId);

            }
            // Each inner cursor is closed before the next chapter row, so at most one is open at a
            // time.
            cursorTOC.close();
            chpter.overlayInfo=hsChapterOverlay;
            chpter.overlaySequence=sqOverlay;

			chpter.setSeq(String.valueOf(seq));
			chpter.setTitle(title);
			chpter.setUrl(url);
			chpter.setAnchor(anchor);
			chpter.setOverlayPath(overlay);
			chpter.setIdref(idref);
            chpter.header = header;

			toc.addChapter(chpter);
		}

		cursor.close();

		// Closed here because each helper called below opens its own connection.
		db.close();

		chaekDB.close();

		// Each of these three calls opens and closes a fresh connection and queries by book id
		// only, independently of the chapter rows.
		toc.setResources(getResources(con,mBook.getId()));
		toc.setGlossary(getGlossary(con,mBook.getId()));
		toc.setSpines(getSpine(con, mBook.getId()));
		// Stored so getToc can return the same tree later without querying again.
		currentbookToc = toc;
		return toc;
	}

	/*
	*
	* This method parse the TOC
	* */

	public void parseTableOfContents(String tocPath) {
		// The choice is made by file extension only: ".ncx" goes through the W3C DOM parser,
		// anything else (e.g. an EPUB 3 nav document) through jsoup read as UTF-8.
		if(tocPath.endsWith(".ncx")){

			try {
				DocumentBuilderFactory dbFactory = DocumentBuilderFactory
						.newInstance();
				// Do not resolve external entities from the book file
				try {
					dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
					dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				} catch (ParserConfigurationException ignored) {
					// parser does not support these features
				}
				DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
				Document doc = dBuilder.parse(new File(tocPath));
				// Replaces the previous tree only when parsing succeeds; any exception is printed
				// and the field keeps its old value.
				mTableOfContents = getNavPointFromXML(doc);

			} catch (Exception e) {
				e.printStackTrace();
			}

		}else

		{
			try {
				final org.jsoup.nodes.Document jsDoc = Jsoup.parse(new File(tocPath),"UTF-8");
				// Can store null when the document has no nav marked as toc or its list has no
				// items.
				mTableOfContents = getNavPointFromXHTML(jsDoc);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}



	/**
	 * Returns a ArrayList of TableOfContent held by this NCX File
	 */
	public ArrayList<TableOfContent> getNavPointFromXML(Document doc) {
		ArrayList<TableOfContent> vo1 = new ArrayList<TableOfContent>();
		// Looks for an unprefixed navMap first and falls back to the ncx-prefixed name; only the
		// first match is used.
		NodeList navMap = doc.getElementsByTagName("navMap");
		if (navMap.getLength() == 0) {
			navMap = doc.getElementsByTagName("ncx:navMap");
		}
		if (navMap != null && navMap.getLength() > 0) {
			List<Element> nodePoints = getChildrenByTagName(
					(Element) navMap.item(0), "navPoint");
			if (nodePoints != null) {
				// Each top-level navPoint becomes one entry; nested navPoints are filled into its
				// children by the recursive call.
				for (int i = 0; i < nodePoints.size(); i++) {
					TableOfContent navVO = new TableOfContent();
					// Recursively fill this navigation point and all its
					// children

					recursivelyFillNavItem(
							(Element) nodePoints.get(i),
							 navVO);
					vo1.add(navVO);
				}
			}
		}

		return vo1;

	}

	/**
	 * Matches only direct element children whose node name equals name exactly, so ncx:navPoint
	 * does not match navPoint. Never returns null; an empty list means no match.
	 */
	public static List<Element> getChildrenByTagName(Element parent,
                                               String name) {
		List<Element> nodeList = new ArrayList<Element>();
		for (Node child = parent.getFirstChild(); child != null; child = child
				.getNextSibling()) {
			if (child.getNodeType() == Node.ELEMENT_NODE
					&& name.equals(child.getNodeName())) {
				nodeList.add((Element) child);
			}
		}
		return nodeList;
	}

	/**
	 * Fills vo from the first navLabel and first content child, then recurses into direct navPoint
	 * children, so the tree depth follows the NCX nesting.
	 */
	private void recursivelyFillNavItem(Element item,
                                        TableOfContent vo) {
		List<Element> nodeLabel = getChildrenByTagName(item, "navLabel");

		if (nodeLabel != null && nodeLabel.size() > 0) {
			// getTextContent joins all descendant text, so whitespace around the inner text
			// element is kept in the title.
			vo.setTitle(nodeLabel.get(0).getTextContent());
		}

		List<Element> nodeContent = getChildrenByTagName(item, "content");
		if (nodeContent != null && nodeContent.size() > 0) {
			String src = nodeContent.get(0).getAttribute("src");
			// "chapter1.xhtml#sec2" splits into base "chapter1.xhtml" and anchor "sec2"; without
			// '#' only the base URL is set.
			String[] split = src.split("#");
			String baseURL = split[0];
			vo.setBaseUrl(baseURL);
			if (split.length>1) {
				vo.setAnchor(split[1]);
			}
		}

		List<Element> nodePoints = getChildrenByTagName(item, "navPoint");
		if (nodePoints != null) {

			for (int i = 0; i < nodePoints.size(); i++) {
				TableOfContent objVO = new TableOfContent();
				// The child is added before it is filled, so the parent's list follows document
				// order.
				vo.getChildren().add(objVO);
				recursivelyFillNavItem((Element) nodePoints.get(i),
						objVO);
			}
		}

	}

	/**
	 * Picks the first nav element that has an attribute whose key contains ":type" and whose value
	 * is exactly "toc", e.g. epub:type="toc"; found stops the outer loop. Returns null when no nav
	 * qualifies.
	 */
	public ArrayList<TableOfContent> getNavPointFromXHTML(org.jsoup.nodes.Document jsDoc) {
		org.jsoup.nodes.Element navItem = null;

		Elements objColl = jsDoc.select("nav");
		boolean found = false;
		for (int i=0;i<objColl.size() && !found;i++) {
			final org.jsoup.nodes.Element item = objColl.get(i);
			final List<Attribute> attrs = item.attributes().asList();
			for (int j=0;j<attrs.size();j++) {
				if (attrs.get(j).getKey().contains(":type") && attrs.get(j).getValue().equals("toc")) {
					navItem = item;
					found = true;
					break;
				}
			}
		}
		if (navItem != null) {
			return getTocFromXHTML(navItem);
		}
		return null;
	}

	/**
	 * Each li under a direct ol child becomes an entry, and the same li is searched again for a
	 * nested ol to build its children. Returns null rather than an empty list when there is no li,
	 * and the caller uses that to leave children unset.
	 */
	public ArrayList<TableOfContent> getTocFromXHTML(org.jsoup.nodes.Node parent) {

		final ArrayList<org.jsoup.nodes.Node> nodes = findListItems(parent);
		if (nodes.size() == 0) {
			return null;
		} else {
			final ArrayList<TableOfContent> coll = new ArrayList<TableOfContent>();
			for (org.jsoup.nodes.Node item : nodes) {
				final TableOfContent tmpVO = new TableOfContent();
				final org.jsoup.nodes.Node content = findAnchorOrSpan(item);
				// List items with no a or span child are skipped entirely, together with any
				// sub-list they hold.
				if (content != null) {
					// A span usually has no href; jsoup then gives an empty string, so the entry
					// gets an empty base URL and no anchor.
					final String href = content.attributes().get("href");
					final String text = ((org.jsoup.nodes.Element)content).text();
					final String[] split = href.split("#");
					final String baseURL = split[0];
					final ArrayList<TableOfContent> subItems = getTocFromXHTML(item);
					if (subItems != null) {
						tmpVO.setChildren(subItems);
					}
					tmpVO.setTitle(text);
					tmpVO.setBaseUrl(baseURL);
				
					if (split.length>1) {
						tmpVO.setAnchor(split[1]);
					}
					coll.add(tmpVO);					
				}				
			}
			return coll;
		}
	}

	/**
	 * Collects the li children of every direct ol child, in document order; deeper list items are
	 * left to the recursive call in getTocFromXHTML.
	 */
	private ArrayList<org.jsoup.nodes.Node> findListItems(org.jsoup.nodes.Node parent) {
		final ArrayList<org.jsoup.nodes.Node> items = new ArrayList<org.jsoup.nodes.Node>();

		final List<org.jsoup.nodes.Node> childNodes = parent.childNodes();
		for (org.jsoup.nodes.Node node : childNodes) {
			if (node.nodeName().toLowerCase(Locale.getDefault()).trim().equals("ol")) {
				final List<org.jsoup.nodes.Node> olChilds = node.childNodes();
				for (org.jsoup.nodes.Node child : olChilds) {
					if (child.nodeName().toLowerCase(Locale.getDefault()).trim().equals("li")) {
						items.add(child);
					}
				}
			}
		}

		return items;
	}

	/**
	 * Scans all direct children and keeps the last a or span found, so when both are present the
	 * later one wins; returns null when there is neither.
	 */
	private org.jsoup.nodes.Node findAnchorOrSpan(org.jsoup.nodes.Node parent) {
		org.jsoup.nodes.Node item = null;

		final List<org.jsoup.nodes.Node> childNodes = parent.childNodes();
		for (org.jsoup.nodes.Node node : childNodes) {
			if ("a".equals(node.nodeName().toLowerCase(Locale.getDefault()).trim()) ||
					"span".equals(node.nodeName().toLowerCase(Locale.getDefault()).trim()) ) {
				item = (org.jsoup.nodes.Node)node;
			}
		}
		return item;
	}



	/**
	 * Spine rows are matched on toc_book_id and returned in whatever order the query yields, since
	 * no ordering is requested.
	 */
	private ArrayList<String> getSpine(Context con,long bookid) {
			ArrayList<String> list = new ArrayList<String>();

		DatabaseHelper chaekDB = new DatabaseHelper(con);
		SQLiteDatabase db = chaekDB.getReadableDatabase();
		String  from[] = new String[]{"spine_url"};
		Cursor cursor = db.query("Spine",
				from, "toc_book_id=?", new String[]{String.valueOf(bookid)}, null, null, null);
		while (cursor.moveToNext()) {
			String glossary_id =  cursor.getString(
					cursor.getColumnIndex("spine_url"));

			list.add(glossary_id);

		}
		cursor.close();
		db.close();
		chaekDB.close();
		return list;
	}

	/**
	 * One GlossaryVO per Glossary row whose bm_book_id matches; no ordering is requested.
	 */
	private ArrayList<GlossaryVO> getGlossary(Context con,long bookid) {
		ArrayList<GlossaryVO> list = new ArrayList<GlossaryVO>();

		DatabaseHelper chaekDB = new DatabaseHelper(con);
		SQLiteDatabase db = chaekDB.getReadableDatabase();
		String  from[] = new String[]{"glossary_id","definition", "audio", "video","translation"};

		Cursor cursor = db.query("Glossary",
				from, "bm_book_id=?", new String[]{String.valueOf(bookid)}, null, null, null);

		while (cursor.moveToNext()) {


			String glossary_id =  cursor.getString(
					cursor.getColumnIndex("glossary_id"));

			String defination =  cursor.getString(
					cursor.getColumnIndex("definition"));

			String audio =  cursor.getString(
					cursor.getColumnIndex("audio"));

			String video =  cursor.getString(
					cursor.getColumnIndex("video"));
			String translation= cursor.getString(
					cursor.getColumnIndex("translation"));

			GlossaryVO vo=new GlossaryVO();
			vo.setDefination(defination);
			vo.setAudio(audio);
			vo.setVideo(video);
			vo.setGlossary_id(glossary_id);
			vo.setTranslation(translation);
			list.add(vo);

		}
		cursor.close();
		db.close();
		chaekDB.close();
		return list;
	}


	/**
	 * Same pattern as getGlossary, applied to the Resources table: one connection opened and
	 * closed per call.
	 */
	private ArrayList<ResourceVO> getResources(Context con,long bookid) {
		ArrayList<ResourceVO> list = new ArrayList<ResourceVO>();

		DatabaseHelper chaekDB = new DatabaseHelper(con);
		SQLiteDatabase db = chaekDB.getReadableDatabase();
		String  from[] = new String[]{"resources_type","resources_caption", "resources_href"};

		Cursor cursor = db.query("Resources",
				from, "bm_book_id=?", new String[]{String.valueOf(bookid)}, null, null, null);

		while (cursor.moveToNext()) {


			String type =  cursor.getString(
					cursor.getColumnIndex("resources_type"));

			String caption =  cursor.getString(
					cursor.getColumnIndex("resources_caption"));

			String href =  cursor.getString(
					cursor.getColumnIndex("resources_href"));


			ResourceVO vo=new ResourceVO();
			vo.setType(type);
			vo.setCaption(caption);
			vo.setHref(href);


			list.add(vo);

		}
		cursor.close();
		db.close();
		chaekDB.close();
		return list;
	}



	/**
	 * Reads an asset file and returns its lines joined without line breaks,
	 * or an empty string if it cannot be read.
	 *
	 * @param filePath - Path of the file inside the assets
	 */

	public String readFileAsString(Context con,String filePath) {

		BufferedReader reader = null;

		// Lines are concatenated without separators, so the lines "a" and "b" come back as "ab".
		String results = "";
		String line;

		try {
			reader = new BufferedReader(new InputStreamReader(
					con.getResources().getAssets().open(filePath)));
			while ((line =reader.readLine()) != null) {
				results += line;
			}

			reader.close();
		} catch (Exception e) {
			// Any failure, including a missing asset, resets the result to "", discarding content
			// read before the error.
			results = "";

		}
		return results;
	}




	public int getmBookWidth() {
		return mBookWidth;
	}

	public void setmBookWidth(int mBookWidth) {
		this.mBookWidth = mBookWidth;
	}

	public int getmBookHeight() {
		return mBookHeight;
	}

	public void setmBookHeight(int mBookHeight) {
		this.mBookHeight = mBookHeight;
	}


}
