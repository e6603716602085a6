/*
 * Stores a clip, a film and a picture in the book fixture with the flag false, links the film and
 * picture on page 2 and opens each link in turn. For the clip and the film it checks that the
 * players get the stored files' own paths. For the picture it checks that the dialog's drawable
 * has the stored width of 120 pixels.
 */
package com.rentalio.bookreader.links;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.ImageView;
import android.widget.VideoView;

import com.rentalio.bookreader.KitabooEnterpriseReader;
import com.rentalio.bookreader.R;
import com.rentalio.bookreader.views.link.LinkVideoPlayer;
import com.rentalio.bookreader.views.link.LinkView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/** A book whose web.xml names no encryption keeps its media as they are, and the reader plays and shows them so. */
public class PlainBookMediaTest extends LinkTestCase {

	@Test
	public void mediaOfABookWithoutEncryptionOpenAsStored() throws Exception {
		// The list is local because this class sets the static create listener inside the test
		// itself.
		List<MediaPlayer> players = new ArrayList<MediaPlayer>();
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		File clip = media(book, "assets/audio/river.mp3", content("river.mp3"), false);
		File film = media(book, "assets/video/hills.mp4", content("hills.mp4"), false);
		media(book, "assets/images/hill.png", png(120, 80), false);
		link(book, 10, 2, "VIDEO", "assets/video/hills.mp4");
		link(book, 12, 2, "IMAGE", "assets/images/hill.png");
		KitabooEnterpriseReader reader = open(2);

		// Link 1 is the fixture's audio link; no link row is added for it here.
		linkView(reader, LinkView.class, 1).performClick();
		assertTrue(players.get(players.size() - 1).isPlaying());
		assertEquals(clip.getPath(), shadowOf(players.get(players.size() - 1)).getSourceUri().getPath());

		linkView(reader, LinkView.class, 10).performClick();
		LinkVideoPlayer player = Robolectric.buildActivity(LinkVideoPlayer.class, shadowOf(reader).getNextStartedActivity()).setup().get();
		assertEquals(film.getPath(), shadowOf((VideoView) player.findViewById(R.id.linkVideoView)).getVideoPath());

		linkView(reader, LinkView.class, 12).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		Drawable shown = null;
		// The loop keeps the drawable of the last image view found, so when there are several the
		// last one counts.
		for (View image : findAll(dialog.findViewById(R.id.imagelayout), ImageView.class)) {
			shown = ((ImageView) image).getDrawable();
		}
		assertEquals(120, shown.getIntrinsicWidth());
	}
}
