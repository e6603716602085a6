/*
 * Shows a grid of books. setData hands over the list and setEditmode sets a flag. Each getView
 * builds a BookView for its position from that book's current state and applies the flag to it.
 * setData must run before the grid asks for a count, because getCount reads the list directly.
 */
package com.rentalio.kitaboocloud.bookshelf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.rentalio.kitaboocloud.datamodel.UserBookVO;
import com.rentalio.kitaboocloud.interfaces.IBook;
import com.rentalio.kitaboocloud.views.BookView;

import java.util.ArrayList;

public class BaseGridAdapter extends BaseAdapter {
    private ArrayList<? extends IBook> _bookColl;
    private boolean state = false;

    public void setEditmode(boolean state) {
        this.state = state;
    }

    public void setData(ArrayList<? extends IBook> bookColl) {
        _bookColl = bookColl;
    }

    @Override
    public int getCount() {
        return _bookColl.size();
    }

    @Override
    public Object getItem(int position) {
        Object mBook = _bookColl.get(position);
        return mBook;
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids shift whenever a new list is set.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new view is created for every position; convertView is not reused.
        BookView downloadableBookView = new BookView(
                parent.getContext(),
                _bookColl.get(position).getCurrentState(),
                (UserBookVO) _bookColl.get(position));

        downloadableBookView.setPadding(2, 2, 2, 2);

        // Each item is cast to UserBookVO, so a list of any other IBook type throws here.
        downloadableBookView.setData((UserBookVO) _bookColl.get(position));
        downloadableBookView.setEditMode(state);

        return downloadableBookView;
    }

}
