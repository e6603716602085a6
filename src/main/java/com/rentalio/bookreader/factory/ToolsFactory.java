package com.rentalio.bookreader.factory;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;

import com.rentalio.bookreader.adapter.ToolsAdapter;
import com.rentalio.bookreader.views.DummyFragment;
import com.rentalio.bookreader.views.analytics.AnalyticsFragment;
import com.rentalio.kitaboocloud.interfaces.IDestroyable;

/** 
 * <code>ToolsFactory</code> is to create the fragment to add in dynamic menu.
 * <p>
 * A dynamic menu is to add fragment from an {@code Adapter}
 * <p>
 * This fragment may or may not be a visible fragment.
 * <p>
 * <Code><i>Note:</i></Code> ToolsFactory is to be called only for the dynamic menu 
 * */
public class ToolsFactory implements IDestroyable{

	/**
	 * Return an associated {@code Fragment} for each of the {@code TOOL} type.
	 * @param tool - a {@code TOOL} type entry from an {@code Adapter}
	 * @param context - {@code Context}
	 * @param transparentAnchor - {@code View} to mark anchor for this fragment
	 * @return {@code Fragment} associated with {@code TOOL} type
	 * <p>
	 * <b>Note:</b>	!Default case is a {@link DummyFragment} 
	 */
	public static Fragment getFragmentForToolType(ToolsAdapter.TOOL tool, Context context, View transparentAnchor) {
		Fragment fragment = null;
		switch (tool) {
		case SEARCH:
			fragment = UIFactory.getSearchFragment(context, transparentAnchor);
			break;
			
		case PEN:
			fragment = DummyFragment.newInstance(tool);
			break;
			
		case THUMBNAILS:
			fragment = UIFactory.getThumbnailFragment(context);
			break;
			
		
		case MYDATA:
			fragment = UIFactory.getUGCFragment(context, transparentAnchor);
			break;
			
		case TOC:
			fragment = UIFactory.getTOCFragment(context, transparentAnchor);
			break;
			
		case ANALYTICS:
			fragment = AnalyticsFragment.newInstance(tool);
			break;
		default:
			fragment = DummyFragment.newInstance(tool);
			break;
		}
		return fragment;
	}

	@Override
	public void destroy() {
		
	}
}
