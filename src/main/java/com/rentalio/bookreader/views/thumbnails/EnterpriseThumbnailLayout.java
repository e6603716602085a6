/*
 * Builds one item of a book's thumbnail strip: either a chapter header with number and name, or a
 * row of one or two page images with folio labels. Both constructors call initView, which inflates
 * the layout into this view and fixes the thumbnail folder path from the current book in
 * GlobalDataManager. It also reads the user settings and custom font once, so setData can rely on
 * all three. Each setData call looks up the child views again, resets their visibility, applies
 * colour, size and font from the settings, picks the chapter or page branch, and sizes the item to
 * one or two item widths.
 */
package com.rentalio.bookreader.views.thumbnails;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rentalio.bookreader.R;
import com.rentalio.bookreader.notifier.GlobalDataManager;
import com.rentalio.database.datamodel.ThumbnailVO;
import com.rentalio.kitaboo.constants.utils.Utils;
import com.rentalio.kitaboo.iconify.Typefaces;
import com.rentalio.kitaboocloud.controller.UserController;
import com.rentalio.kitaboocloud.datamodel.UserSettingVO;
import com.squareup.picasso.Picasso;

import java.io.File;

public class EnterpriseThumbnailLayout extends FrameLayout {

    private Context mContext;

    private UserSettingVO mUserSettingVO;
    /**
     * Prefix for thumbnail files ending in "page_"; setData appends the page ID and the extension
     * it is given, so page ID 12 with ".png" gives ".../assets/images/thumbnails/page_12.png".
     */
    private String _mPath;
    private Typeface customTypeFace;


    LayoutInflater inflater;
    View mView ;

    public EnterpriseThumbnailLayout(Context context) {
        super(context);
        mContext=context;
        initView();
    }

