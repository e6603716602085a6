/*
 * Abstract LinearLayout base for panels that show user-generated content. It declares the calls a
 * holder fragment makes to refresh the panel, attach the fragment, set a content path, clear tab
 * selection, and enable or disable views and buttons. It also commits subclasses to handling
 * clicks, list-item clicks, tab changes, filter results, completion of asynchronous loads and
 * destruction.
 */
package com.rentalio.epubreader.customview;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TabHost;

import com.rentalio.epubreader.BackgroundWorker.DataFilter;
import com.rentalio.epubreader.fragments.UGCBaseDataFragment;
import com.rentalio.database.interfaces.IDestroyable;
import com.rentalio.epubreader.interfaces.UGCDataAsynCompleteListener;

public abstract class UGCBaseData extends LinearLayout implements
        IDestroyable, View.OnClickListener, UGCDataAsynCompleteListener,
        AdapterView.OnItemClickListener, DataFilter.FilterListener, TabHost.OnTabChangeListener {

    public UGCBaseData(Context context) {
        super(context);
    }

    public abstract void update();

    public abstract void setUGCHolder(UGCBaseDataFragment uGCBaseDataFragment);

    public abstract void deSelectAllTabs();

    public abstract void setUGCpath(String ePubPathToConvertinString);

    public abstract void enableAllViews();

    public abstract void disableAllViews();

    public abstract void disableButtons();

    public abstract void enableButtons();
}
