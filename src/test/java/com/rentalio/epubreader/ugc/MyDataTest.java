/*
 * Writes highlights and notes straight into the reader database, opens the reader with class data,
 * and works the My Data list through its notes, highlights and important filters and its shared
 * tab. On the phone My Data is a separate activity and on the tablet it is a fragment inside the
 * reader. Rows are matched by their visible text, with waits because the lists fill later.
 * Choosing an item leads the reader to that item's chapter, loading it when it is not open, and
 * the page is then called with the start and end word ids joined by an underscore.
 */
package com.rentalio.epubreader.ugc;

import static com.rentalio.epubreader.EpubFixture.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.rentalio.TestSupport;
import com.rentalio.epubreader.PlayerActivity;
import com.rentalio.epubreader.R;
import com.rentalio.epubreader.customview.UGCMobileItemCommentsScreen;
import com.rentalio.epubreader.database.DatabaseManager;
import com.rentalio.epubreader.datamodel.HighlightVO;
import com.rentalio.epubreader.datamodel.UserVO;
import com.rentalio.epubreader.uigenerator.GenericActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.Callable;

/**
 * My Data: the user's notes and highlights and the notes shared with the user, with the notes /
 * highlights / important filters and the "shared with me" tab, and the reader going to an item.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ScriptLog.class, Ugc.RealTabHost.class, Ugc.RealTabSpec.class})
public class MyDataTest {

	// Creator id for items from someone other than the signed-in user; in the tests such a note
	// appears only under the shared tab.
	private static final long CLASSMATE = 77;

	private Context app;
	private PlayerActivity player;

	@Before
	public void setUp() throws Exception {
		TestSupport.resetSingletons();
		ScriptLog.SCRIPTS.clear();
		app = RuntimeEnvironment.getApplication();
		offline(app);
		writeBook(true);
		Ugc.signedIn(USER_ID);
	}

	/** A highlight (note when noteText is not empty) as the reader or the sync stores it. */
	private void stored(int chapter, int start, String text, String noteText, boolean important, long creator, String action) {
		HighlightVO vo = new HighlightVO();
		vo.setChapterId(chapter);
		// Names follow the zero-based chapter index, so chapter 2 becomes ch3.xhtml, and the folio
		// id is the index as text.
		vo.setChapterName("ch" + (chapter + 1) + ".xhtml");
		vo.setFolioID("" + chapter);
		vo.setStartWordId(start);
		// Each item spans one word pair, so a start of 6 gives 6 and 7, which later reaches the
		// page as the anchor 6_7.
		vo.setEndWordId(start + 1);
		vo.setHighlightedText(text);
		vo.setNoteData(noteText);
		vo.setImportant(important);
		vo.setMode("N");
		vo.setDateTime("2024-03-04 10:00:00");
		vo.setActionTakenStatus(action);
		vo.setCommentVos(new ArrayList<>());
		UserVO by = new UserVO();
		by.setUserID(creator);
		by.setFirstName(creator == USER_ID ? "Ann" : "Leo");
		by.setLastName(creator == USER_ID ? "Reader" : "Lund");
		vo.setCreatedByUserVO(by);
		// Every item is stored under the signed-in user; only the creator set above tells own
		// items apart from shared ones in these tests.
		DatabaseManager.getInstance(app).insertHighlight(vo, BOOK_ID, USER_ID);
	}

	private static String text(View view) {
		// Flattens a row into the text of its visible parts, each followed by a bar, so contains()
		// can match one row; hidden children are skipped so that text not on screen cannot match.
		if (view instanceof TextView) {
			return ((TextView) view).getText().toString();
		}
		StringBuilder out = new StringBuilder();
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				if (((ViewGroup) view).getChildAt(i).getVisibility() == View.VISIBLE) {
					out.append(text(((ViewGroup) view).getChildAt(i))).append("|");
				}
			}
		}
		return out.toString();
	}

	/** Waits until the list shows rows with these texts, in order. */
	private static void shows(final ListView list, final String... texts) throws Exception {
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The count has to match exactly, so an extra row keeps the wait going even when
				// every wanted text is present.
				if (list.getAdapter() == null || list.getAdapter().getCount() != texts.length) {
					return false;
				}
				for (int i = 0; i < texts.length; i++) {
					if (!text(list.getAdapter().getView(i, null, list)).contains(texts[i])) {
						return false;
					}
				}
				return true;
			}
		});
	}

	private void click(View screen, int id) {
		screen.findViewById(id).performClick();
		// Idles so that the list refill triggered by the filter button can run.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void phoneMyDataFiltersTheItemsAndGoesToOne() throws Exception {
		// Chapter 1 holds two plain highlights, one of them important; chapter 2 has an important
		// note by this user; chapter 3 has a note by the classmate.
		stored(0, 1, "first chapter", "", false, USER_ID, "Y");
		stored(0, 4, "tells of", "", true, USER_ID, "Y");
		stored(1, 0, "Mountains rise", "Climb them", true, USER_ID, "Y");
		stored(2, 0, "Deserts are", "Hot and dry", false, CLASSMATE, "Y");
		app.getSharedPreferences("myPrefs", Context.MODE_PRIVATE).edit().putString("player_type", "MOBILE").commit();
		player = Ugc.open(Ugc.withClass(startIntent(app)));
		String seen = loadedUrl(player);

		player.findViewById(R.id.btnMyData).performClick();
		Intent next = shadowOf(player).getNextStartedActivity();
		assertEquals("mydata", next.getStringExtra("type"));
		GenericActivity screen = Robolectric.buildActivity(GenericActivity.class, next).setup().get();
		View myData = screen.findViewById(R.id.ugcMainLayoutID);
		ListView list = (ListView) myData.findViewById(R.id.lstNoteshareAcceptReject);

		// The list starts on this user's notes, so only Climb them appears; the classmate's note
		// waits on the shared tab.
		shows(list, "Climb them");
		click(myData, R.id.btnHighlight);
		shows(list, "first chapter", "tells of");
		// Important limits the highlights to the one marked important; a second click removes the
		// filter before switching back to notes.
		click(myData, R.id.important);
		shows(list, "tells of");
		click(myData, R.id.important);
		click(myData, R.id.btnNote);
		((TabHost) myData.findViewById(R.id.ugctab)).setCurrentTab(1);
		// Tab 1 holds the note shared by the classmate.
		shows(list, "Hot and dry");

		// the shared note is in the third chapter: the reader opens it there
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		// Choosing the item closes the My Data screen, and the reader loads the note's chapter,
		// the third.
		assertTrue(screen.isFinishing());
		assertEquals("kitaboo_ch3.xhtml", nextLoad(player, seen).replaceAll(".*/", ""));
		ScriptLog.SCRIPTS.clear();
		pageLoads(player);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// A start of 0 gives the anchor 0_1.
		assertTrue(ran("loadToMyDataAncher(\"0_1\")"));
	}

	@Test
	public void tabletMyDataFiltersTheItemsAndGoesToOneInTheOpenChapter() throws Exception {
		stored(0, 1, "first chapter", "", false, USER_ID, "Y");
		stored(0, 4, "tells of", "", true, USER_ID, "Y");
		stored(0, 6, "rivers.", "Which ones?", false, USER_ID, "Y");
		stored(1, 0, "Mountains rise", "Climb them", true, CLASSMATE, "Y");
		app.getSharedPreferences("myPrefs", Context.MODE_PRIVATE).edit().putString("player_type", "TAB_ENTERPRISE").commit();
		player = Ugc.open(Ugc.withClass(startIntent(app)));

		player.findViewById(R.id.btnMyData).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// On the tablet My Data is a fragment tagged mydata inside the reader, with no new
		// activity.
		View myData = player.getSupportFragmentManager().findFragmentByTag("mydata").getView();
		ListView list = (ListView) myData.findViewById(R.id.lstNoteshareAcceptReject);
		// Which ones? is this user's only note here, because Climb them was created by the
		// classmate.
		shows(list, "Which ones?");
		click(myData, R.id.btnHighlight);
		click(myData, R.id.important);
		shows(list, "tells of");
		click(myData, R.id.important);
		click(myData, R.id.btnNote);
		((TabHost) myData.findViewById(R.id.ugctab)).setCurrentTab(1);
		shows(list, "Climb them");
		((TabHost) myData.findViewById(R.id.ugctab)).setCurrentTab(0);
		// Switching back to tab 0 has to show the user's own note again.
		shows(list, "Which ones?");

		// the note is in the open chapter: the dialog closes and the page shows the note's words
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		// The note is in the open chapter, so nothing new loads; the fragment closes and the page
		// marks words 6 to 7.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertTrue(player.getSupportFragmentManager().findFragmentByTag("mydata") == null);
		assertTrue(ran("loadToMyDataAncher(\"6_7\")"));
	}

	@Test
	public void phoneCommentsOfTheSecondNoteInAChapterShowThatNote() throws Exception {
		stored(0, 1, "first chapter", "Why first?", false, USER_ID, "Y");
		stored(0, 4, "tells of", "Tells what?", false, USER_ID, "Y");
		app.getSharedPreferences("myPrefs", Context.MODE_PRIVATE).edit().putString("player_type", "MOBILE").commit();
		player = Ugc.open(Ugc.withClass(startIntent(app)));
		player.findViewById(R.id.btnMyData).performClick();
		GenericActivity screen = Robolectric.buildActivity(GenericActivity.class, shadowOf(player).getNextStartedActivity()).setup().get();
		ListView list = (ListView) screen.findViewById(R.id.lstNoteshareAcceptReject);
		shows(list, "Why first?", "Tells what?");

		// Both notes are in chapter 0, so the comments link of the second row has to open the
		// second note, not the first one in its chapter.
		list.getAdapter().getView(1, null, list).findViewById(R.id.tvComments).performClick();
		Intent next = shadowOf(screen).getNextStartedActivity();
		UGCMobileItemCommentsScreen comments = Robolectric.buildActivity(UGCMobileItemCommentsScreen.class, next).setup().get();
		assertEquals("Tells what?", ((TextView) comments.findViewById(R.id.txthighlightdata)).getText().toString());
	}
}
