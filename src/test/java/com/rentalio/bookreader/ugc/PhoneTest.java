/*
 * Runs the mobile player in a phone-sized configuration, with the player type written to the
 * "myPrefs" preferences before the activity is built. A note is placed with the sticky note tool
 * and shared with a classmate from the mobile note dialog. It is then found again on the My Data
 * screen, which the phone starts as a separate activity that the test builds itself.
 */
package com.rentalio.bookreader.ugc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.AbsListView;

import com.rentalio.bookreader.GenericBackEnabledActivity;
import com.rentalio.bookreader.KitabooMobilePlayer;
import com.rentalio.bookreader.R;
import com.rentalio.database.datamodel.HighlightVO;
import com.rentalio.kitaboo.constants.Constants;
import com.rentalio.kitaboo.constants.enums.KitabooPlayerType;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSettings;

/** The phone reader's note sharing and My Data screen. */
@Config(qualifiers = "w360dp-h640dp-port-xhdpi")
public class PhoneTest extends UgcTestCase {

	private KitabooMobilePlayer reader;

	private void openPhoneReader() {
		// The type is committed before buildActivity, so it is stored by the time the player
		// launches.
		app.getSharedPreferences("myPrefs", Context.MODE_PRIVATE).edit()
				.putString(Constants.PLAYER_TYPE, KitabooPlayerType.MOBILE.toString()).commit();
		// The launch intent is redirected to the mobile player; two seconds of idle time and a
		// wait for the first page to report loaded come before any tool is used.
		reader = Robolectric.buildActivity(KitabooMobilePlayer.class, launchIntent().setClass(app, KitabooMobilePlayer.class)).setup().get();
		idle(Duration.ofSeconds(2));
		until("the page", () -> currentPages(reader).size() > 0 && currentPages(reader).get(0).isPageLoaded());
		settle();
		classesLoaded();
	}

	@Test
	public void aNoteMadeOnThePhoneIsSharedAndListedInMyData() {
		openPhoneReader();
		ShadowSettings.setCanDrawOverlays(true);
		toolbar(reader, R.id.topbar_stickynote);
		tap(page(reader), 200, 300);
		Dialog note = latestDialog();
		type(note, R.id.edtUserNote, "Look here");
		click(note, R.id.mobile_note_btnShare);
		assertTrue(shareList(note).contains("Leo Lund"));
		shareWith(note, "Leo Lund");
		// The only stored item is the note, with its text and a share collection of LEARNER2
		// alone.
		HighlightVO saved = stored(LEARNER1).get(0);
		assertEquals("Look here", saved.getNoteData());
		assertEquals("[" + LEARNER2 + "]", saved.getUserShareColl().toString());

		toolbar(reader, R.id.topbar_ugc_data);
		// The started intent's type extra must be "mydata"; the test then builds that activity
		// from the intent.
		Intent intent = shadowOf(reader).getNextStartedActivity();
		assertEquals("mydata", intent.getStringExtra("type"));
		GenericBackEnabledActivity screen = Robolectric.buildActivity(GenericBackEnabledActivity.class, intent).setup().get();
		settle();
		// The list is found by id among all list views in the new screen's window.
		AbsListView list = (AbsListView) findAll(screen.getWindow().getDecorView(), AbsListView.class).stream()
				.filter(v -> v.getId() == R.id.lstNoteshareAcceptReject).findFirst().get();
		// Waits until the adapter exists and holds exactly one item, the note.
		until("my notes", () -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		assertEquals("Look here", ((HighlightVO) list.getAdapter().getItem(0)).getNoteData());
	}
}
