/*
 * Abstract LinearLayout for the main highlight list inside the sharing popup. It is also its own
 * click, item-click, tab-change, filter and data-load listener, and subclasses supply refreshing,
 * holder and path setup, and enabling or disabling of buttons and views.
 */
package com.rentalio.bookreader.views.mydata;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TabHost;

import com.rentalio.database.interfaces.IDestroyable;

public abstract class UGCBaseData extends LinearLayout implements IDestroyable,
		View.OnClickListener, UGCDataAsynCompleteListener,AdapterView.OnItemClickListener,DataFilter.FilterListener,TabHost.OnTabChangeListener {

	public UGCBaseData(Context context) {
		super(context);
	}

	public abstract void update();

	public abstract void setUGCHolder(UGCBaseDataFragment ugcHolder);

	public abstract void deSelectAllTabs();

	public abstract void setUGCpath(String UGCPath);

	public abstract void enableButtons();

	public abstract void disableButtons();

	public abstract void disableAllViews();

	public abstract void enableAllViews();
}
