/*
 * Before each test, writes a lesson video into the test server's media folder and restarts the
 * server with two video entries, 1_kal and 7654, both backed by lesson.mp4. Each test links a
 * streaming video on page 2 and opens it inline or full screen. It then checks the address the
 * video view gets from the server: Kaltura paths sit under the server's files/g/ path, and Vimeo
 * paths end with the file name.
 */
package com.rentalio.bookreader.links;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.VideoView;

import com.rentalio.bookreader.KitabooEnterpriseReader;
import com.rentalio.bookreader.R;
import com.rentalio.bookreader.views.link.InlinePlayer;
import com.rentalio.bookreader.views.link.InlineVideoPlayer;
import com.rentalio.bookreader.views.link.LinkVideoPlayer;
import com.rentalio.bookreader.views.link.LinkView;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowVideoView;

/** Streamed videos, whose address the reader asks of the server: Kaltura (secure URL) and Vimeo (player config). */
public class StreamLinksTest extends LinkTestCase {

	@Before
	public void serverHasVideos() throws Exception {
		// The media folder sits in the root of the test's temporary folder.
		File media = new File(folder.getRoot(), "media");
		media.mkdirs();
		Files.write(new File(media, "lesson.mp4").toPath(), content("lesson.mp4"));
		// restartServer hands the server's data to the lambda as db; the keys of the videos map
		// match the IDs the links use below.
		restartServer(db -> db.put("videos", new JSONObject().put("1_kal", new JSONObject().put("file", "lesson.mp4").put("duration", 30))
				.put("7654", new JSONObject().put("file", "lesson.mp4").put("duration", 30))));
	}

	@Test
	public void inlineKalturaVideoPlaysTheSecureUrlOfTheServer() {
		// The link's target is the video's entry ID on the server, not a URL.
		link(book, 20, 2, "KALTURASTREAMING", "1_kal", "isInline", 1);
		KitabooEnterpriseReader reader = open(2);
		InlineVideoPlayer inline = linkView(reader, InlineVideoPlayer.class, 20);

		inline.findViewById(R.id.playPauseOneTime).performClick();

		ShadowVideoView video = playing(inline);
		// The actual path is the failure message, so a mismatch shows what was set.
		assertTrue(video.getVideoPath(), video.getVideoPath().startsWith(server.getBaseUrl() + "files/g/"));
		assertTrue(video.getVideoPath().endsWith("/lesson.mp4"));
	}

	@Test
	public void inlineVimeoVideoPlaysTheAddressOfItsPlayerConfig() {
		// The target is a Vimeo page URL whose trailing number is the server entry 7654.
		link(book, 21, 2, "VIMEO_VIDEO", "https://vimeo.com/7654", "isInline", 1);
		KitabooEnterpriseReader reader = open(2);
		InlineVideoPlayer inline = linkView(reader, InlineVideoPlayer.class, 21);

		inline.findViewById(R.id.playPauseOneTime).performClick();

		ShadowVideoView video = playing(inline);
		assertTrue(video.getVideoPath(), video.getVideoPath().endsWith("/lesson.mp4"));
	}

	@Test
	public void kalturaLinkPlaysTheSecureUrlFullScreen() {
		link(book, 22, 2, "KALTURASTREAMING", "1_kal");
		KitabooEnterpriseReader reader = open(2);

		linkView(reader, LinkView.class, 22).performClick();
		Intent started = shadowOf(reader).getNextStartedActivity();
		LinkVideoPlayer player = Robolectric.buildActivity(LinkVideoPlayer.class, started).setup().get();

		ShadowVideoView video = shadowOf((VideoView) player.findViewById(R.id.linkVideoView));
		// The address is set only after a server round trip, so the path is polled until it is no
		// longer null.
		waitFor("the secure URL", () -> video.getVideoPath() != null);
		assertTrue(video.getVideoPath(), video.getVideoPath().startsWith(server.getBaseUrl() + "files/g/"));
	}

	/** The shared video view, once the server's address is set on it and it has been prepared. */
	private static ShadowVideoView playing(InlineVideoPlayer inline) {
		// The inline video view is waited for, since it is only looked for once the address has
		// been fetched.
		waitFor("the video in the page", () -> !findAll(inline, InlinePlayer.class).isEmpty());
		ShadowVideoView video = shadowOf((VideoView) findAll(inline, InlinePlayer.class).get(0));
		// The shadow does not fire prepared by itself; calling the listener by hand lets the
		// player's handler start the video.
		video.getOnPreparedListener().onPrepared(null);
		assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
		return video;
	}
}
