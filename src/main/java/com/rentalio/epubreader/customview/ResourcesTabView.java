/*
 * Shows the book's resources as a tappable list, or a "no resources" message when there are none,
 * inside a panel colored from the user's reader settings. Both constructors store the context and
 * run onCreateView. That method inflates the layout into this view, styles it, registers this view
 * as the list's click listener and ends by calling update to fill the list from GlobalDataHolder.
 * A tap hands the chosen item to GlobalDataHolder for navigation and then asks Util to remove
 * fragments, passing false and the list ["toc"].
 */
package com.rentalio.epubreader.customview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.rentalio.epubreader.R;
import com.rentalio.epubreader.Utility.GlobalDataHolder;
import com.rentalio.epubreader.Utility.Util;
import com.rentalio.epubreader.adapters.ResourcesAdapter;
import com.rentalio.epubreader.datamodel.ResourceVO;
import com.rentalio.epubreader.interfaces.INavigation;
import com.rentalio.kitaboocloud.controller.UserController;

import java.util.ArrayList;

public class ResourcesTabView extends ResourcesBaseView implements AdapterView.OnItemClickListener {

    private ListView mListview;
    private ArrayList<ResourceVO> mList;
    private ResourcesAdapter _mResourceAdapter;
    private LayoutInflater mInflater;
    private View mView;
    private TextView mTxtMessage;
    private Context mContext;
    private LinearLayout mListHolder;

    public ResourcesTabView(Context context) {
        super(context);
        mContext = context;
        onCreateView();
    }

    public ResourcesTabView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        onCreateView();
    }


    /**
     * Color.parseColor throws IllegalArgumentException for a string it cannot parse, so the
     * panel-background and reader-font settings must hold color strings such as "#FFFFFF". update
     * has to run last because it uses mListHolder, mTxtMessage and mListview, which are looked up
     * above it.
     */
    public View onCreateView() {
        mInflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mView = mInflater.inflate(R.layout.mobile_resource_fragment, this);
        mView.setBackgroundColor(Color.parseColor(UserController.getInstance(mContext).getUserSettings().get_reader_default_panel_background()));
        mListview = (ListView) mView.findViewById(R.id.lstresources);
        mListview.setDividerHeight(1);

        mTxtMessage = (TextView) findViewById(R.id.txtmessage);
        mTxtMessage.setBackgroundColor(Color.parseColor(UserController.getInstance(mContext).getUserSettings().get_reader_default_panel_background()));
        mTxtMessage.setTextColor(Color.parseColor(UserController.getInstance(getContext()).getUserSettings().getReaderFont()));
        mTxtMessage.setVisibility(View.GONE);

        mListHolder = (LinearLayout) findViewById(R.id.resourceHolder);

        mListview.setBackgroundColor(Color.TRANSPARENT);
        mListview.setCacheColorHint(Color.TRANSPARENT);
        mListview.setOnItemClickListener(this);
        update();
        return mView;
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The cast requires every item the list's adapter returns to implement INavigation, or the
        // tap throws a ClassCastException.
        GlobalDataHolder.getInstance().navigate((INavigation) parent.getAdapter().getItem(position));
        ArrayList<String> arrPrevious = new ArrayList<String>();
        arrPrevious.add("toc");
        Util.removeFragements(mContext, false, arrPrevious);
    }


    /**
     * Each call rebuilds from GlobalDataHolder's current resources with a fresh adapter, so
     * calling it again shows later changes. A non-empty list shows the list holder and hides the
     * message; an empty one does the reverse and sets the no-resources text.
     */
    public void update() {

        mList = GlobalDataHolder.getInstance().getResources();
        if (!mList.isEmpty()) {
            mListHolder.setVisibility(View.VISIBLE);
            mTxtMessage.setVisibility(View.GONE);
            _mResourceAdapter = new ResourcesAdapter(mContext);
            _mResourceAdapter.setData(mList);
            mListview.setAdapter(_mResourceAdapter);
        } else {
            mListHolder.setVisibility(View.GONE);
            mTxtMessage.setVisibility(View.VISIBLE);
            mTxtMessage.setText(getContext().getResources().getString(R.string.alert_tor_no_resources_found));
        }
    }

}
