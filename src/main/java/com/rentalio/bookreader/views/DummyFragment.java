/*
 * Shows a tool's name in a single text view. newInstance stores the tool's string form in the
 * arguments bundle under "data", onCreate copies it into title, and onCreateView puts title into
 * the inflated layout, which works because onCreate runs before onCreateView.
 */
package com.rentalio.bookreader.views;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rentalio.bookreader.R;
import com.rentalio.bookreader.adapter.ToolsAdapter;

public class DummyFragment extends Fragment {
	private String title ;
	

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.dummypager, parent, false);
        TextView tv = (TextView)v.findViewById(R.id.tvItemDummy);
        tv.setText(title);
        return v;
    }
    
    public static DummyFragment newInstance(ToolsAdapter.TOOL tool){
    	DummyFragment fragmentFirst = new DummyFragment();

    	// Supply the tool name as an argument.
    	Bundle args = new Bundle();
    	args.putString("data", tool.toString());
    	fragmentFirst.setArguments(args);
    	return fragmentFirst;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Instances must come from newInstance, because this reads the arguments bundle without a
        // null check. The framework keeps fragment arguments when it recreates the fragment, so
        // title is restored after a configuration change.
        title = getArguments().getString("data");
    }
	
}
