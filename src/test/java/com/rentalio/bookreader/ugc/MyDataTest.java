/*
 * Builds a fixed set of learner items through the reader's own UI, then opens the My Data screen
 * and drives its filter buttons, a row's comments and sharing screens, and the per-classmate
 * sharing settings. rows reads the list through its adapter and names each item by its note text
 * or, for a highlight, its words, so assertions compare short string lists. The data field holds
 * the view returned by openMyData, and every helper looks views up in it. makeItemsAndOpenMyData
 * must therefore run first in each test. Actions are followed by settle so the list reflects them
 * before it is read.
 */
package com.rentalio.bookreader.ugc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.rentalio.bookreader.KitabooEnterpriseReader;
import com.rentalio.bookreader.R;
import com.rentalio.database.datamodel.HighlightVO;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** My Data: the user's notes and highlights, its filters, and what can be done from a row. */
public class MyDataTest extends UgcTestCase {

	private KitabooEnterpriseReader reader;
	/**
	 * Root view of My Data; null until makeItemsAndOpenMyData has run.
	 */
	private View data;

	/** A yellow highlight and a red (important) one on page 1, a note on page 2; then My Data. */
	private void makeItemsAndOpenMyData() {
		reader = open();
		classesLoaded();
		Dialog menu = selectWord(reader, 1, 1);
		click(menu, R.id.colorYelloIB);
		click(menu, R.id.closeH);
		menu = selectWord(reader, 1, 3);
		click(menu, R.id.colorRedIB);
		click(menu, R.id.closeH);
		// The note goes on page 2 so that opening its row later has a page to move to; the reader
		// goes back to page 1 before My Data opens.
		goToPage(reader, 2);
		placeNote(reader, 200, 300, "Look here");
		goToPage(reader, 1);
		data = openMyData(reader);
	}

	private ListView list() {
		ListView list = (ListView) data.findViewById(R.id.lstNoteshareAcceptReject);
		// The list's adapter can still be null right after opening, so this waits for it.
		until("the list", () -> list.getAdapter() != null);
		return list;
	}

