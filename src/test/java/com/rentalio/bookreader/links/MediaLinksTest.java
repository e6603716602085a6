/*
 * Drives each kind of media link on page 2 of the book fixture, which is encrypted before every
 * test, and checks through Robolectric shadows what the reader plays or shows. Each test stores
 * media bytes with media(...), may add a link row with link(...), opens the reader, clicks the
 * link view with that link ID, and then inspects the newest MediaPlayer, popup, dialog or started
 * activity. Players are collected in creation order in the shared players list, so the last entry
 * is the one the latest click made. The two helpers at the end read back the full-screen player's
 * video view and the first bitmap shown under a view.
 */
package com.rentalio.bookreader.links;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.VideoView;

import com.rentalio.bookreader.KitabooEnterpriseReader;
import com.rentalio.bookreader.R;
import com.rentalio.bookreader.notifier.GlobalDataManager;
import com.rentalio.bookreader.views.link.InlinePlayer;
import com.rentalio.bookreader.views.link.InlineVideoPlayer;
import com.rentalio.bookreader.views.link.LinkVideoPlayer;
import com.rentalio.bookreader.views.link.LinkView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVideoView;

/** Book media behind the links of an encrypted book: audio, video (full screen and in the page) and pictures. */
public class MediaLinksTest extends LinkTestCase {

	/**
	 * Filled in creation order by the create listener set in encryptBook, so the last element is
	 * the player made by the most recent click. JUnit makes a new instance for each test, so each
	 * test starts with an empty list.
	 */
	private final List<MediaPlayer> players = new ArrayList<MediaPlayer>();

	@Before
	public void encryptBook() throws Exception {
		// Runs on the shared fixture before any test body stores its media.
		encrypted(book);
		// The create listener is static on ShadowMediaPlayer, so it is set again before each test
		// to feed this instance's list.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
	}

	/** The fixture's audio link on page 2: a tap plays the clip, decrypted, in the audio popup, whose button pauses it. */
	@Test
	public void audioLinkPlaysTheDecryptedClipInAPopup() throws Exception {
		// The plain bytes are kept so the file handed to the player can be compared with them
		// afterwards.
		byte[] clip = content("river.mp3");
		media(book, "assets/audio/river.mp3", clip, true);
		KitabooEnterpriseReader reader = open(2);

		linkView(reader, LinkView.class, 1).performClick();
		// The player is read only after this 500 ms wait, so whatever the click scheduled has had
		// time to run.
		idle(Duration.ofMillis(500));

		// The last player created is the one this click made.
		MediaPlayer player = players.get(players.size() - 1);
		assertTrue(player.isPlaying());
		// The source URI is a file path; reading that file back and matching the plain clip shows
		// the player was given a decrypted copy.
		assertArrayEquals(clip, Files.readAllBytes(new File(shadowOf(player).getSourceUri().getPath()).toPath()));
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		((Button) popup.getContentView().findViewById(R.id.play)).performClick();
		// The popup's play button toggles, so pressing it while the clip plays pauses it.
		assertFalse(player.isPlaying());
	}

	/** A closed audio popup no longer answers the read-aloud play: the clip opened after it keeps playing. */
	@Test
	public void aClosedAudioPopupLeavesTheNextClipPlaying() throws Exception {
		media(book, "assets/audio/river.mp3", content("river.mp3"), true);
		KitabooEnterpriseReader reader = open(2);
		linkView(reader, LinkView.class, 1).performClick();
		idle(Duration.ofMillis(500));
		// The popup is closed before the read-aloud notice goes out, which is the case under test.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.close).performClick();

		// Sends read-aloud state 1 to its listeners; a popup still listening could react to it and
		// touch the next clip.
		GlobalDataManager.getInstance().getLocalBookData().notifyReadAloudStateChange(1);
		// Clicking the same link again makes a new player, and that player is the one checked
		// below.
		linkView(reader, LinkView.class, 1).performClick();
		idle(Duration.ofMillis(500));

		assertTrue(players.get(players.size() - 1).isPlaying());
	}

