/*
 * Serves one fragment per entry in a list of TOOL values, asking ToolsFactory to build each
 * fragment with the stored context, so the pager's page order is the list order.
 */
package com.rentalio.bookreader.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.rentalio.bookreader.factory.ToolsFactory;
import com.rentalio.kitaboocloud.interfaces.IDestroyable;

import java.util.ArrayList;

public class ToolsAdapter extends FragmentStatePagerAdapter implements
        IDestroyable {
    private ArrayList<TOOL> _coll;
    private Context _context;

    /**
     * Each tool carries a lowercase key, which toString returns instead of the constant name.
     */
    public enum TOOL {
        TOC("toc"), MYDATA("mydata"), SEARCH("search"), PEN("pen"), ANALYTICS(
                "analytics"), TEACHERASSESSMENT("assessments"), THUMBNAILS(
                "thumbnails");

        private String text;

        private TOOL(String text) {
            this.text = text;
        }

        @Override
        public String toString() {
            return text;
        }
    }

    public ToolsAdapter(FragmentManager fm, Context c) {
        super(fm);
        _context = c;
        _coll = new ArrayList<ToolsAdapter.TOOL>();
    }

    /**
     * Keeps the caller's list itself rather than a copy, so later changes to it change what the
     * adapter reports.
     */
    public void setTools(ArrayList<TOOL> coll) {
        this._coll = coll;
    }

    public ArrayList<TOOL> getTools() {
        return _coll;
    }

    @Override
    public Fragment getItem(int position) {
        // A fresh fragment is built on each call, with null passed as the factory's third
        // argument.
        return ToolsFactory.getFragmentForToolType(_coll.get(position),
                _context, null);
    }

    @Override
    public int getCount() {
        return (_coll.size());
    }

    @Override
    public void destroy() {
        // Empties the list, which is the caller's own list when setTools was used.
        _coll.clear();
        _coll = null;
    }

}
