package com.rentalio.epubreader.managers;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.rentalio.epubreader.BackgroundWorker.EpubEngine;
import com.rentalio.epubreader.BackgroundWorker.EpubPageHelper;
import com.rentalio.epubreader.Utility.Constants;
import com.rentalio.epubreader.Utility.EbookException;
import com.rentalio.epubreader.database.DatabaseHelper;
import com.rentalio.epubreader.datamodel.BookInfo;
import com.rentalio.epubreader.datamodel.ChapterOverlay;
import com.rentalio.epubreader.datamodel.PageVO;
import com.rentalio.epubreader.datamodel.TableOfContent;
import com.rentalio.epubreader.datamodel.TableOfContent.Chapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 * EpubManager is to manage all the chapters related data and act as bridge
 * between view to controller
 * 
 * 
 */
public class EpubManager implements Constants {

	private static String TAG = EpubManager.class.getName();

	private Context mContext;
	private TableOfContent mTableOfContent;
	/**
	 * initEpub fills this with one empty page list per TOC chapter, so every chapter has a key
	 * before any pages exist.
	 */
	private HashMap<Chapter, ArrayList<PageVO>> chapterwithpages = new HashMap<TableOfContent.Chapter, ArrayList<PageVO>>();
	private ArrayList<Chapter> chapters = new ArrayList<Chapter>();
	/**
	 * Read and advanced only by getChapterForLoading; getTOC uses its own local index.
	 */
	int index = 0;
	private EpubEngine mEngine;

	/**
	 * EpubManager constructor
	 * 
	 * @param mContext
	 */
	public EpubManager(Context mContext) {

		this.mContext = mContext;
	}

	/**
	 * After getting the book it will open it by using EpubEngine
	 * 
	 * @param mBook
	 *            is a type of BookInfo holds the opening book details.
	 */
	public void initEpub(BookInfo mBook) {

		try {
			mTableOfContent = getTOC(mBook, mContext);

			mEngine = new EpubEngine(mContext, mBook.getBookType(),
					mBook.getPath());
			// Registers this engine on the shared EpubPageHelper object returned by getObject().
			EpubPageHelper.getObject().setEpubEngine(mEngine);

		} catch (EbookException e) {
			e.setMessage("invalid toc");
			throw new RuntimeException(e);
		}
		chapters = mTableOfContent.getChapterList();
		// An empty TOC leaves chapterwithpages empty, so nothing downstream sees a chapter.
		for (Chapter ch : chapters) {
			chapterwithpages.put(ch, new ArrayList<PageVO>());
		}

	}

	/**
	 * Get the Table of contents from the database related to the book.
	 * 
	 * @param mBook
	 *            is a type of BookInfo holds the current book details
	 * @param context
	 *            is a android mContext to open database.
	 * @return toc the toc object holds all chapter related data.
	 */

