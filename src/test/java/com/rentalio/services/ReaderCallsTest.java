/*
 * Checks the reader's server calls for book 1001 and class 501: class sharing settings, page
 * tracking in the teacher's analytics, pen marks going between learner and teacher, glossary
 * lookups, video links and SCORM progress. Users switch with logoutAllUsers and a new sign-in.
 * Learner data reaches the server through backgroundSync, and the teacher's marks come back into
 * learner 1's local database the same way, where teacherStrokes picks them out.
 */
package com.rentalio.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Point;

import com.rentalio.database.controller.DBController;
import com.rentalio.database.controller.DBManager;
import com.rentalio.database.datamodel.LinkVO;
import com.rentalio.database.datamodel.PentoolVO;
import com.rentalio.database.datamodel.ScormVO;
import com.rentalio.database.datamodel.UserPageVO;
import com.rentalio.kitaboo.constants.utils.Utils;
import com.rentalio.kitaboocloud.datamodel.AnalyticsDataVo;
import com.rentalio.kitaboocloud.datamodel.UserClassVO;
import com.rentalio.kitaboocloud.interfaces.IBook;
import com.rentalio.kitaboocloud.interfaces.IClass;
import com.rentalio.services.kitaboo.response.FetchAnalyticsServiceResponse;
import com.rentalio.services.kitaboo.response.FetchClientSecureUrlResponse;
import com.rentalio.services.kitaboo.response.FetchGlossaryResponse;
import com.rentalio.services.kitaboo.response.FetchStudentDataServiceResponse;
import com.rentalio.services.kitaboo.response.FetchVimeoUrlResponse;
import com.rentalio.services.kitaboo.response.FetchbookClassesServieResponse;
import com.rentalio.services.kitaboo.response.ScormActivityResponce;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.Test;

public class ReaderCallsTest extends ServerTestCase {

	/**
	 * Looked up on each use rather than kept in a field, so every call goes through DBController's
	 * current manager.
	 */
	private DBManager db() {
		return DBController.getInstance(app).getManager();
	}

	/**
	 * Takes x,y pairs in order, so (10, 20, 30, 40) makes two points, (10,20) and (30,40). An odd
	 * count throws ArrayIndexOutOfBoundsException on the missing y.
	 */
	private static PentoolVO stroke(String color, int... xy) {
		PentoolVO pen = new PentoolVO();
		pen.setMode("N");
		pen.setFolioID("chapter1");
		pen.setPageId("1");
		pen.setColor(color);
		pen.setThickness(3);
		for (int i = 0; i < xy.length; i += 2) {
			pen.addPointsToPointArray(new Point(xy[i], xy[i + 1]));
		}
		return pen;
	}

	/** The strokes a teacher put on learner 1's first page, as learner 1's DB has them. */
	private ArrayList<PentoolVO> teacherStrokes() {
		ArrayList<PentoolVO> strokes = new ArrayList<PentoolVO>();
		// Reads page 1 of chapter1 for user 1 and keeps only the strokes not created by the
		// signed-in user.
		for (PentoolVO pen : db().getMarkersOnPage(1, "chapter1", 1001)) {
			if (!pen.isCreatedbyME()) {
				strokes.add(pen);
			}
		}
		return strokes;
	}

	@Test
	public void classesOfTheBookCarryTheHighlightSharingTheUserSets() throws Exception {
		signIn("learner1@example.com", "learner1");
		final String token = userToken();
		// The listener hands back the general response type, so it is cast to read the class list.
		final ArrayList<IClass> classes = ((FetchbookClassesServieResponse) ok(l -> adapter.getClassesOfBook(1, 1001, token, l))).getClassesList();
		UserClassVO cls = (UserClassVO) classes.get(0);
		assertEquals("501", cls.getID());
		assertEquals("Class 5A", cls.getName());
		// the classmate and the teacher; the user is not listed
		assertEquals(2, cls.getStudentList().size());

		// User 2 is added to share with and user 3 to receive from, and the settings call below
		// saves these lists.
		cls.getShareUserList().add(2);
		cls.getRecieveUserList().add(3);
		// The book id goes to this call as text.
		ok(l -> adapter.highlightSettingOfUser(classes, token, "1001", l));

		UserClassVO again = (UserClassVO) ((FetchbookClassesServieResponse) ok(l -> adapter.getClassesOfBook(1, 1001, token, l))).getClassesList().get(0);
		// The fetched lists are compared as sets, so only membership matters, not order.
		assertEquals(Collections.singleton(2), again.getShareUserList());
		assertEquals(Collections.singleton(3), again.getRecieveUserList());
	}

