package com.rentalio.kitaboocloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.rentalio.TestSupport;
import com.rentalio.bookreader.datamodel.LocalBookVO;
import com.rentalio.bookreader.notifier.GlobalDataManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/**
 * The YouTube screen, started by its host with the class, book and video: the stand-in player
 * opens nothing, and when the player hands back, the screen records the page visit and returns
 * the book.
 */
@RunWith(RobolectricTestRunner.class)
public class YoutubeViewActivityTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.resetSingletons();
	}

	@Test
	public void videoScreenReturnsTheBookWhenThePlayerCloses() {
		// the host: the reader has a book open
		GlobalDataManager.getInstance().setLocalBookData(new LocalBookVO());
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), YoutubeViewActivity.class)
				.putExtra("classID", "501").putExtra("bookID", 1001L).putExtra("VideoID", "sample-video");
		ActivityController<YoutubeViewActivity> controller = Robolectric.buildActivity(YoutubeViewActivity.class, intent).setup();
		YoutubeViewActivity video = controller.get();
		assertEquals(1001, GlobalDataManager.getInstance().getLocalBookData().getBookID());
		assertFalse(video.isFinishing());

		ReflectionHelpers.callInstanceMethod(video, "onActivityResult", ReflectionHelpers.ClassParameter.from(int.class, 1),
				ReflectionHelpers.ClassParameter.from(int.class, Activity.RESULT_OK), ReflectionHelpers.ClassParameter.from(Intent.class, null));
		assertTrue(video.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(video).getResultCode());
		assertEquals(1001, shadowOf(video).getResultIntent().getLongExtra("bookID", 0));
	}
}
