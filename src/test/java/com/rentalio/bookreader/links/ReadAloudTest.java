package com.rentalio.bookreader.links;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.media.MediaPlayer;

import com.rentalio.bookreader.KitabooEnterpriseReader;
import com.rentalio.bookreader.R;
import com.rentalio.bookreader.notifier.GlobalDataManager;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * An audio book ("Auto Read Aloud"): on opening, the reader offers to let the user read, to read
 * the page to them, or to read page after page; the narration clips are the page's audio-sync
 * links (pages 2 and 4 here; page 3 has none).
 */
public class ReadAloudTest extends LinkTestCase {

	private final List<MediaPlayer> players = new ArrayList<MediaPlayer>();
	private final byte[] pageTwo = content("page2.mp3");
	private final byte[] pageFour = content("page4.mp3");

	@Before
	public void audioBook() throws Exception {
		File ebook = book.file("assets/xml-bin/eBook.xml");
		Files.write(ebook.toPath(), new String(Files.readAllBytes(ebook.toPath()), "UTF-8")
				.replace("<BookType>Fixed Layout</BookType>", "<BookType>Auto Read Aloud</BookType>").getBytes("UTF-8"));
		media(book, "assets/audio/page2.mp3", pageTwo, true);
		media(book, "assets/audio/page4.mp3", pageFour, true);
		link(book, 60, 2, "AUDIO", "assets/audio/page2.mp3", "audioSync", 1);
		link(book, 61, 4, "AUDIO", "assets/audio/page4.mp3", "audioSync", 1);
		// "The" from 0 to 1 s, "river" from 1 to 2 s
		book.sql("INSERT INTO AudioWordSync (linkID, wordID, startTime, endTime) VALUES (60, 1, 0, 1), (60, 2, 1, 2)");
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
	}

	/** Auto play reads the page, turns to the next page with narration and reads it; the play button pauses and plays. */
	@Test
	public void autoPlayReadsPageAfterPageAndPlayPauses() throws Exception {
		KitabooEnterpriseReader reader = open(2);

		choose(2);
		playing(pageTwo);
		idle(Duration.ofSeconds(11));

		waitFor("page 4", () -> currentPageID() == 4);
		MediaPlayer second = playing(pageFour);
		playButton(reader);
		assertFalse("paused", second.isPlaying());
		playButton(reader);
		playing(pageFour);
	}

	/**
	 * Let me read plays nothing; read to me, chosen again from the toolbar, reads the page shown,
	 * marking each word as it is read, and stays on the page.
	 */
	@Test
	public void letMeReadIsSilentAndReadToMeReadsThePageShown() throws Exception {
		KitabooEnterpriseReader reader = open(2);

		choose(0);
		idle(Duration.ofSeconds(1));
		assertTrue("nothing plays", players.stream().noneMatch(MediaPlayer::isPlaying));

		shadowOf(reader).clickMenuItem(R.id.topbar_readaloud);
		choose(1);
		playing(pageTwo);
		idle(Duration.ofMillis(500));
		// "The", the first word of page 2, then "river" beside it
		assertEquals(2L, (long) GlobalDataManager.getInstance().getCurrAudioSyncRect().first);
		assertEquals(20f, GlobalDataManager.getInstance().getCurrAudioSyncRect().second.left, 0.01f);
		idle(Duration.ofSeconds(1));
		assertTrue(GlobalDataManager.getInstance().getCurrAudioSyncRect().second.left > 40f);
		idle(Duration.ofSeconds(10));
		assertEquals(2, currentPageID());
		assertTrue("the reading ends with the page", players.stream().noneMatch(MediaPlayer::isPlaying));
	}

	/** Picks an option of the read-aloud dialog on screen. */
	private static void choose(int option) {
		waitFor("the read-aloud dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(3, dialog.getListView().getAdapter().getCount());
		shadowOf(dialog).clickOnItem(option);
		idle(Duration.ofMillis(500));
	}

	/** The player that plays the clip, once it plays. */
	private MediaPlayer playing(byte[] clip) throws Exception {
		waitFor("a clip playing", () -> players.stream().anyMatch(MediaPlayer::isPlaying));
		MediaPlayer player = players.stream().filter(MediaPlayer::isPlaying).findFirst().get();
		assertArrayEquals(clip, Files.readAllBytes(new File(shadowOf(player).getSourceUri().getPath()).toPath()));
		return player;
	}

	/** The play/pause button of the toolbar. */
	private static void playButton(KitabooEnterpriseReader reader) {
		shadowOf(reader).getOptionsMenu().findItem(R.id.topbar_aloudplay).getActionView().performClick();
		idle(Duration.ofMillis(500));
	}
}
