package com.rentalio.bookreader;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Robolectric's own TabHost shadow keeps tabs in a list and looks the tab widget up in the
 * activity, so a TabHost inside a fragment's view has none. This shadow takes its place and
 * lets the framework's TabHost run, for the reader's tabbed panels (TOC, bookmarks, resources).
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

	/** The same for the tab specs. */
	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}
}