	/** A video link opens the full-screen player, which plays the decrypted file. */
	@Test
	public void videoLinkPlaysTheDecryptedFileFullScreen() throws Exception {
		byte[] film = content("hills.mp4");
		media(book, "assets/video/hills.mp4", film, true);
		// Link 10 on page 2, of type VIDEO, points at the stored film.
		link(book, 10, 2, "VIDEO", "assets/video/hills.mp4");
		KitabooEnterpriseReader reader = open(2);

		linkView(reader, LinkView.class, 10).performClick();

		ShadowActivity.IntentForResult started = shadowOf(reader).getNextStartedActivityForResult();
		assertEquals(LinkVideoPlayer.class.getName(), started.intent.getComponent().getClassName());
		assertEquals(1004, started.requestCode);
		// The activity is built from the very intent the reader started, so it sees the extras the
		// reader set.
		ShadowVideoView video = playerOf(Robolectric.buildActivity(LinkVideoPlayer.class, started.intent).setup().get());
		assertArrayEquals(film, Files.readAllBytes(new File(video.getVideoPath()).toPath()));
		// The shadow only records the prepared listener; calling it by hand runs the player's own
		// prepared handler, which is expected to start the video.
		video.getOnPreparedListener().onPrepared(null);
		assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
	}

	/** An inline video plays in its frame on the page, decrypted; its full-screen button hands over to the full-screen player. */
	@Test
	public void inlineVideoPlaysInThePageAndGoesFullScreen() throws Exception {
		byte[] film = content("rain.mp4");
		media(book, "assets/video/rain.mp4", film, true);
		// The extra pair "isInline", 1 makes the link render as an InlineVideoPlayer in the page,
		// which linkView looks up below.
		link(book, 11, 2, "VIDEO", "assets/video/rain.mp4", "isInline", 1);
		KitabooEnterpriseReader reader = open(2);
		InlineVideoPlayer inline = linkView(reader, InlineVideoPlayer.class, 11);

		inline.findViewById(R.id.playPauseOneTime).performClick();

		// The video surface is the first InlinePlayer found under the inline view; it is cast to
		// VideoView to reach its shadow.
		InlinePlayer screen = (InlinePlayer) findAll(inline, InlinePlayer.class).get(0);
		ShadowVideoView video = shadowOf((VideoView) screen);
		assertArrayEquals(film, Files.readAllBytes(new File(video.getVideoPath()).toPath()));
		video.getOnPreparedListener().onPrepared(null);
		assertEquals(ShadowVideoView.START, video.getCurrentVideoState());

		inline.findViewById(R.id.fullscreen).performClick();
		Intent full = shadowOf(reader).getNextStartedActivity();
		assertEquals(LinkVideoPlayer.class.getName(), full.getComponent().getClassName());
		// The intent tells the full-screen player that the film was playing when it was handed
		// over.
		assertTrue(full.getBooleanExtra("isPlaying", false));
		// The inline surface is paused on handover, so only the full-screen player goes on.
		assertEquals(ShadowVideoView.PAUSE, video.getCurrentVideoState());
	}

	/** An image link shows the decrypted picture in a dialog. */
	@Test
	public void imageLinkShowsTheDecryptedPicture() throws Exception {
		// A 120 by 80 picture, as the arguments of png give it.
		media(book, "assets/images/hill.png", png(120, 80), true);
		link(book, 12, 2, "IMAGE", "assets/images/hill.png", "tooltip", "A hill");
		KitabooEnterpriseReader reader = open(2);

		linkView(reader, LinkView.class, 12).performClick();

		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		Bitmap shown = picture(dialog.findViewById(R.id.imagelayout));
		assertNotNull("a picture is shown", shown);
		// The dialog's bitmap is half the stored width: 120 / 2 = 60 pixels.
		assertEquals(120 / 2, shown.getWidth());
		// The link's tooltip becomes the dialog's caption.
		assertEquals("A hill", ((android.widget.TextView) dialog.findViewById(R.id.tvcaption)).getText().toString());
	}