	/** Page tracking goes with the learner's sync; the teacher's analytics of the class count it. */
	@Test
	public void trackedReadingShowsInTheTeachersAnalytics() throws Exception {
		signInWithShelf("learner1@example.com", "learner1");
		UserPageVO page = new UserPageVO();
		page.setPageID(1);
		page.setFolioID("chapter1");
		page.setTimeSpent("120");
		// Tracks 120 on page 1 of chapter1 for user 1 in class 501. The teacher's totalTime reads
		// back "2", a ratio of 60.
		db().addUpdatePageTrackingData(1, 501, page, app, 1001, Utils.getDateTime());
		backgroundSync(1001, 1);

		db().logoutAllUsers();
		signIn("teacher@example.com", "teacher1");
		final String token = userToken();
		AnalyticsDataVo cls = ((FetchAnalyticsServiceResponse) ok(l -> adapter.getAnalytics(1001, "501", token, l))).getListOfdata().get(0);
		assertEquals("Class 5A", cls.getName());
		// One tracked page gives one session and one page read.
		assertEquals("1", cls.gettotalSession());
		assertEquals("1", cls.getpagesRead());
		assertEquals("2", cls.gettotalTime());
		assertEquals(2, cls.getUserColl().size());
	}

	/**
	 * A learner submits pen work and syncs; the teacher reads it and marks it; the learner's sync
	 * brings the mark; the teacher removes it and the learner's next sync drops it.
	 */
	@Test
	public void teacherReviewsSubmittedPenWork() throws Exception {
		signInWithShelf("learner1@example.com", "learner1");
		db().addPenMarkers(stroke("#E53935", 10, 20, 30, 40), 1, 1001);
		// Page 1 is marked submitted before the sync, which is what lets the teacher's fetch below
		// list it.
		db().updateIsSubmitted(1, 1, 1001, Utils.getDateTime());
		backgroundSync(1001, 1);

		db().logoutAllUsers();
		// The teacher's first shelf book is the one handed to the annotation calls.
		final IBook book = signInWithShelf("teacher@example.com", "teacher1").get(0);
		final String teacher = userToken();
		FetchStudentDataServiceResponse work = ok(l -> adapter.getStudentAnnotation(book, 1, "", teacher, l));
		UserPageVO page = work.getUserpageList().get(0);
		assertEquals("chapter1", page.getFolioID());
		// The learner's two-point red stroke arrives unchanged in points and color.
		assertEquals(2, page.getPenColl().get(0).getPointarray().size());
		assertEquals("#E53935", page.getPenColl().get(0).getColor());

		// A green three-point mark, flagged as submitted so the learner's sync picks it up.
		final PentoolVO mark = stroke("#43A047", 5, 5, 50, 50, 90, 10);
		mark.setIsSubmitted(true);
		ok(l -> adapter.submitTeacherAnnotation(book, 1, teacher, new ArrayList<PentoolVO>(Collections.singleton(mark)), new ArrayList<LinkVO>(), l));

		db().logoutAllUsers();
		signIn("learner1@example.com", "learner1");
		backgroundSync(1001, 1);
		// The mark arrives as a stroke not created by the learner, which is how teacherStrokes
		// tells it apart.
		final ArrayList<PentoolVO> marks = teacherStrokes();
		assertEquals(1, marks.size());
		assertEquals("#43A047", marks.get(0).getColor());
		assertEquals(3, marks.get(0).getPointarray().size());

		db().logoutAllUsers();
		signIn("teacher@example.com", "teacher1");
		final String again = userToken();
		// The mark handed to the removal call carries mode "D", and after the next learner sync
		// teacherStrokes must come back empty.
		marks.get(0).setMode("D");
		ok(l -> adapter.removeUserCollaborationData(again, 1001, marks, new ArrayList<LinkVO>(), l));

		db().logoutAllUsers();
		signIn("learner1@example.com", "learner1");
		backgroundSync(1001, 1);
		assertTrue(teacherStrokes().isEmpty());
	}

	/** Marks the teacher puts on two pages reach the learner each on its own page. */
	@Test
	public void teacherMarksOnTwoPagesKeepTheirPages() throws Exception {
		final IBook book = signInWithShelf("teacher@example.com", "teacher1").get(0);
		final String teacher = userToken();
		final PentoolVO second = stroke("#43A047", 5, 5, 50, 50);
		// The second mark moves to page 2 of chapter2, while the first keeps stroke's page 1 of
		// chapter1.
		second.setFolioID("chapter2");
		second.setPageId("2");
		final ArrayList<PentoolVO> marks = new ArrayList<PentoolVO>(Arrays.asList(stroke("#43A047", 5, 5, 50, 50), second));
		ok(l -> adapter.submitTeacherAnnotation(book, 1, teacher, marks, new ArrayList<LinkVO>(), l));

		db().logoutAllUsers();
		signInWithShelf("learner1@example.com", "learner1");
		backgroundSync(1001, 1);
		assertEquals("1", teacherStrokes().get(0).getPageId());
		// Each mark is looked up under its own folio, so a mix-up of pages would fail one of the
		// two reads.
		assertEquals("2", db().getMarkersOnPage(1, "chapter2", 1001).get(0).getPageId());
	}