    public EnterpriseThumbnailLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext=context;
        initView();
    }

    /**
     * Reads the local book from GlobalDataManager with no null check, so that book data must be
     * set before this view is constructed.
     */
    public void initView() {

        String bookLastSegment="";
        bookLastSegment = GlobalDataManager.getInstance().getLocalBookData().getBookISBN();


        _mPath = Utils.getBookFolderPathCompat("" + GlobalDataManager.getInstance().getLocalBookData().getBookID(),
                bookLastSegment)
                + File.separator + "assets/images/thumbnails/page_";
        inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With this view passed as root, the inflated children are attached here and inflate
        // returns the root, so mView is this view and setLayoutParams on mView sizes this item.
        mView = inflater.inflate(R.layout.enterprise_image_thumb_view, this );

        // Settings are taken once per view; colours, font size and font face applied in setData
        // come from this copy, except the selection colour, which is fetched again.
        mUserSettingVO = UserController.getInstance(mContext).getUserSettings();

        customTypeFace = Typefaces.get(mContext, mContext.getResources().getString(R.string.text_font_file));

    }

    /**
     * pageVo is either a chapter entry or a set of pages; extFileName is the suffix after the page
     * ID and selected switches the page background to the selection colour. All views are found
     * and reset on every call, so the same instance can be rebound to a different item.
     */
    public void setData(ThumbnailVO pageVo, String extFileName, boolean selected) {

        LinearLayout chapter_layout,thumbnail_holder;
        ImageView imageview_1,imageview_2;
        TextView pagetextview_1,pagetextview_2;
        TextView txtpageno,txtpagename;
        LinearLayout.LayoutParams llparams;

        chapter_layout = (LinearLayout) mView.findViewById(R.id.chapter_layout);
        thumbnail_holder = (LinearLayout) mView.findViewById(R.id.thumbnails_holder);

        RelativeLayout thumb_layout_1 = (RelativeLayout) thumbnail_holder.findViewById(R.id.thumb_layout_1);
        RelativeLayout thumb_layout_2 = (RelativeLayout) thumbnail_holder.findViewById(R.id.thumb_layout_2);


        View verticalView=this.findViewById(R.id.verticalView);

        txtpageno = (TextView) chapter_layout.findViewById(R.id.txtchapterNO);
        txtpagename = (TextView) chapter_layout.findViewById(R.id.txtchapterName);

        // Both thumb layouts use the same child IDs, so each lookup is scoped to its own
        // RelativeLayout to tell the two slots apart.
        imageview_1 = (ImageView) thumb_layout_1.findViewById(R.id.thumbView);
        pagetextview_1 = (TextView) thumb_layout_1.findViewById(R.id.tpageView);
        final FrameLayout textcontainer_1 = (FrameLayout)thumb_layout_1.findViewById(R.id.textcontainer);

        imageview_2 = (ImageView) thumb_layout_2.findViewById(R.id.thumbView);
        pagetextview_2 = (TextView) thumb_layout_2.findViewById(R.id.tpageView);
        final  FrameLayout textcontainer_2 = (FrameLayout)thumb_layout_2.findViewById(R.id.textcontainer);

        // Visibility is reset first because an earlier call may have hidden these layouts; the
        // branches below then hide what this item does not use.
        thumbnail_holder.setVisibility(View.VISIBLE);
        chapter_layout.setVisibility(View.VISIBLE);

        thumb_layout_2.setVisibility(View.VISIBLE);

        // Color.parseColor throws IllegalArgumentException for text it cannot read as a colour,
        // such as an empty string.
        txtpageno.setTextColor(Color.parseColor(mUserSettingVO.get_reader_thumbnail_panel_color()));
        txtpagename.setTextColor(Color.parseColor(mUserSettingVO.get_reader_thumbnail_panel_color()));

        // Integer.parseInt throws NumberFormatException unless the setting is plain integer text;
        // a value of "12" gives 12 sp.
        txtpageno.setTextSize(TypedValue.COMPLEX_UNIT_SP, Integer.parseInt(mUserSettingVO.getThumbnailPanelFontSize()));
        txtpagename.setTextSize(TypedValue.COMPLEX_UNIT_SP, Integer.parseInt(mUserSettingVO.getThumbnailPanelFontSize()));

        // A non-empty login header font face selects the custom font; otherwise the default
        // typeface is used. Both cases are bold.
        if(!mUserSettingVO.getLoginHeaderFontFace().isEmpty()){
            txtpagename.setTypeface(customTypeFace, Typeface.BOLD);
        }else {
            txtpagename.setTypeface(null, Typeface.BOLD);
        }

        // Concatenating with an empty string passes text, so setText shows the number instead of
        // treating it as a string resource ID.
        txtpageno.setText(""+pageVo.getChapterNumber());
        txtpagename.setText(pageVo.getChapterName());

        // The divider keeps its space but is hidden only for chapter number 1; every other chapter
        // number shows it.
        if(pageVo.getChapterNumber() == 1) {
            verticalView.setVisibility(View.INVISIBLE);
        }else {
            verticalView.setVisibility(View.VISIBLE);
        }

        // A chapter entry shows only the header at single item width; none of its page images are
        // loaded.
        if (pageVo.getIsChapter()) {

            thumbnail_holder.setVisibility(View.GONE);
            chapter_layout.setVisibility(View.VISIBLE);

            // getDimension returns pixels as a float, and the int cast drops the fraction.
            llparams = new LinearLayout.LayoutParams((int) getResources().getDimension(R.dimen.book_gallery_thumbnail_item_width) ,
                    (int) getResources().getDimension(R.dimen.book_gallery_thumbnail_item_height) );
            mView.setLayoutParams(llparams);


        } else {
            chapter_layout.setVisibility(View.GONE);
            thumbnail_holder.setVisibility(View.VISIBLE);

            // With no page collection, only the thumbnail holder is shown and no image, label or
            // size is set.
            if (pageVo.getPageColl() != null) {
                // One page: the second slot is removed from layout (GONE), so the first slot alone
                // fills a single item width.
                if (pageVo.getPageColl().length == 1) {

                    thumb_layout_2.setVisibility(View.GONE);

                    // Picasso decodes the file off the main thread and sets it into the image view
                    // when it is ready.
                    Picasso.with(getContext()).load((new File(_mPath + pageVo.getPageColl()[0].getPageID() + extFileName))).into(imageview_1);
                    pagetextview_1.setText(pageVo.getPageColl()[0].getFolioID());
                    pagetextview_1.setTextColor(Color.parseColor(mUserSettingVO.get_reader_thumbnail_panel_color()));
                    pagetextview_1.setTextSize(TypedValue.COMPLEX_UNIT_SP, Integer.parseInt(mUserSettingVO.getThumbnailPanelFontSize()));


                    if(!mUserSettingVO.getLoginHeaderFontFace().isEmpty()){
                        pagetextview_1.setTypeface(customTypeFace, Typeface.BOLD);
                    }else {
                        pagetextview_1.setTypeface(null, Typeface.BOLD);
                    }

                    // Only the slot's background changes with selection; the text container gets
                    // the same Thumb colour in both branches.
                    if (selected) {

                        textcontainer_1.setBackgroundColor(getResources().getColor(R.color.Thumb));
                        // The selection colour is read from a fresh UserController lookup, not
                        // from mUserSettingVO.
                        thumb_layout_1.setBackgroundColor(Color.parseColor(UserController.getInstance(getContext()).getUserSettings().get_reader_thumbnail_panel_selection()));
                    } else {

                        textcontainer_1.setBackgroundColor(getResources().getColor(R.color.Thumb));
                        thumb_layout_1.setBackgroundColor(Color.TRANSPARENT);
                    }

                    llparams = new LinearLayout.LayoutParams((int) getResources().getDimension(R.dimen.book_gallery_thumbnail_item_width) ,
                            (int) getResources().getDimension(R.dimen.book_gallery_thumbnail_item_height) );
                    mView.setLayoutParams(llparams);


                }
                // Two pages: both slots are filled and shown. Any other length, including zero,
                // sets no images.
                if (pageVo.getPageColl().length == 2) {

                    thumb_layout_2.setVisibility(View.VISIBLE);

                    Picasso.with(getContext()).load(new File(_mPath + pageVo.getPageColl()[0].getPageID() + extFileName)).into(imageview_1);
                    pagetextview_1.setText(pageVo.getPageColl()[0].getFolioID());
                    pagetextview_1.setTextColor(Color.parseColor(mUserSettingVO.get_reader_thumbnail_panel_color()));
                    pagetextview_1.setTextSize(TypedValue.COMPLEX_UNIT_SP, Integer.parseInt(mUserSettingVO.getThumbnailPanelFontSize()));


                    if(!mUserSettingVO.getLoginHeaderFontFace().isEmpty()){
                        pagetextview_1.setTypeface(customTypeFace,Typeface.BOLD);
                    }else {
                        pagetextview_1.setTypeface(null,Typeface.BOLD);
                    }

                    Picasso.with(getContext()).load((new File(_mPath + pageVo.getPageColl()[1].getPageID() + extFileName))).into(imageview_2);
                    pagetextview_2.setText(pageVo.getPageColl()[1].getFolioID());
                    pagetextview_2.setTextColor(Color.parseColor(mUserSettingVO.get_reader_thumbnail_panel_color()));
                    pagetextview_2.setTextSize(TypedValue.COMPLEX_UNIT_SP, Integer.parseInt(mUserSettingVO.getThumbnailPanelFontSize()));


                    if(!mUserSettingVO.getLoginHeaderFontFace().isEmpty()){
                        pagetextview_2.setTypeface(customTypeFace,Typeface.BOLD);
                    }else {
                        pagetextview_2.setTypeface(null,Typeface.BOLD);
                    }

                    // Width is doubled for the two slots, so an item width of 100 px gives a 200
                    // px item at the usual height.
                    llparams = new LinearLayout.LayoutParams((int) getResources().getDimension(R.dimen.book_gallery_thumbnail_item_width) * 2,
                            (int) getResources().getDimension(R.dimen.book_gallery_thumbnail_item_height) );
                    mView.setLayoutParams(llparams);

                    // Selection colours both halves of the spread together.
                    if (selected) {
                        textcontainer_1.setBackgroundColor(getResources().getColor(R.color.Thumb));
                        textcontainer_2.setBackgroundColor(getResources().getColor(R.color.Thumb));
                        thumb_layout_1.setBackgroundColor(Color.parseColor(UserController.getInstance(getContext()).getUserSettings().get_reader_thumbnail_panel_selection()));
                        thumb_layout_2.setBackgroundColor(Color.parseColor(UserController.getInstance(getContext()).getUserSettings().get_reader_thumbnail_panel_selection()));
                    } else {

                        textcontainer_1.setBackgroundColor(getResources().getColor(R.color.Thumb));
                        textcontainer_2.setBackgroundColor(getResources().getColor(R.color.Thumb));
                        thumb_layout_1.setBackgroundColor(Color.TRANSPARENT);
                        thumb_layout_2.setBackgroundColor(Color.TRANSPARENT);
                    }

                }
            }
        }
    }
}
