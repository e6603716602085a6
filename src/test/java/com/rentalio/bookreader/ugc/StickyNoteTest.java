/*
 * Tests sticky notes in the enterprise reader as a user handles them: placing, editing,
 * commenting, deleting, dragging and picking between notes in one place. placeNote adds a note
 * with the note tool, a tap and save. stored reads the learner's rows from the database, and
 * noteIcons draws the page layer and collects its icons. Positions are stored divided by the
 * layer's zoom, so tests compare stored values to the tapped pixels over getCurrZoom. drag builds
 * the drag events the layer receives.
 */
package com.rentalio.bookreader.ugc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.ClipData;
import android.view.DragEvent;

import com.rentalio.bookreader.KitabooEnterpriseReader;
import com.rentalio.bookreader.R;
import com.rentalio.bookreader.view.highlight.StickyNoteButton;
import com.rentalio.database.datamodel.HighlightVO;

import java.time.Duration;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

public class StickyNoteTest extends UgcTestCase {

	@Test
	public void aNotePlacedOnThePageIsStoredWhereTappedAndStaysAfterReopening() {
		KitabooEnterpriseReader reader = open();
		placeNote(reader, 200, 300, "Look here");

		List<HighlightVO> saved = stored(LEARNER1);
		assertEquals(1, saved.size());
		assertEquals("Look here", saved.get(0).getNoteData());
		float scale = page(reader).getCurrZoom();
		// At zoom 1.5, the tap at x 200 is stored as about 133.3; a tolerance of 1 absorbs
		// rounding.
		assertEquals(200 / scale, saved.get(0).getX(), 1);
		assertEquals(300 / scale, saved.get(0).getY(), 1);
		List<StickyNoteButton> icons = noteIcons(reader);
		assertEquals(1, icons.size());
		// The icon's horizontal centre must sit within 2 pixels of the tapped x.
		assertEquals(200, icons.get(0).getLeft() + icons.get(0).getWidth() / 2, 2);

		close(reader);
		// The second open reads the note back from storage, so this proves the note persisted.
		reader = open();
		assertEquals("Look here", ((HighlightVO) noteIcons(reader).get(0).getData()).getNoteData());
	}

	@Test
	public void tappingTheIconOpensTheNoteToEditCommentAndDelete() {
		KitabooEnterpriseReader reader = open();
		placeNote(reader, 200, 300, "Look here");

		// (5, 5) is in the icon's own coordinates, inside the icon, and the tap opens the note
		// dialog.
		tap(noteIcons(reader).get(0), 5, 5);
		Dialog note = latestDialog();
		type(note, R.id.edtPostId, "I agree");
		// The comment is posted before the text is edited, and the single save stores both.
		click(note, R.id.btnPost);
		type(note, R.id.edtUserNote, "Look there");
		click(note, R.id.enterprise_note_btnSave);
		settle();
		HighlightVO saved = stored(LEARNER1).get(0);
		assertEquals("Look there", saved.getNoteData());
		assertEquals("I agree", saved.getCommentVos().get(0).getCommentData());

		tap(noteIcons(reader).get(0), 5, 5);
		click(latestDialog(), R.id.txtDelete);
		yes();
		settle();
		assertEquals(0, stored(LEARNER1).size());
		assertEquals(0, noteIcons(reader).size());
	}

	/** A long note opened again and saved keeps all of its text. */
	@Test
	public void aLongNoteReopenedAndSavedKeepsAllItsText() {
		KitabooEnterpriseReader reader = open();
		// Sixty copies of ten characters give 600 characters, as checked after the first save.
		String text = String.join("", Collections.nCopies(60, "0123456789"));
		placeNote(reader, 200, 300, text);
		assertEquals(600, stored(LEARNER1).get(0).getNoteData().length());

		tap(noteIcons(reader).get(0), 5, 5);
		// The note is saved again unchanged, so any loss of text comes from reopening it.
		click(latestDialog(), R.id.enterprise_note_btnSave);
		settle();
		assertEquals(text, stored(LEARNER1).get(0).getNoteData());
	}

	@Test
	public void draggingTheIconMovesTheNote() {
		KitabooEnterpriseReader reader = open();
		placeNote(reader, 200, 300, "Look here");
		StickyNoteButton icon = noteIcons(reader).get(0);

		longPress(icon, 5, 5);
		// the system tells the page's layer of the drag, then hands it the drop
		page(reader).dispatchDragEvent(drag(DragEvent.ACTION_DRAG_STARTED, 200, 300, icon));
		// The drop at (400, 500) is where the note must land, stored as 400 and 500 over the zoom.
		page(reader).dispatchDragEvent(drag(DragEvent.ACTION_DROP, 400, 500, icon));
		page(reader).dispatchDragEvent(drag(DragEvent.ACTION_DRAG_ENDED, 400, 500, icon));
		settle();
		HighlightVO saved = stored(LEARNER1).get(0);
		float scale = page(reader).getCurrZoom();
		assertEquals(400 / scale, saved.getX(), 1);
		assertEquals(500 / scale, saved.getY(), 1);
	}

	@Test
	public void notesInOnePlaceOpenAsAListToPickFrom() {
		KitabooEnterpriseReader reader = open();
		placeNote(reader, 200, 300, "First");
		// The second note is placed five pixels from the first, so one tap finds both and the
		// reader shows a list.
		placeNote(reader, 205, 305, "Second");

		tap(noteIcons(reader).get(0), 5, 5);
		// The list popup is held inside the highlight manager's dialog and is reached by
		// reflection.
		android.widget.PopupWindow list = ReflectionHelpers.getField(ReflectionHelpers.getField(highlights(reader), "_dialog"), "_mResourcesTypePopup");
		assertTrue(list.isShowing());
		android.widget.ListView rows = (android.widget.ListView) list.getContentView().findViewById(R.id.multi_link_listview);
		assertEquals(2, rows.getAdapter().getCount());
		// Picking row 1 must open the second note, whose text appears in the dialog.
		rows.performItemClick(rows.getAdapter().getView(1, null, rows), 1, 1);
		idle(Duration.ofMillis(300));
		assertEquals("Second", ((android.widget.TextView) latestDialog().findViewById(R.id.edtUserNote)).getText().toString());
	}

	private static DragEvent drag(int action, float x, float y, Object localState) {
		// DragEvent has no public constructor, so the event is built by reflection and its fields
		// are set directly.
		DragEvent event = ReflectionHelpers.callConstructor(DragEvent.class);
		ReflectionHelpers.setField(event, "mAction", action);
		ReflectionHelpers.setField(event, "mX", x);
		ReflectionHelpers.setField(event, "mY", y);
		ReflectionHelpers.setField(event, "mLocalState", localState);
		ClipData clip = ClipData.newPlainText("note", "1");
		ReflectionHelpers.setField(event, "mClipDescription", clip.getDescription());
		// Clip data is set only on the drop, matching the platform, which supplies it only with
		// ACTION_DROP.
		if (action == DragEvent.ACTION_DROP) {
			ReflectionHelpers.setField(event, "mClipData", clip);
		}
		return event;
	}
}