	/** A slide show link pages through the pictures of its folder, decrypted, in name order. */
	@Test
	public void slideShowPagesThroughTheFolderPictures() throws Exception {
		// b.png is stored before a.png, so name order differs from storage order; their swapped
		// shapes (90 by 60 and 60 by 90) let the first slide be told apart.
		media(book, "assets/slides/b.png", png(90, 60), true);
		media(book, "assets/slides/a.png", png(60, 90), true);
		link(book, 13, 2, "SLIDESHOW", "assets/slides");
		KitabooEnterpriseReader reader = open(2);

		linkView(reader, LinkView.class, 13).performClick();
		idle(Duration.ofMillis(100));

		Dialog dialog = ShadowDialog.getLatestDialog();
		// The pager is found by type anywhere under the dialog's decor view.
		ViewPager pager = (ViewPager) findAll(dialog.getWindow().getDecorView(), ViewPager.class).get(0);
		assertEquals(2, pager.getAdapter().getCount());
		View onScreen = null;
		// ViewPager keeps the pages around the current one as children; the page on screen is the
		// child whose left edge equals the pager's horizontal scroll.
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
				onScreen = pager.getChildAt(i);
			}
		}
		Bitmap first = picture(onScreen);
		assertNotNull("the first slide is shown", first);
		// a.png is 60 wide and 90 high, so a taller-than-wide bitmap means a.png is the first
		// slide.
		assertTrue("a.png, taller than wide, comes first", first.getHeight() > first.getWidth());
	}

	/** A slide as large as the screen is shown as it is, and stays drawable (real bitmaps, as on a device). */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void slideShowShowsAScreenSizedPicture() throws Exception {
		// The slide is made exactly the size of the test screen.
		android.util.DisplayMetrics screen = app.getResources().getDisplayMetrics();
		media(book, "assets/slides/a.png", png(screen.widthPixels, screen.heightPixels), true);
		link(book, 13, 2, "SLIDESHOW", "assets/slides");
		KitabooEnterpriseReader reader = open(2);

		linkView(reader, LinkView.class, 13).performClick();
		idle(Duration.ofMillis(100));

		Bitmap shown = picture(ShadowDialog.getLatestDialog().getWindow().getDecorView());
		assertNotNull("the slide is shown", shown);
		// In NATIVE graphics mode bitmaps hold real pixels, so this checks that the bitmap on
		// screen was not recycled.
		assertFalse("the slide shown is not recycled", shown.isRecycled());
	}

	/** A picture, a clip, a film and an inline film, each opened and closed, leave no decrypted copy in the cache. */
	@Test
	public void closedMediaLeaveNoDecryptedCopy() throws Exception {
		// All four plain byte arrays are kept to compare against every file left in the cache.
		byte[] picture = png(120, 80), clip = content("river.mp3"), film = content("hills.mp4"), inlineFilm = content("rain.mp4");
		media(book, "assets/images/hill.png", picture, true);
		media(book, "assets/audio/river.mp3", clip, true);
		media(book, "assets/video/hills.mp4", film, true);
		media(book, "assets/video/rain.mp4", inlineFilm, true);
		link(book, 10, 2, "VIDEO", "assets/video/hills.mp4");
		link(book, 11, 2, "VIDEO", "assets/video/rain.mp4", "isInline", 1);
		link(book, 12, 2, "IMAGE", "assets/images/hill.png");
		KitabooEnterpriseReader reader = open(2);

		// Each medium is opened and closed in turn: the image dialog, the audio popup of fixture
		// link 1, the full-screen video, then the inline video.
		linkView(reader, LinkView.class, 12).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.close).performClick();
		linkView(reader, LinkView.class, 1).performClick();
		idle(Duration.ofMillis(500));
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.close).performClick();
		linkView(reader, LinkView.class, 10).performClick();
		// Taking the player through pause, stop and destroy runs whatever the activity does on
		// closing.
		Robolectric.buildActivity(LinkVideoPlayer.class, shadowOf(reader).getNextStartedActivity()).setup().pause().stop().destroy();
		InlineVideoPlayer inline = linkView(reader, InlineVideoPlayer.class, 11);
		inline.findViewById(R.id.playPauseOneTime).performClick();
		inline.findViewById(R.id.btnclose).performClick();

		// Each cache entry is read whole; a directory counts as empty bytes and so never matches a
		// medium.
		for (File cached : app.getCacheDir().listFiles()) {
			byte[] held = cached.isFile() ? Files.readAllBytes(cached.toPath()) : new byte[0];
			for (byte[] plain : new byte[][] { picture, clip, film, inlineFilm }) {
				// The failure message is the file's name, so a failing run names the leftover
				// copy.
				assertFalse(cached.getName(), Arrays.equals(plain, held));
			}
		}
	}

	/**
	 * The video view of the full-screen player, found by its layout ID.
	 */
	private static ShadowVideoView playerOf(LinkVideoPlayer activity) {
		return shadowOf((VideoView) activity.findViewById(R.id.linkVideoView));
	}

	/** The bitmap of the first image view under root that shows one. */
	private static Bitmap picture(View root) {
		// Image views whose drawable is not a BitmapDrawable, or whose bitmap is null, are passed
		// over; null is returned when none qualifies.
		for (View view : findAll(root, ImageView.class)) {
			ImageView image = (ImageView) view;
			if (image.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) image.getDrawable()).getBitmap() != null) {
				return ((BitmapDrawable) image.getDrawable()).getBitmap();
			}
		}
		return null;
	}
}
