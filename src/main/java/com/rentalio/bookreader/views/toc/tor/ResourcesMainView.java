/*
 * Hosts the table-of-resources screen by inflating resource_main into itself, which holds a
 * chapter list view and a resource list view. It registers itself as the chapter view's click
 * listener. Data comes from TORHelper at construction, or later from updateData or setData, and
 * each path ends in updateViews. updateViews hands the chapters to the chapter view and the first
 * chapter's resources to the resource view. A chapter click arrives at OnItemClick with that
 * chapter's resources and replaces what the resource view shows, and an empty list hides the
 * holder and shows a no-data message instead.
 */
package com.rentalio.bookreader.views.toc.tor;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rentalio.bookreader.R;
import com.rentalio.database.datamodel.TableOfResourceVo;
import com.rentalio.database.datamodel.UserChapterVO;
import com.rentalio.kitaboocloud.controller.UserController;

import java.util.ArrayList;

public class ResourcesMainView extends FrameLayout implements IChapterItemClick {

    private Context _context;

    private ResourcesChapterView _chapterView;

    private ResourcesView _resourceView;
    private LinearLayout _mainHolder;
    private TextView _txtmessage;
    private EditText _etResSearch;
    private LayoutInflater _layoutinfilater;
    private TORHelper _torHelper;
    private ArrayList<UserChapterVO> chapterlist;

    public ResourcesMainView(Context context) {
        super(context);
        LayoutInflater inflate = LayoutInflater.from(context);
        View v = inflate.inflate(R.layout.resource_main, this, true);
        initView(v);
    }

    /**
     * All views must be found and the listener set before updateData runs, because updateViews
     * writes to each of them.
     */
    private void initView(View v) {
        _chapterView = v
                .findViewById(R.id.chapterfragment);
        _resourceView = v
                .findViewById(R.id.reourcefragment);
        _chapterView.setListner(this);
        _mainHolder = (LinearLayout) v.findViewById(R.id.resourcemainholder);
        // The holder and message colours are read from user settings once, when the view is built.
        _mainHolder.setBackgroundColor(
                Color.parseColor(UserController.getInstance(getContext()).getUserSettings()
                        .getReaderMenuSelection()));
        _txtmessage = (TextView) v.findViewById(R.id.txtmessage);
        _txtmessage.setBackgroundColor(
                Color.parseColor(UserController.getInstance(getContext()).getUserSettings()
                        .getReaderMenuSelection()));
        _txtmessage.setTextColor(Color
                .parseColor(UserController.getInstance(getContext()).getUserSettings()
                        .getReaderFont()));
        _txtmessage.setVisibility(View.GONE);
        _torHelper = new TORHelper();
        updateData();
    }

    public void setData(ArrayList<UserChapterVO> data) {
        this.chapterlist = data;
        updateViews();

    }

    public void updateData() {
        this.chapterlist = _torHelper.getTorColl(getContext());
        updateViews();
    }

    /**
     * The chapter view gets the list even when it is empty. The resource view is updated only for
     * a non-empty list, and then with the resources of index 0.
     */
    private void updateViews() {
        _chapterView.setData(chapterlist);
        if (!chapterlist.isEmpty()) {
            _mainHolder.setVisibility(View.VISIBLE);
            _txtmessage.setVisibility(View.GONE);
            _resourceView
                    .update(chapterlist.get(0).getResourcelist());
        } else {
            _mainHolder.setVisibility(View.GONE);
            _txtmessage.setVisibility(View.VISIBLE);
            _txtmessage.setText(getContext().getResources().getString(R.string.alert_no_data));
        }
    }

    /**
     * Does nothing unless the context, the input method manager and the search field are all set.
     * When they are, it hides the keyboard using the search field's window token and then clears
     * the field's focus.
     */
    public void hideKeyboard() {
        if (_context != null) {
            InputMethodManager imm = (InputMethodManager) _context
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                if (_etResSearch != null) {
                    imm.hideSoftInputFromWindow(_etResSearch.getApplicationWindowToken(), 0);
                    _etResSearch.clearFocus();
                }

            }

        }

    }

    @Override
    public void OnItemClick(ArrayList<TableOfResourceVo> resource) {
        _resourceView.update(resource);

    }
}
