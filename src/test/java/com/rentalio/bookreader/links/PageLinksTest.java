/*
 * Each test adds link rows on page 2 of the book fixture, opens the reader there and acts on a
 * link view as a user would. It then checks the popup, the started activity, the current page or
 * the stored answers. Popups are read from the application shadow's latest popup window.
 */
package com.rentalio.bookreader.links;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.rentalio.bookreader.KitabooEnterpriseReader;
import com.rentalio.bookreader.R;
import com.rentalio.bookreader.views.link.GlossaryView;
import com.rentalio.bookreader.views.link.LinkDropDownViewer;
import com.rentalio.bookreader.views.link.LinkEditFIBView;
import com.rentalio.bookreader.views.link.LinkView;
import com.rentalio.database.controller.DBController;
import com.rentalio.database.datamodel.LinkVO;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * Links that act in the reader itself: several links in one place, glossary words, jumps to a
 * page, and activities answered on the page.
 */
public class PageLinksTest extends LinkTestCase {

	/** A multiple link lists the links it holds by name; the chosen one opens. */
	@Test
	public void multipleLinkListsItsLinksAndOpensTheChosenOne() {
		// Link 40 has no target of its own; 41 and 42 name it as their parentLinkID and so become
		// its entries.
		link(book, 40, 2, "MULTIPLE_LINK", "", "tooltip", "More");
		link(book, 41, 2, "WEB_ADDRESSES", "https://example.org/rivers", "parentLinkID", 40, "tooltip", "Rivers online");
		link(book, 42, 2, "TOC", "3", "parentLinkID", 40, "tooltip", "Hills chapter");
		KitabooEnterpriseReader reader = open(2);

		linkView(reader, LinkView.class, 40).performClick();

		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		ListView list = (ListView) popup.getContentView().findViewById(R.id.multi_link_listview);
		// Only the two children are listed, 41 first and 42 second, each shown by its tooltip.
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("Rivers online", text(list.getAdapter().getView(0, null, list), R.id.resource_text));
		assertEquals("Hills chapter", text(list.getAdapter().getView(1, null, list), R.id.resource_text));
		// Clicking entry 0 opens link 41, a web address, which starts an activity whose data is
		// that URL.
		shadowOf(list).performItemClick(0);
		Intent browser = shadowOf(reader).getNextStartedActivity();
		assertEquals("https://example.org/rivers", browser.getDataString());
	}

	/** A glossary word shows its meaning; the popup's web icon opens the word's page. */
	@Test
	public void glossaryLinkShowsTheWordAndOpensItsPage() {
		// The word, keyword, description and URL all come from extra columns of the link row.
		link(book, 43, 2, "GLOSSARY", "", "glossaryWord", "river", "glossaryKeyword", "noun",
				"glossaryDescription", "A large stream of water.", "glossaryUrlPath", "https://example.org/glossary/river");
		KitabooEnterpriseReader reader = open(2);

		linkView(reader, GlossaryView.class, 43).performClick();

		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		assertEquals("river", text(popup.getContentView(), R.id.glossary_word));
		assertEquals("A large stream of water.", text(popup.getContentView(), R.id.glossary_desc));
		// The web icon starts an activity whose data is the glossary URL.
		popup.getContentView().findViewById(R.id.glossary_urlPath).performClick();
		assertEquals("https://example.org/glossary/river", shadowOf(reader).getNextStartedActivity().getDataString());
	}

	/** A TOC link holds the label of the page it goes to. */
	@Test
	public void tocLinkGoesToItsPage() {
		// The target "3" is a page label, and the fixture gives label 3 to page ID 4, so the jump
		// lands on page 4.
		link(book, 44, 2, "TOC", "3");
		KitabooEnterpriseReader reader = open(2);

		linkView(reader, LinkView.class, 44).performClick();

		// The jump is waited for rather than checked at once.
		waitFor("page 4 (label 3)", () -> currentPageID() == 4);
	}

	/** Answers typed in a blank or chosen in a drop-down are kept for the user, and are there when the page comes back. */
	@Test
	public void activityAnswersAreKeptForTheUser() {
		// Link 45 is a fill-in blank whose correct answer is sea; link 46 is a drop-down whose
		// options come from the properties XML.
		link(book, 45, 2, "ACTIVITY_INJECTION", "", "correctAnswer", "sea");
		link(book, 46, 2, "ACTIVITY_INJECTION", "", "activityType", "dropdown",
				"properties", "<activity><option>lake</option><option>sea</option></activity>");
		KitabooEnterpriseReader reader = open(2);

		EditText blank = (EditText) findAll(linkView(reader, LinkEditFIBView.class, 45), EditText.class).get(0);
		// Focus is taken before typing and dropped after it, and the stored answer is checked only
		// after the field has lost focus.
		blank.requestFocus();
		blank.setText("the sea");
		blank.clearFocus();
		Spinner choice = (Spinner) findAll(linkView(reader, LinkDropDownViewer.class, 46), Spinner.class).get(0);
		// Position 2 holds sea, one past lake, as the later check 46=sea confirms.
		choice.setSelection(2);
		idle(Duration.ofMillis(100));

		StringBuilder kept = new StringBuilder();
		// Reads the page's links straight from the database for this user and book; key "1" yields
		// fixture link 1 and links 45 and 46.
		for (LinkVO link : DBController.getInstance(app).getManager().getLinksForPage("1", user.getUserID(), BOOK_ID, false)) {
			kept.append(link.getLinkID()).append('=').append(link.getUserAnswer()).append(' ');
		}
		// Link 1 has no answer and shows as empty; the blank keeps the whole typed text, not only
		// the correct word.
		assertEquals("1= 45=the sea 46=sea ", kept.toString());
		// Leaving the page and coming back means the values below are read after page 2 is shown
		// again.
		goToPage(4);
		goToPage(2);
		EditText blankAgain = (EditText) findAll(linkView(reader, LinkEditFIBView.class, 45), EditText.class).get(0);
		assertEquals("the sea", blankAgain.getText().toString());
		Spinner choiceAgain = (Spinner) findAll(linkView(reader, LinkDropDownViewer.class, 46), Spinner.class).get(0);
		assertEquals("sea", choiceAgain.getSelectedItem());
	}

	/**
	 * Text of the TextView with the given ID under root.
	 */
	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}
}