	/** The rows shown: the notes' text, the highlights' words. */
	private List<String> rows() {
		settle();
		ListView list = list();
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			HighlightVO vo = (HighlightVO) list.getAdapter().getItem(i);
			// An item with note text is named by the note; an item whose note text is empty, a
			// highlight, is named by its highlighted words.
			rows.add(vo.getNoteData().isEmpty() ? vo.getHighlightedText() : vo.getNoteData());
		}
		return rows;
	}

	private static String sorted(List<String> rows) {
		// Sorts the given list in place, for checks where the order of the two highlights is not
		// relied on.
		java.util.Collections.sort(rows);
		return rows.toString();
	}

	private void press(int id) {
		data.findViewById(id).performClick();
		settle();
	}

	@Test
	public void theListFiltersNotesHighlightsAndImportantOnesAndGoesToTheItemsPage() {
		makeItemsAndOpenMyData();
		// The notes filter is what shows first, so only the note appears.
		assertEquals("[Look here]", rows().toString());
		press(R.id.btnHighlight);
		assertEquals("[Hills, Rivers]", sorted(rows()));
		// Important narrows the highlights to the red one, over "Hills".
		press(R.id.important);
		assertEquals("[Hills]", rows().toString());
		// Pressing important again turns that filter off before switching to notes.
		press(R.id.important);
		press(R.id.btnNote);
		assertEquals("[Look here]", rows().toString());

		ListView list = list();
		// Clicking the note's row moves the reader to the note's page, 2, and closes the fragment
		// tagged "mydata".
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		until("page 2", () -> currentPages(reader).get(0).getData().getPageID() == 2);
		assertNull(reader.getSupportFragmentManager().findFragmentByTag("mydata"));
	}

	@Test
	public void aRowIsCommentedAndSharedFromTheList() {
		makeItemsAndOpenMyData();
		rows();
		ListView list = list();
		View row = list.getAdapter().getView(0, null, list);
		row.findViewById(R.id.tvComments).performClick();
		settle();
		View comments = findAll(data, com.rentalio.bookreader.views.mydata.UGCEnterpriseItemCommentsScreen.class).get(0);
		comments.findViewById(R.id.edtPostId).performClick();
		// The comment is typed in a dialog that the click opens; 300 ms of idle time runs first so
		// that latestDialog returns it.
		idle(Duration.ofMillis(300));
		Dialog bar = latestDialog();
		((EditText) bar.findViewById(R.id.edtPostId)).setText("Well seen");
		bar.findViewById(R.id.btnPost).performClick();
		settle();
		// Index 2 is the note, because the two highlights were stored before it.
		assertEquals("Well seen", stored(LEARNER1).get(2).getCommentVos().get(0).getCommentData());

		// The row view is built again from the adapter after the comment changed the item.
		row = list.getAdapter().getView(0, null, list);
		row.findViewById(R.id.tvShare).performClick();
		settle();
		View sharing = findAll(data, com.rentalio.bookreader.views.mydata.UGCEnterpriseItemSharingScreen.class).get(0);
		ListView users = (ListView) sharing.findViewById(R.id.note_share_middle_container);
		// Every row in the sharing list is checked; only a sharing list item whose trimmed display
		// name matches is clicked, so other rows are skipped.
		for (int i = 0; i < users.getAdapter().getCount(); i++) {
			View user = users.getAdapter().getView(i, null, users);
			if (user instanceof com.rentalio.bookreader.views.mydata.UgcSharingListItem
					&& ((com.rentalio.bookreader.views.mydata.UgcSharingListItem) user).getData().getDisplayName().trim().equals("Leo Lund")) {
				user.performClick();
			}
		}
		sharing.findViewById(R.id.btnShare).performClick();
		settle();
		// The note's share collection must then hold LEARNER2 alone.
		assertEquals("[" + LEARNER2 + "]", stored(LEARNER1).get(2).getUserShareColl().toString());
	}

	@Test
	public void sharingSettingsChosenPerClassmateAreSentToTheServer() throws Exception {
		makeItemsAndOpenMyData();
		android.widget.ViewFlipper flipper = (android.widget.ViewFlipper) data.findViewById(R.id.viewFlipper);
		// The sharing settings button flips the flipper, so its current view must be the settings
		// screen.
		press(R.id.sharingSettings);
		View settings = flipper.getCurrentView();
		assertEquals(com.rentalio.bookreader.views.mydata.UGCEnterpriseSharingSettingsScreen.class, settings.getClass());
		ListView users = (ListView) settings.findViewById(R.id.lstuserList);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < users.getAdapter().getCount(); i++) {
			View row = users.getAdapter().getView(i, null, users);
			String name = ((TextView) row.findViewById(R.id.userName)).getText().toString().trim();
			names.add(name);
			if (name.equals("Leo Lund")) {
				row.findViewById(R.id.chkShare).performClick();
			}
		}
		// Both classmates are listed, in this order.
		assertEquals("[Leo Lund, Ines Ince]", names.toString());
		settings.findViewById(R.id.btnSave).performClick();
		settle();
		// The server's state file in the test's temporary folder holds the saved settings under
		// highlightSettings, keyed by learner id and book id joined by a slash.
		org.json.JSONObject saved = new org.json.JSONObject(new String(java.nio.file.Files.readAllBytes(
				new java.io.File(folder.getRoot(), "state.json").toPath()), "UTF-8")).getJSONObject("highlightSettings");
		// Leo added to the teacher the class shares with by default
		assertEquals("[" + LEARNER2 + "," + TEACHER + "]", saved.getJSONObject(LEARNER1 + "/" + BOOK_ID).getJSONArray("shareList").toString());
	}
}
