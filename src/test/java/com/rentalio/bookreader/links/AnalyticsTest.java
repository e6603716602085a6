package com.rentalio.bookreader.links;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.accounts.AccountManager;
import android.content.SyncResult;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.rentalio.bookreader.KitabooBookReader;
import com.rentalio.bookreader.R;
import com.rentalio.bookreader.RealTabHost;
import com.rentalio.bookreader.views.link.LinkView;
import com.rentalio.kitaboocloud.datamodel.AnalyticsDataVo;
import com.rentalio.services.background.SyncAdapter;
import com.rentalio.services.kitaboo.response.FetchAnalyticsServiceResponse;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.annotation.Config;

/**
 * Page time: the reader tracks the time spent on each page and the resources opened there, the
 * sync sends it, and the analytics tab of the side bar shows what the server makes of it for the
 * reader's class.
 */
@Config(shadows = {RealTabHost.class, RealTabHost.RealTabSpec.class})
public class AnalyticsTest extends LinkTestCase {

	@Test
	public void pageTimeGoesWithTheSyncAndAnalyticsShowWhatTheServerComputed() throws Exception {
		KitabooBookReader reader = open(KitabooBookReader.class, launchIntent(KitabooBookReader.class, BOOK_ID), 1);
		Thread.sleep(2100);
		goToPage(2);
		linkView(reader, LinkView.class, 1).performClick();
		Thread.sleep(1100);
		reader.onBackPressed();
		idle(Duration.ofSeconds(2));
		assertTrue(reader.isFinishing());
		assertEquals(BOOK_ID, syncRequests().syncExtras.getLong("BOOKID"));
		new SyncAdapter(app, true).onPerformSync(AccountManager.get(app).getAccountsByType(app.getString(R.string.account_type))[0],
				syncRequests().syncExtras, app.getString(R.string.account_authority), null, new SyncResult());

		// what the server makes of it: 2 pages read, one resource viewed, 3 s (1 minute, rounded up)
		FetchAnalyticsServiceResponse computed = ok(l -> adapter.getAnalytics(BOOK_ID, "501", user.getToken(), l));
		AnalyticsDataVo classFigures = computed.getListOfdata().get(0);
		assertEquals("2", classFigures.getpagesRead());
		assertEquals("1", classFigures.getresourcesViewed());
		assertEquals("1", classFigures.gettotalTime());

		KitabooBookReader again = open(KitabooBookReader.class, launchIntent(KitabooBookReader.class, BOOK_ID), 2);
		again.findViewById(R.id.imgBtnAanalaytics).performClick();
		ExpandableListView learners = (ExpandableListView) again.findViewById(R.id.expandingListUsers);
		waitFor("the class's figures", () -> learners.getExpandableListAdapter() != null
				&& learners.getExpandableListAdapter().getGroupCount() == 2);
		assertEquals(View.VISIBLE, again.findViewById(R.id.dataholder).getVisibility());
		assertEquals("1", ((TextView) again.findViewById(R.id.txtEffort)).getText().toString());
		assertEquals("Lena Lerner 1 100%", row(learners, 0));
		assertEquals("Leo Lund 0 0%", row(learners, 1));
	}

	/** The name, the time and the coverage (the pie's label) shown in a learner's row. */
	private static String row(ExpandableListView learners, int position) {
		View row = learners.getExpandableListAdapter().getGroupView(position, false, null, learners);
		StringBuilder coverage = new StringBuilder();
		row.findViewById(R.id.progressUserCoverage).draw(new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawText(String text, float x, float y, Paint paint) {
				coverage.append(text);
			}
		});
		return ((TextView) row.findViewById(R.id.txtUsername)).getText() + " " + ((TextView) row.findViewById(R.id.txtUserEffort)).getText() + " " + coverage;
	}
}
