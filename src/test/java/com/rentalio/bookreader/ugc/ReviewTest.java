/*
 * Runs a learner's work through a teacher's review and back. The learner answers the fill-in blank
 * that putBookOnShelf adds to page 1, draws a pen stroke, submits and syncs. The teacher then
 * signs in, picks the first learner in the review panel and sees that work, then submits marks of
 * her own. The learner signs in again, syncs, and checks which marks arrived. reader and review
 * are replaced as each user opens the book, so the helpers must be called in this order.
 */
package com.rentalio.bookreader.ugc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.rentalio.bookreader.KitabooEnterpriseReader;
import com.rentalio.bookreader.R;
import com.rentalio.bookreader.notifier.GlobalDataManager;
import com.rentalio.bookreader.views.link.LinkEditFIBView;
import com.rentalio.bookreader.views.teacherassesment.TeacherAssessmentFragment;
import com.rentalio.database.datamodel.PentoolVO;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;

/** The teacher's review of a learner's submitted answers and marks. */
public class ReviewTest extends UgcTestCase {

	private KitabooEnterpriseReader reader;
	private TeacherAssessmentFragment review;

	@Override
	public void putBookOnShelf() throws Exception {
		super.putBookOnShelf();
		// The blank is inserted after super has set up the shelf, so every test's book has it on
		// page 1 with "river" as its correct answer.
		book.sql("INSERT INTO Link (linkID, pageID, type, x, y, width, height, activityType, correctAnswer, inResources)"
				+ " VALUES (10, 1, 'ACTIVITY_INJECTION', 20, 200, 120, 30, 'fib', 'river', 0)");
	}

	private EditText blank() {
		return (EditText) findAll(findAll(page(reader), LinkEditFIBView.class).get(0), EditText.class).get(0);
	}

	/** Lena answers the blank, marks the page with the pen, submits and closes the book. */
	private void learnerSubmits() {
		reader = open();
		// Focus, text, then loss of focus: leaving the blank is what keeps the typed answer.
		blank().requestFocus();
		blank().setText("rivers");
		blank().clearFocus();
		settle();
		toolbar(reader, R.id.topbar_pen_tool);
		stroke(reader, 100, 800, 400, 860);
		reader.getActionBar().getCustomView().findViewById(R.id.btnPentoolDone).performClick();
		settle();
		toolbar(reader, R.id.topbar_review);
		yes();
		settle();
		close(reader);
		// Runs the sync the reader requested, so the server holds the submission before the
		// teacher signs in.
		runRequestedSync();
	}

	/** The teacher opens the book and the review panel and picks Lena. */
	private void teacherPicksLena() throws Exception {
		user = signInAs("teacher@example.com", "teacher1");
		reader = open();
		classesLoaded();
		toolbar(reader, R.id.topbar_review);
		review = (TeacherAssessmentFragment) findAll(reader.getWindow().getDecorView(), TeacherAssessmentFragment.class).get(0);
		ListView learners = (ListView) review.findViewById(R.id.lstuserList);
		// Two learners are listed; index 0 is the one who submitted.
		assertEquals(2, learners.getAdapter().getCount());
		learners.performItemClick(learners.getAdapter().getView(0, null, learners), 0, 0);
		// The learner's pages are ready once the assessment pen mark for page "i" is set.
		until("Lena's pages", () -> GlobalDataManager.getInstance().getAssessmentPenMark("i") != null);
		settle();
	}

	@Test
	public void theTeacherSeesTheLearnersWorkAndHerMarksReachTheLearner() throws Exception {
		learnerSubmits();
		teacherPicksLena();
		assertTrue(GlobalDataManager.getInstance().isReviewMode());
		// The blank shows the learner's answer, "rivers", not the correct "river".
		assertEquals("rivers", blank().getText().toString());
		assertEquals(1, GlobalDataManager.getInstance().getAssessmentPenMark("i").getPenColl().size());

		// a red mark beside the answer, then submit
		stroke(reader, 300, 180, 500, 240);
		review.findViewById(R.id.btnassessmetsubmit).performClick();
		settle();
		assertFalse(GlobalDataManager.getInstance().isReviewMode());
		close(reader);

		signInAs("learner1@example.com", "learner1");
		backgroundSync(BOOK_ID, LEARNER1);
		List<PentoolVO> marks = db().getMarkersOnPage(LEARNER1, "i", BOOK_ID);
		assertEquals(2, marks.size());
		// The order of the two marks is not relied on: the teacher's is the one not created by the
		// signed-in learner, and its colour is compared in upper case.
		PentoolVO teachers = marks.get(0).isCreatedbyME() ? marks.get(1) : marks.get(0);
		assertFalse(teachers.isCreatedbyME());
		assertEquals("FF0000", teachers.getColor().toUpperCase());
	}

	@Test
	public void aMarkTheTeacherDeletesNeverReachesTheLearner() throws Exception {
		learnerSubmits();
		teacherPicksLena();
		stroke(reader, 300, 180, 500, 240);
		review.findViewById(R.id.btnassessmeteraser).performClick();
		// (400, 210) is the midpoint of the stroke from (300, 180) to (500, 240), so the eraser
		// tap selects that one path.
		tap(page(reader), 400, 210);
		assertEquals(1, GlobalDataManager.getInstance().getSelectedPenPathVos().size());
		review.findViewById(R.id.btnassessmetdelete).performClick();
		yes();
		review.findViewById(R.id.btnassessmetsubmit).performClick();
		settle();
		close(reader);

		signInAs("learner1@example.com", "learner1");
		backgroundSync(BOOK_ID, LEARNER1);
		List<PentoolVO> marks = db().getMarkersOnPage(LEARNER1, "i", BOOK_ID);
		// After sync only the learner's own mark remains.
		assertEquals(1, marks.size());
		assertTrue(marks.get(0).isCreatedbyME());
	}
}
