/*
 * Checks the share list a new note offers, by the signed-in user's role. newNoteShareScreen waits
 * for the classes, places a note, opens it by tapping its icon and presses share, returning the
 * note dialog. Section headers in the list are "# " followed by the role's string resource.
 */
package com.rentalio.bookreader.ugc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;

import com.rentalio.bookreader.KitabooEnterpriseReader;
import com.rentalio.bookreader.R;
import com.rentalio.database.datamodel.HighlightVO;

import java.util.Arrays;

import org.junit.Test;

/** Who a note can be shared with, by role, from the note's share screen. */
public class ShareTest extends UgcTestCase {

	private Dialog newNoteShareScreen(KitabooEnterpriseReader reader) {
		classesLoaded();
		placeNote(reader, 200, 300, "Look here");
		tap(noteIcons(reader).get(0), 5, 5);
		Dialog note = latestDialog();
		click(note, R.id.enterprise_note_btnShare);
		return note;
	}

	@Test
	public void aLearnerSharesWithTheClassTeacherAndClassmatesButNotWithThemselves() {
		KitabooEnterpriseReader reader = open();
		Dialog note = newNoteShareScreen(reader);
		// A learner sees the teacher, then the classmates, and not their own name; no class picker
		// is shown.
		assertEquals(Arrays.asList("# " + reader.getString(R.string.teacher), "Ines Ince", "# " + reader.getString(R.string.student),
				"Leo Lund"), shareList(note));
		assertEquals(View.GONE, note.findViewById(R.id.classesDropDownContainer).getVisibility());

		shareWith(note, "Ines Ince");
		HighlightVO saved = stored(LEARNER1).get(0);
		// Sharing with the teacher's entry stores the TEACHER id.
		assertEquals("[" + TEACHER + "]", saved.getUserShareColl().toString());
	}

	@Test
	public void aTeacherPicksTheClassAndSharesWithItsLearnersOnly() throws Exception {
		// user is replaced so that later calls act as the teacher.
		user = signInAs("teacher@example.com", "teacher1");
		KitabooEnterpriseReader reader = open();
		Dialog note = newNoteShareScreen(reader);
		assertEquals(View.VISIBLE, note.findViewById(R.id.classesDropDownContainer).getVisibility());
		// For a teacher the class drop-down is shown, and the list holds only that class's
		// learners under the student header.
		assertEquals(Arrays.asList("# " + reader.getString(R.string.student), "Lena Lerner", "Leo Lund"), shareList(note));

		shareWith(note, "Lena Lerner", "Leo Lund");
		assertEquals("[" + LEARNER1 + ", " + LEARNER2 + "]", stored(TEACHER).get(0).getUserShareColl().toString());
		// Changing who a note is shared with sets the note's shared-data-changed flag.
		assertTrue(stored(TEACHER).get(0).isSharedDataChanged());
	}
}
