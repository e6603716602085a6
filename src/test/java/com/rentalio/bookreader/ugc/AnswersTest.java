package com.rentalio.bookreader.ugc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.rentalio.bookreader.KitabooEnterpriseReader;
import com.rentalio.bookreader.R;
import com.rentalio.bookreader.views.link.LinkEditFIBView;
import com.rentalio.database.datamodel.LinkVO;

import java.util.List;

import org.junit.Test;

/** A learner's answers to the book's fill-in activities: typed, submitted, cleared. */
public class AnswersTest extends UgcTestCase {

	private KitabooEnterpriseReader reader;

	/** Opens the book with a fill-in blank on page 1 (correct answer "river"). */
	private void openWithBlank() {
		book.sql("INSERT INTO Link (linkID, pageID, type, x, y, width, height, activityType, correctAnswer, inResources)"
				+ " VALUES (10, 1, 'ACTIVITY_INJECTION', 20, 200, 120, 30, 'fib', 'river', 0)");
		reader = open();
	}

	private EditText blank() {
		List<android.view.View> blanks = findAll(page(reader), LinkEditFIBView.class);
		assertEquals(1, blanks.size());
		return (EditText) findAll(blanks.get(0), EditText.class).get(0);
	}

	/**
	 * Types the answer and leaves the blank, which keeps the answer. Robolectric is not in touch
	 * mode, so the focus comes straight back to the blank, as a device's stays in it.
	 */
	private void answer(String text) {
		EditText blank = blank();
		blank.requestFocus();
		blank.setText(text);
		blank.clearFocus();
		settle();
	}

	private LinkVO storedAnswer() {
		return db().getLinksForPage("i", LEARNER1, BOOK_ID, false).get(0);
	}

	@Test
	public void anAnswerIsKeptAndLocksOnceSubmitted() {
		openWithBlank();
		answer("river");
		assertEquals("river", storedAnswer().getUserAnswer());
		assertFalse(storedAnswer().IsSubmitted());

		toolbar(reader, R.id.topbar_review);
		yes();
		settle();
		assertTrue(storedAnswer().IsSubmitted());
		assertFalse(blank().isEnabled());
		assertEquals("river", blank().getText().toString());
	}

	@Test
	public void clearingTakesTheAnswersOffThePage() {
		openWithBlank();
		answer("rivers");
		// the blank still has the focus, as after typing on a device
		assertTrue(blank().hasFocus());
		toolbar(reader, R.id.topbar_clear);
		yes();
		settle();
		assertEquals("", storedAnswer().getUserAnswer());
		assertEquals("", blank().getText().toString());
	}
}
