/*
 * Robolectric test that the reader starts KitabooHelpScreenActivity for a result the first time a
 * user opens the book, but not the second time. The test builds that activity from the started
 * intent and checks that two of its help strings are shown. It then taps the overlay to close it
 * and opens the book again.
 */
package com.rentalio.bookreader.links;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rentalio.bookreader.KitabooEnterpriseReader;
import com.rentalio.bookreader.KitabooHelpScreenActivity;
import com.rentalio.bookreader.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

/** The help overlay explains the reader's icons the first time a user opens a book, and not again. */
public class HelpOverlayTest extends LinkTestCase {

	@Test
	public void helpOverlayExplainsTheIconsTheFirstTimeOnly() {
		KitabooEnterpriseReader reader = open(2);
		// open() already waits for the page, and this waits further until the reader has started
		// the overlay activity.
		waitFor("the help overlay", () -> shadowOf(reader).peekNextStartedActivityForResult() != null);
		ShadowActivity.IntentForResult started = shadowOf(reader).getNextStartedActivityForResult();
		assertEquals(KitabooHelpScreenActivity.class.getName(), started.intent.getComponent().getClassName());
		// The overlay is started for a result with request code 7.
		assertEquals(7, started.requestCode);

		// The overlay activity is built from the captured intent, since Robolectric does not start
		// it by itself.
		KitabooHelpScreenActivity help = Robolectric.buildActivity(KitabooHelpScreenActivity.class, started.intent).setup().get();
		idle(Duration.ofMillis(100));
		List<String> lines = new ArrayList<String>();
		for (View text : findAll(help.getWindow().getDecorView(), TextView.class)) {
			lines.add(((TextView) text).getText().toString());
		}
		// The collected lines are the assertion message, so a failure shows every text on the
		// overlay.
		assertTrue(lines.toString(), lines.contains(help.getString(R.string.help_table_content_text)));
		assertTrue(lines.toString(), lines.contains(help.getString(R.string.help_addbookmark_txt)));
		// a tap anywhere closes it
		((ViewGroup) help.findViewById(android.R.id.content)).getChildAt(0).performClick();
		assertTrue(help.isFinishing());

		// The second opening idles two seconds and then checks that nothing was started for a
		// result.
		KitabooEnterpriseReader again = open(2);
		idle(Duration.ofSeconds(2));
		assertNull("not again", shadowOf(again).peekNextStartedActivityForResult());
	}
}