	public TableOfContent getTOC(BookInfo mBook, Context context) {

		int seq = 0;
		String title = "";
		String url = "";
		String anchor = "";
		String OverlayPath = "";
		String idref = "";
		String header = "";

		String overlay_parid = "";
		String overlay_text = "";
		String overlay_audio = "";
		String overlay_clipbegin = "";
		String overlay_clipend = "";
		// Zero-based position in query order, set on each chapter independently of toc_seq; e.g.
		// rows with seq 3, 7, 9 get index 0, 1, 2.
		int index = 0;

		TableOfContent toc = new TableOfContent();

		String[] from = { "toc_seq", "toc_title", "toc_url", "toc_anchor",
				"toc_overlaypath", "toc_idref", "toc_header" };

		String[] from1 = { "overlay_parid", "overlay_text", "overlay_audio",
				"overlay_clipstart", "overlay_clipend" };

		DatabaseHelper chaekDB = new DatabaseHelper(context);
		SQLiteDatabase db = chaekDB.getReadableDatabase();
		// Rows come sorted by toc_seq, so chapters are added to the TOC in that order.
		Cursor cursor = db.query("TOC", from, "toc_book_id=?",
				new String[] { String.valueOf(mBook.getId()) }, null, null, "toc_seq");

		while (cursor.moveToNext()) {

			seq = cursor.getInt(cursor.getColumnIndex("toc_seq"));
			title = cursor.getString(cursor.getColumnIndex("toc_title"));
			url = cursor.getString(cursor.getColumnIndex("toc_url"));
			anchor = cursor.getString(cursor.getColumnIndex("toc_anchor"));
			OverlayPath = cursor.getString(cursor
					.getColumnIndex("toc_overlaypath"));
			idref = cursor.getString(cursor.getColumnIndex("toc_idref"));
			header = cursor.getString(cursor.getColumnIndex("toc_header"));

			// One overlay query per TOC row, matched on book ID and this chapter's idref and read
			// in _id order.
			Cursor cursor1 = db.query("Overlay", from1,
					"overlay_book_id=? and overlay_chapter_idref=?",
					new String[] { String.valueOf(mBook.getId()), idref }, null, null,
					"_id");

			Chapter chapter = new Chapter();
			// The list keeps every par ID in row order, including repeats; the map keeps only the
			// last overlay seen for a repeated par ID.
			List<String> sqOverlay = new ArrayList<String>();
			HashMap<String, ChapterOverlay> hsChapterOverlay = new HashMap<String, ChapterOverlay>();
			while (cursor1.moveToNext()) {
				overlay_parid = cursor1.getString(cursor1
						.getColumnIndex("overlay_parid"));
				overlay_text = cursor1.getString(cursor1
						.getColumnIndex("overlay_text"));
				overlay_audio = cursor1.getString(cursor1
						.getColumnIndex("overlay_audio"));
				overlay_clipbegin = cursor1.getString(cursor1
						.getColumnIndex("overlay_clipstart"));
				overlay_clipend = cursor1.getString(cursor1
						.getColumnIndex("overlay_clipend"));

				ChapterOverlay chOverlay = new ChapterOverlay();
				chOverlay.setParId(overlay_parid);
				chOverlay.setText(overlay_text);
				chOverlay.setAudio(overlay_audio);
				chOverlay.setClipBegin(overlay_clipbegin);
				chOverlay.setClipEnd(overlay_clipend);

				hsChapterOverlay.put(overlay_parid, chOverlay);
				sqOverlay.add(overlay_parid);

			}

			// Closed on every pass because a new overlay cursor is opened for each TOC row.
			cursor1.close();
			chapter.overlayInfo = hsChapterOverlay;
			chapter.overlaySequence = sqOverlay;
			chapter.setSeq(String.valueOf(seq));
			chapter.setTitle(title);
			chapter.setUrl(url);
			chapter.setIndex(index);
			chapter.setAnchor(anchor);
			chapter.setOverlayPath(OverlayPath);
			chapter.setIdref(idref);
			chapter.header = header;
			index++;
			toc.addChapter(chapter);

		}
		// The cursor is closed before the database and helper it was read from.
		cursor.close();
		db.close();
		chaekDB.close();

		return toc;
	}

	/**
	 * Advances to the next chapter to load. Not used yet.
	 * 
	 * @return the next chapter, or null when there is none
	 */
	private Chapter getChapterForLoading() {
		index++;
		// The size check keeps get() in range once index moves past the last chapter.
		if (chapters.size() > index && chapters.get(index) != null) {
			return chapters.get(index);
		} else {
			return null;
		}

	}

	/**
	 * Traverses the chapters and checks their status.
	 * 
	 * @return true if any chapter has its status set
	 */
	private boolean isAllLoaded() {
		// Stays false when chapterwithpages is empty.
		boolean isAllloaded = false;
		for (Map.Entry<Chapter, ArrayList<PageVO>> pair : chapterwithpages
				.entrySet()) {
			if (pair.getKey().isStatus())
				isAllloaded = true;
		}
		return isAllloaded;
	}

}