	@Test
	public void glossaryHasTheWord() throws Exception {
		final String clientAuth = signIn("learner1@example.com", "learner1").getClientAuth();
		// The glossary call takes the client auth from the sign-in, not the user token.
		FetchGlossaryResponse entry = ok(l -> adapter.fetchGlossaryResponse("linuga-portuguesa", "farol", clientAuth, l));
		assertTrue(entry.getHtmlData(), entry.getHtmlData().contains("Torre com uma luz forte"));
	}

	/**
	 * The sample data has no videos, so one is added. getSecureUrl is checked for its URL only: the
	 * type its reply reports is the Kaltura slip left to the reader.
	 */
	@Test
	public void vimeoAndKalturaLinksGetAPlayableUrl() throws Exception {
		File media = new File(folder.getRoot(), "media");
		media.mkdirs();
		// A four-byte file is enough, because only the link to it is checked.
		Files.write(new File(media, "clip.mp4").toPath(), new byte[] { 0, 0, 0, 24 });
		// Restarts the server with video 4711 added, pointing at clip.mp4 with a duration of 12.
		restartServer(db -> db.put("videos", new JSONObject().put("4711", new JSONObject().put("file", "clip.mp4").put("duration", 12))));
		final String token = signIn("learner1@example.com", "learner1").getToken();

		final ArrayList<NameValuePair> vimeoParams = new ArrayList<NameValuePair>();
		// The Vimeo id goes in with a leading slash.
		vimeoParams.add(new BasicNameValuePair("vimeoID", "/4711"));
		vimeoParams.add(new BasicNameValuePair("duration", "5"));
		FetchVimeoUrlResponse vimeo = ok(l -> adapter.getVimeoUrl(token, vimeoParams, l));
		assertTrue(vimeo.getURL(), vimeo.getURL().startsWith(server.getBaseUrl()) && vimeo.getURL().endsWith("/clip.mp4"));
		// The reply's duration is the 5 sent in the request, not the 12 stored with the video.
		assertEquals(5, vimeo.getDuration());

		final ArrayList<NameValuePair> kalturaParams = new ArrayList<NameValuePair>();
		kalturaParams.add(new BasicNameValuePair("entryID", "4711"));
		kalturaParams.add(new BasicNameValuePair("type", "1"));
		kalturaParams.add(new BasicNameValuePair("duration", "0"));
		FetchClientSecureUrlResponse kaltura = ok(l -> adapter.getSecureUrl(token, kalturaParams, l));
		// The Kaltura entry 4711 resolves to the same file link as the Vimeo request.
		assertEquals(vimeo.getURL(), kaltura.getURL());
	}

	/** ScormActivity saves on close, a quiz answer with quotes as typed; the fetch call (no caller yet) reads it back. */
	@Test
	public void scormProgressIsSaved() throws Exception {
		final String token = signIn("learner1@example.com", "learner1").getToken();
		final ScormVO scorm = new ScormVO(app);
		scorm.setmSCO_ID(7);
		// The suspend data holds double quotes, which must survive the save and fetch unchanged.
		scorm.setmCMICORE(new JSONObject().put("lesson_status", "completed").put("suspend_data", "answer=\"Lisboa\""));
		scorm.setmCLASS_ID("501");
		scorm.setmBOOK_ID(1001);
		scorm.setmDEVICE_ID(Utils.getDeviceId(app));
		scorm.setmDEVICE_TYPE("Android");
		// Saves this SCO's progress for book 1001 and class 501.
		ok(l -> adapter.getuserScormList(token, scorm, l));

		// Reads back by book and class, and the first entry must be SCO 7 with its CMI core
		// intact.
		ScormVO saved = ((ScormActivityResponce) ok(l -> adapter.getUserScormFetchList(token, 1001, "501", l))).get_listOfData().get(0);
		assertEquals(7, saved.getmSCO_ID());
		assertEquals("completed", saved.getmCMICORE().getString("lesson_status"));
		assertEquals("answer=\"Lisboa\"", saved.getmCMICORE().getString("suspend_data"));
	}
}
