/*
 * Lists only the books in its source list that are not downloaded, showing each as a new BookView.
 * The visible list starts empty and stays empty until getFilter().filter(...) runs. AppFilter
 * builds the not-downloaded subset in performFiltering, and publishResults copies that subset into
 * _filteredObj and refreshes the views.
 */
package com.rentalio.kitaboocloud.bookshelf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import com.rentalio.kitaboocloud.interfaces.IBook;
import com.rentalio.kitaboocloud.views.BookView;

import java.util.ArrayList;
import java.util.List;

public class UnDownloadableBookAdapter extends BaseAdapter implements Filterable {

    /**
     * The source list, kept by reference. Each filter run reads it again, so later changes to it
     * appear after the next filter call.
     */
    private List<IBook> objects;
    /**
     * What the adapter actually shows: the count, item and view methods all read this list, never
     * objects.
     */
    private List<IBook> _filteredObj;
    private Filter filter;

    public UnDownloadableBookAdapter(List<IBook> apps){
        this.objects = apps;
        _filteredObj = new ArrayList<IBook>();
    }


    @Override
    public long getItemId(int position) {

        // Ids are positions in the filtered list, so they change whenever the list is filtered
        // again.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A new BookView is built on every call, and convertView is not reused.
        BookView downloadableBookView = new BookView(parent.getContext(), _filteredObj.get(position).getCurrentState(), _filteredObj.get(position));
        downloadableBookView.setPadding(2, 2, 2, 2);
        downloadableBookView.setData(_filteredObj.get(position));
        return downloadableBookView;
    }

    @Override
    public int getCount() {
        return _filteredObj.size();
    }

    @Override
    public IBook getItem(int position) {
        return _filteredObj.get(position);
    }

    @Override
    public Filter getFilter() {
        // One filter is created on first request and returned on every later call.
        if(filter == null) {
            filter = new AppFilter();
        }
        return filter;
    }

    private class AppFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            FilterResults result = new FilterResults();

            ArrayList<IBook> filter = new ArrayList<IBook>();

            // The constraint text is ignored, and the only test is the downloaded flag. For
            // example, with five books of which two are downloaded, three pass.
            for (IBook object : objects) {
                // the filtering itself:
                if (!object.isBookDownloaded() ) {
                    filter.add(object);
                }
            }
            result.count = filter.size();
            result.values = filter;
            return result;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {

            // NOTE: this function is *always* called from the UI thread.
            ArrayList<IBook> filtered = (ArrayList<IBook>) results.values;
            // The list is cleared and refilled in place rather than replaced, so the adapter keeps
            // reading the same list object.
            _filteredObj.clear();
            _filteredObj.addAll(filtered);
            notifyDataSetChanged();
        }
    }
}
