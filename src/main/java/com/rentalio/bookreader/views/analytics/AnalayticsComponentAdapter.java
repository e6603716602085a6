/*
 * Feeds an AdapterView up to nine statistic tiles drawn from one AnalyticsDataVo. setData must run
 * first: it stores the data and a place flag, and raises the count from 0 to 9. getView inflates
 * or recycles a row and caches its child views in a Holder. It then decides by position whether
 * the tile is shown and which AnalyticsType it is, and getViewByType fills the shared mHolder with
 * an icon glyph, a heading, coloured value text and, for ratio tiles, a ring percentage. The place
 * flag and the video flag together decide which tiles are hidden and which headings and glyphs
 * appear.
 */
package com.rentalio.bookreader.views.analytics;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RotateDrawable;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.rentalio.bookreader.R;
import com.rentalio.kitaboo.iconify.Typefaces;
import com.rentalio.kitaboocloud.datamodel.AnalyticsDataVo;

public class AnalayticsComponentAdapter extends BaseAdapter {

    /**
     * When true, getView hides positions 2 and 5 to 8 in every place, and positions 1 and 4 when
     * mPlace is 0. getViewByType also swaps in the video heading strings, glyphs and colours.
     */
    boolean mIsVideoStatics;
    /**
     * Zero selects the heading strings whose resource names start with avg_ and the
     * opened/assigned ring on the first tile. Any other value gives the first tile its Yes/No
     * form, and hides every tile except position 0 when bookOpened parses to 0.
     */
    int mPlace;
    /**
     * Scratch slot for the latest Html.fromHtml result. Each branch overwrites it right before
     * handing it to txtValue.
     */
    Spanned mText;
    Context mContext;
    /**
     * Holder of the row being bound at this moment. getView assigns it before each getViewByType
     * call, and getViewByType finds its views only through it, so that order must be kept.
     */
    Holder mHolder;
    /**
     * Looked up whenever a row is inflated. A recycled row can only exist after at least one
     * inflation, so the value is set before any binding reads it.
     */
    Typeface mTypeface;
    LayoutInflater mInflater;
    /**
     * Starts as an empty instance from the constructor and is replaced as a whole by setData.
     */
    AnalyticsDataVo mAnalyticsDataVo;
    private int mColorIndicator;
    /**
     * Stays 0 until setData runs, so the adapter reports no rows and getView is not asked for any
     * before data arrives.
     */
    int mSize=0;
    private boolean inEditMode;
     public AnalayticsComponentAdapter(Context context,boolean mIsVideoStatics) {
         this.mIsVideoStatics=mIsVideoStatics;
        this.mContext = context;
         mAnalyticsDataVo=new AnalyticsDataVo();
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public boolean isInEditMode() {
        return inEditMode;
    }
    /**
     * Tile kinds dispatched in getViewByType. A tile's position comes from the switch in getView,
     * not from the order of these constants.
     */
    public enum AnalyticsType {
        BOOK_ASSIGNED, AVG_READING_TIME, AVG_PAGES_READ, AVG_PAGES_READ_PER_SESSION, AVG_HIGHLIGHTS_SHARED_CREATED, AVG_RESOURCES_VIEWED_AVAILABLE, AVG_READING_TIME_PER_SESSION, AVG_READING_SESSIONS, AVG_NOTES_CREATED_SHARED, VIDEO_COMPLETED
    }

	/**
	 * Stores the data and place and sets the count to 9, matching cases 0 to 8 in getView. Nothing
	 * here calls notifyDataSetChanged, so an attached AdapterView sees the new count only when the
	 * caller triggers a refresh.
	 */
	public void setData(AnalyticsDataVo analyticsDataVo,int place) {
        mAnalyticsDataVo=analyticsDataVo;
        mPlace=place;
        this.mSize=9;
	}

	@Override
	public int getCount() {
		return mSize;
	}

	@Override
	public Object getItem(int position) {
		return 0;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A fresh row is inflated and styled once. Its Holder rides on the view tag, so recycling
		// the row later skips every findViewById.
		if (convertView == null) {
			mTypeface =  Typefaces.get(mContext, mContext.getResources().getString(R.string.kitaboo_font_file_name));
			// attachToRoot is false because the AdapterView adds the returned row itself. Passing
			// parent still lets the layout params from the XML apply.
			convertView = mInflater.inflate(R.layout.analaytics_component, parent, false);
			mHolder = new Holder();
            mHolder.circularProgress=(ProgressBar)convertView.findViewById(R.id.StatisticsPercentageIndicator);
			mHolder.txtIcon=(TextView) convertView.findViewById(R.id.txtIcon);
            mHolder.txtIcon.setTextColor(mContext.getResources().getColor(R.color.icon_color));
            mHolder.txtHeading=(TextView)convertView.findViewById(R.id.componentheading);
            mHolder.txtHeading.setTextColor(mContext.getResources().getColor(R.color.analytics_component_heading_color));
			mHolder.txtValue=(TextView)convertView.findViewById(R.id.analayticsvalue);
            // Card background with a 2-pixel stroke in analytics_stroke_color around a white fill.
            // It is built only for new rows, and recycled rows keep the one they already have.
            GradientDrawable gd = new GradientDrawable();
            gd.setStroke(2, mContext.getResources().getColor(R.color.analytics_stroke_color));
            gd.setColor(Color.WHITE);
            convertView.setBackgroundDrawable(gd);
			convertView.setTag(mHolder);
		} else {
			// A recycled row may still show the previous tile's ring progress, or texts hidden by
			// the video branch of AVG_READING_TIME. Those are reset here before the new tile is
			// bound.
			mHolder = (Holder) convertView.getTag();
            mHolder.circularProgress.setProgress(0);
            mHolder.txtIcon.setVisibility(View.VISIBLE);
            mHolder.txtHeading.setVisibility(View.VISIBLE);
            mHolder.txtValue.setVisibility(View.VISIBLE);
            }
        // Position picks the tile. Hidden tiles stay in the count as GONE rows, so getCount stays
        // 9 whatever is visible. Example: with the video flag set and mPlace 0, case 1 and case 4
        // hide, cases 2 and 5 to 8 hide, and only positions 0 and 3 remain visible.
        switch(position){
            case 0:
                // The first tile is never hidden, even when bookOpened is 0.
                convertView.setVisibility(View.VISIBLE);
                getViewByType(AnalyticsType.BOOK_ASSIGNED);
                break;
            case 1:
                if (mPlace==0&& mIsVideoStatics)
                    convertView.setVisibility(View.GONE);
                else{
                    // Because && short-circuits, bookOpened is parsed only when mPlace is not 0.
                    // Integer.parseInt needs whole-number text, so a value such as 1.0 throws
                    // NumberFormatException here, while the Float.parseFloat calls in
                    // getViewByType would accept it.
                    if(mPlace!=0 && Integer.parseInt(mAnalyticsDataVo.getbookOpened()) == 0){
                        convertView.setVisibility(View.GONE);
                    }else{
                        convertView.setVisibility(View.VISIBLE);
                        getViewByType(AnalyticsType.AVG_READING_TIME);
                    }
                }
                break;
            case 2:
                if(mIsVideoStatics)
                    convertView.setVisibility(View.GONE);
                else{
                    if(mPlace!=0 && Integer.parseInt(mAnalyticsDataVo.getbookOpened()) == 0){ convertView.setVisibility(View.GONE); }
                    else{
                        convertView.setVisibility(View.VISIBLE);
                        getViewByType(AnalyticsType.AVG_PAGES_READ);
                    }
                }
                break;
            case 3:
                // Reading sessions stay visible for video too. This case hides only when the place
                // is nonzero and bookOpened is 0, and each branch ends with its own break.
                if(mPlace!=0 && Integer.parseInt(mAnalyticsDataVo.getbookOpened()) == 0){convertView.setVisibility(View.GONE);break;
                }else{
                    convertView.setVisibility(View.VISIBLE);
                    getViewByType(AnalyticsType.AVG_READING_SESSIONS);
                    break;
                }
            case 4:
                // Same rule as position 1: hidden for video in place 0, otherwise hidden only when
                // a nonzero place has bookOpened 0.
                if(mPlace==0 && mIsVideoStatics)
                    convertView.setVisibility(View.GONE);
                else{
                    if(mPlace!=0 && Integer.parseInt(mAnalyticsDataVo.getbookOpened()) == 0){ convertView.setVisibility(View.GONE); }
                    else{
                        convertView.setVisibility(View.VISIBLE);
                        getViewByType(AnalyticsType.AVG_READING_TIME_PER_SESSION);
                    }
                }
                break;
            // Positions 2 and 5 to 8 share one rule: always hidden for video, otherwise hidden
            // when a nonzero place has bookOpened 0.
            case 5:
                if(mIsVideoStatics)
                    convertView.setVisibility(View.GONE);
                else{
                    if(mPlace!=0 && Integer.parseInt(mAnalyticsDataVo.getbookOpened()) == 0){ convertView.setVisibility(View.GONE); }
                    else{
                        convertView.setVisibility(View.VISIBLE);
                        getViewByType(AnalyticsType.AVG_PAGES_READ_PER_SESSION);
                    }
                }
                break;
            case 6:
                if(mIsVideoStatics)
                    convertView.setVisibility(View.GONE);
                else{
                    if(mPlace!=0 && Integer.parseInt(mAnalyticsDataVo.getbookOpened()) == 0){ convertView.setVisibility(View.GONE); }
                    else{
                        convertView.setVisibility(View.VISIBLE);
                        getViewByType(AnalyticsType.AVG_NOTES_CREATED_SHARED);
                    }
                }
                break;
            case 7:
                if(mIsVideoStatics)
                    convertView.setVisibility(View.GONE);
                else{
                    if(mPlace!=0 && Integer.parseInt(mAnalyticsDataVo.getbookOpened()) == 0){ convertView.setVisibility(View.GONE); }
                    else{
                        convertView.setVisibility(View.VISIBLE);
                        getViewByType(AnalyticsType.AVG_HIGHLIGHTS_SHARED_CREATED);
                    }
                }
                break;
            case 8:
                if(mIsVideoStatics)
                    convertView.setVisibility(View.GONE);
                else{
                    if(mPlace!=0 && Integer.parseInt(mAnalyticsDataVo.getbookOpened()) == 0){ convertView.setVisibility(View.GONE); }
                    else{
                        convertView.setVisibility(View.VISIBLE);
                        getViewByType(AnalyticsType.AVG_RESOURCES_VIEWED_AVAILABLE);
                    }
                }
                break;
        }
	    return convertView;
	}

	/**
	 * Binds one tile into mHolder. Each branch sets only the parts its tile uses. Anything it
	 * leaves untouched, such as text size, keeps whatever the recycled row last had. getView
	 * makes the texts visible again before binding a recycled row.
	 */
	private void getViewByType(AnalyticsType type) {
        // Starts at 0 and is replaced only when the divisor is nonzero. An empty denominator
        // therefore leaves the ring at 0 instead of feeding an infinite or NaN float ratio into
        // the int cast.
        int progress = 0;
		if (type==AnalyticsType.AVG_READING_SESSIONS) {
            mHolder.txtIcon.setTypeface(mTypeface);
            mHolder.circularProgress.setVisibility(View.INVISIBLE);
            // Strings given to txtIcon are glyphs meant for the icon font in mTypeface, which is
            // applied on the line before. Size 60 is in scaled pixels, as
            // TextView.setTextSize(float) takes.
            mHolder.txtIcon.setText("\u00a6");
            mHolder.txtIcon.setTextSize(60);
            // The total session count is shown as plain text, with no unit and no ring.
            mHolder.txtValue.setText(mAnalyticsDataVo.gettotalSession());
            mHolder.txtValue.setTextColor(mContext.getResources().getColor(R.color.avg_reading_session));
            // Place and the video flag pick one of four headings. The video forms also replace the
            // glyph, and in a nonzero place the video form switches the value colour to
            // avg_reading_time_per_session.
            if(mPlace==0){
                if(mIsVideoStatics){
                    mHolder.txtHeading.setText(mContext.getResources().getString(R.string.avg_video_reading_sessions));
                    mHolder.txtIcon.setText("\u0201");
                    mHolder.txtIcon.setTextSize(60);
                }else{
                    mHolder.txtHeading.setText(mContext.getResources().getString(R.string.avg_reading_sessions));
                }
            }else{
                if(mIsVideoStatics){
                    mHolder.txtHeading.setText(mContext.getResources().getString(R.string.total_video_reading_sessions));
                    mHolder.txtIcon.setText("\u0203");
                    mHolder.txtIcon.setTextSize(60);
                    mHolder.txtValue.setTextColor(mContext.getResources().getColor(R.color.avg_reading_time_per_session));
                }else{
                    mHolder.txtHeading.setText(mContext.getResources().getString(R.string.total_reading_sessions));
                }
            }
		} else if (type== AnalyticsType.BOOK_ASSIGNED) {
            // The ring is made visible again because several other tiles set it INVISIBLE on the
            // same recyclable row.
            mHolder.circularProgress.setVisibility(View.VISIBLE);
            mHolder.circularProgress.setProgress(progress);
            mHolder.txtIcon.setTypeface(mTypeface);
            mHolder.txtIcon.setTextColor(mContext.getResources().getColor(R.color.icon_color));
            // The ring's progress drawable is cast to a RotateDrawable wrapping a
            // GradientDrawable, and a drawable of any other shape throws ClassCastException here.
            // Recolouring the inner shape tints the ring for each tile.
            RotateDrawable gradientDrawable= (RotateDrawable) mHolder.circularProgress.getProgressDrawable();
            GradientDrawable ss=(GradientDrawable) gradientDrawable.getDrawable();
            ss.setColor(mContext.getResources().getColor(R.color.book_assigned));
            if (mPlace == 0)
            {
                mHolder.txtIcon.setText("+");
                if(Float.parseFloat(mAnalyticsDataVo.getbookAssigned())!=0)
                {
                // Percentage of opened over assigned, computed in float and truncated by the int
                // cast: opened 2 and assigned 3 give 0.666 * 100, so 66. A larger result, such as
                // 5 of 4 giving 125, is clamped by ProgressBar to its max.
                progress = (int) (Float.parseFloat(mAnalyticsDataVo.getbookOpened()) / ((Float.parseFloat(mAnalyticsDataVo.getbookAssigned()))) * 100);mHolder.circularProgress
                        .setProgress(progress); }
                mHolder.circularProgress.setProgress(progress);
                // Html.fromHtml renders the opened count at full size and the assigned count
                // inside small, so 3/4 shows with the 4 smaller.
                mText = Html.fromHtml(mAnalyticsDataVo.getbookOpened() + "/<small>" + mAnalyticsDataVo.getbookAssigned() + "</small>");
                mHolder.txtValue.setText(mText);
                mHolder.txtValue.setTextColor(mContext.getResources().getColor(R.color.book_assigned));
            } else {
                    // In a nonzero place the tile becomes a yes/no. Any bookOpened above 0 shows
                    // the Yes string in book_viewed colour, otherwise the No string in
                    // book_not_viewed colour, and the ring stays visible at progress 0.
                    if (Integer.parseInt(mAnalyticsDataVo.getbookOpened()) > 0) {
                        mHolder.txtIcon.setText("8");
                        mHolder.txtValue.setText(mContext.getResources().getString(R.string.Yes));
                        mHolder.txtValue.setTextColor(mContext.getResources().getColor(R.color.book_viewed));
                    } else {
                        mHolder.txtIcon.setText("2");
                        mHolder.txtValue.setText(mContext.getResources().getString(R.string.No));
                        mHolder.txtValue.setTextColor(mContext.getResources().getColor(R.color.book_not_viewed));
                    }
            }
            // This check runs after the place branch and overrides part of it. In place 0 it
            // replaces the glyph, the value colour and the ring colour, then recomputes the same
            // opened/assigned percentage. In a nonzero place it changes only the heading.
            if(mIsVideoStatics){
                if(mPlace==0){
                    mHolder.txtIcon.setText("\u0214");
                    mHolder.txtValue.setTextColor(mContext.getResources().getColor(R.color.avg_notes_created_shared));
                    mHolder.txtHeading.setText(mContext.getResources().getString(R.string.video_opened_assigned));
                    // getDrawable returns the same inner shape as ss above, so this call
                    // overwrites the book_assigned colour set earlier.
                    GradientDrawable ss_non_view=(GradientDrawable) gradientDrawable.getDrawable();
                    ss_non_view.setColor(mContext.getResources().getColor(R.color.avg_notes_created_shared));
                    if (Float.parseFloat(mAnalyticsDataVo.getbookAssigned()) != 0) {
                        progress = (int) (Float.parseFloat(mAnalyticsDataVo.getbookOpened()) / ((Float.parseFloat(mAnalyticsDataVo.getbookAssigned()))) * 100);
                        mHolder.circularProgress.setProgress(progress); }

                }else{
                    mHolder.txtHeading.setText(mContext.getResources().getString(R.string.video_opened));
                }
            }else{
                    mHolder.txtHeading.setText(mContext.getResources().getString(R.string.book_opened_assigned));
                }
            } else if (type== AnalyticsType.AVG_READING_TIME) {
                // No ring is shown. The value is the total time followed by a smaller mins suffix,
                // e.g. 42 mins.
                mHolder.txtIcon.setTypeface(mTypeface);
                mHolder.circularProgress.setVisibility(View.INVISIBLE);
                mHolder.txtIcon.setText("\u00a8");
                if(mPlace==0){
                    mHolder.txtHeading.setText(mContext.getResources().getString(R.string.avg_reading_time));
                 }else {
                    if(mIsVideoStatics){
                        mHolder.txtHeading.setText(mContext.getResources().getString(R.string.video_reading_time));
                        // For video in a nonzero place all three texts are hidden, leaving only
                        // the card background. The value text below is still filled in.
                        mHolder.txtIcon.setVisibility(View.GONE);
                        mHolder.txtHeading.setVisibility(View.GONE);
                        mHolder.txtValue.setVisibility(View.GONE);
                    }else{
                        mHolder.txtHeading.setText(mContext.getResources().getString(R.string.reading_time));
                    }
            }
            	mText = Html.fromHtml(mAnalyticsDataVo.gettotalTime() + "<small> mins</small>");
                mHolder.txtValue.setText(mText);
                mHolder.txtValue.setTextColor(mContext.getResources().getColor(R.color.avg_reading_time));
                mHolder.txtIcon.setTextSize(60);
        } else if (type == AnalyticsType.VIDEO_COMPLETED){
                // Acts only in place 0, where the video and non-video branches differ only in
                // heading. Ring visibility and ring colour are left as the row last had them.
                if(mPlace==0){
                    if(mIsVideoStatics){
                        mHolder.txtHeading.setText(mContext.getResources().getString(R.string.video_completed_assigned));
                        mHolder.txtIcon.setText("j");
                        mHolder.txtIcon.setTextSize(60);
                        mHolder.txtValue.setTextColor(mContext.getResources().getColor(R.color.avg_reading_time_per_session));
                        if (Float.parseFloat(mAnalyticsDataVo.getbookAssigned()) !=0) {
                            // Same opened/assigned percentage as the first tile: 1 of 4 gives 25.
                            progress = (int) (Float.parseFloat(mAnalyticsDataVo.getbookOpened()) / ((Float.parseFloat(mAnalyticsDataVo.getbookAssigned()))) * 100);
                        }
                              mHolder.circularProgress.setProgress(progress);

                    }else{
                        mHolder.txtHeading.setText(mContext.getResources().getString(R.string.video_completed));
                        mHolder.txtIcon.setText("j");
                        mHolder.txtIcon.setTextSize(60);
                        mHolder.txtValue.setTextColor(mContext.getResources().getColor(R.color.avg_reading_time_per_session));
                        if (Float.parseFloat(mAnalyticsDataVo.getbookAssigned()) !=0) {
                            progress = (int) (Float.parseFloat(mAnalyticsDataVo.getbookOpened()) / ((Float.parseFloat(mAnalyticsDataVo.getbookAssigned()))) * 100);
                        }
                        mHolder.circularProgress.setProgress(progress);
                    }
            }
        }else if (type == AnalyticsType.AVG_NOTES_CREATED_SHARED) {

            // The ring shows notes shared as a percentage of notes created, e.g. 1 shared of 4
            // created gives 25. When none are created, progress stays 0.
            mHolder.txtIcon.setTypeface(mTypeface);
            mHolder.circularProgress.setVisibility(View.VISIBLE);
            mHolder.circularProgress.setProgress(progress);
            mHolder.txtIcon.setText("V");
            RotateDrawable gradientDrawable= (RotateDrawable) mHolder.circularProgress.getProgressDrawable();
            GradientDrawable ss=(GradientDrawable) gradientDrawable.getDrawable();
            ss.setColor(mContext.getResources().getColor(R.color.avg_notes_created_shared));

            if (mPlace == 0)
            {
                if(Float.parseFloat(mAnalyticsDataVo.getnoteCreated())!=0) {
                    progress=(int)(Float.parseFloat(mAnalyticsDataVo.getnoteShared()) / ((Float.parseFloat(mAnalyticsDataVo.getnoteCreated()))) * 100);
                }
                mHolder.circularProgress.setProgress(progress);
                if(Float.parseFloat(mAnalyticsDataVo.getnoteCreated())==0) {
                    mHolder.circularProgress.setProgress(0);
                }
                mHolder.txtHeading.setText(mContext.getResources().getString(R.string.avg_notes_shared_created));
            } else {
                if(Float.parseFloat(mAnalyticsDataVo.getnoteCreated())!=0) {
                    progress=(int)(Float.parseFloat(mAnalyticsDataVo.getnoteShared()) / ((Float.parseFloat(mAnalyticsDataVo.getnoteCreated()))) * 100);
                }
                mHolder.circularProgress.setProgress(progress);
            	mHolder.txtHeading.setText(mContext.getResources().getString(R.string.notes_shared_created));
            }
			// The value shows the shared count at full size over the created count in small text.
			mText = Html.fromHtml(mAnalyticsDataVo.getnoteShared() + "/<small>" + mAnalyticsDataVo.getnoteCreated() + "</small>");
            mHolder.txtValue.setText(mText);
            mHolder.txtValue.setTextColor(mContext.getResources().getColor(R.color.avg_notes_created_shared));
        } else if (type == AnalyticsType.AVG_READING_TIME_PER_SESSION) {
            // No ring is shown. The value is the average session time with a smaller mins suffix.
            // Both branches use the same heading, and the video branch also swaps the glyph.
            mHolder.txtIcon.setTypeface(mTypeface);
            mHolder.circularProgress.setVisibility(View.INVISIBLE);
            mHolder.txtIcon.setText("\u00a8");
            if(mIsVideoStatics){
                mHolder.txtHeading.setText(mContext.getResources().getString(R.string.avg_reading_time_session));
                mHolder.txtValue.setTextColor(mContext.getResources().getColor(R.color.avg_reading_time_per_session));
                mHolder.txtIcon.setText("\u021a");
            }else {
                mHolder.txtHeading.setText(mContext.getResources().getString(R.string.avg_reading_time_session));
            }
		 	mText = Html.fromHtml(mAnalyticsDataVo.getavgSessionTime() + "<small> mins</small>");
            mHolder.txtValue.setText(mText);
            mHolder.txtValue.setTextColor(mContext.getResources().getColor(R.color.avg_reading_time_per_session));
            mHolder.txtIcon.setTextSize(60);
        } else if (type == AnalyticsType.AVG_HIGHLIGHTS_SHARED_CREATED) {
            // The ring shows highlights shared over highlights created: 3 of 6 gives 0.5 * 100, so
            // 50. Zero created leaves it at 0.
            mHolder.txtIcon.setTypeface(mTypeface);
            mHolder.circularProgress.setVisibility(View.VISIBLE);
            mHolder.circularProgress.setProgress(progress);
            mHolder.txtIcon.setText("e");
            RotateDrawable gradientDrawable= (RotateDrawable) mHolder.circularProgress.getProgressDrawable();
            GradientDrawable ss=(GradientDrawable) gradientDrawable.getDrawable();
            ss.setColor(mContext.getResources().getColor(R.color.avg_highlight_shared_created));
            if (mPlace == 0)
		    {
                mHolder.txtHeading.setText(mContext.getResources().getString(R.string.avg_highlight_created_shared));
                if(Float.parseFloat(mAnalyticsDataVo.gethighLightCreated())!=0) {progress=(int)(Float.parseFloat(mAnalyticsDataVo.gethighLightShared()) / ((Float.parseFloat(mAnalyticsDataVo.gethighLightCreated()))) * 100);}
                    mHolder.circularProgress.setProgress(progress);
            } else {
                mHolder.txtHeading.setText(mContext.getResources().getString(R.string.highlight_created_shared));
                if(Float.parseFloat(mAnalyticsDataVo.gethighLightCreated())!=0) {progress=(int)(Float.parseFloat(mAnalyticsDataVo.gethighLightShared()) / ((Float.parseFloat(mAnalyticsDataVo.gethighLightCreated()))) * 100);}
                    mHolder.circularProgress.setProgress(progress);
            }
			mText = Html.fromHtml(mAnalyticsDataVo.gethighLightShared() + "/<small>" + mAnalyticsDataVo.gethighLightCreated() + "</small>");
            mHolder.txtValue.setText(mText);
            mHolder.txtValue.setTextColor(mContext.getResources().getColor(R.color.avg_highlight_shared_created));
		} else if (type == AnalyticsType.AVG_PAGES_READ) {
            // The ring shows pages read over total pages: 45 of 180 gives 0.25 * 100, so 25. A
            // total of 0 leaves it at 0.
            mHolder.txtIcon.setTypeface(mTypeface);
            mHolder.circularProgress.setVisibility(View.VISIBLE);
            mHolder.circularProgress.setProgress(progress);
            mHolder.txtIcon.setText("`");
            RotateDrawable gradientDrawable= (RotateDrawable) mHolder.circularProgress.getProgressDrawable();
            GradientDrawable ss=(GradientDrawable) gradientDrawable.getDrawable();
            ss.setColor(mContext.getResources().getColor(R.color.avg_pages_read));
            if (mPlace == 0)
		    {
                if(Float.parseFloat(mAnalyticsDataVo.getTotalPages())!=0) {progress=(int)(Float.parseFloat(mAnalyticsDataVo.getpagesRead()) / ((Float.parseFloat(mAnalyticsDataVo.getTotalPages()))) * 100);}
                mHolder.circularProgress.setProgress(progress);
                mHolder.txtHeading.setText(mContext.getResources().getString(R.string.avg_pages_read));
            } else {
                if(Float.parseFloat(mAnalyticsDataVo.getTotalPages())!=0) {progress=(int)(Float.parseFloat(mAnalyticsDataVo.getpagesRead()) / ((Float.parseFloat(mAnalyticsDataVo.getTotalPages()))) * 100);}
                mHolder.circularProgress.setProgress(progress);
                mHolder.txtHeading.setText(mContext.getResources().getString(R.string.pages_read));
            }
			mText = Html.fromHtml(mAnalyticsDataVo.getpagesRead()+ "/<small>" + mAnalyticsDataVo.getTotalPages() + "</small>");
            mHolder.txtValue.setText(mText);
            mHolder.txtValue.setTextColor(mContext.getResources().getColor(R.color.avg_pages_read));
        } else if (type == AnalyticsType.AVG_PAGES_READ_PER_SESSION) {
            // A plain number with a smaller pages suffix. No ring is shown, and the heading is the
            // same in every place.
            mHolder.txtIcon.setTypeface(mTypeface);
            mHolder.circularProgress.setVisibility(View.INVISIBLE);
            mHolder.txtIcon.setText("\u00aa");
            mHolder.txtHeading.setText(mContext.getResources().getString(R.string.avg_pages_read_session));
			mText = Html.fromHtml(mAnalyticsDataVo.getavgPageReadPerSession() + "<small> pages</small>");
            mHolder.txtValue.setText(mText);
            mHolder.txtValue.setTextColor(mContext.getResources().getColor(R.color.avg_pages_read_session));
            mHolder.txtIcon.setTextSize(60);
        } else if (type == AnalyticsType.AVG_RESOURCES_VIEWED_AVAILABLE) {
            // The ring shows resources viewed over resources created, and the value text shows
            // viewed/created in the same small-denominator form as the other ratio tiles.
            mHolder.txtIcon.setTypeface(mTypeface);
            mHolder.circularProgress.setVisibility(View.VISIBLE);
            mHolder.circularProgress.setProgress(progress);
            mHolder.txtIcon.setText("0");
            RotateDrawable gradientDrawable= (RotateDrawable) mHolder.circularProgress.getProgressDrawable();
            GradientDrawable ss=(GradientDrawable) gradientDrawable.getDrawable();
            ss.setColor(mContext.getResources().getColor(R.color.avg_resources_viewed));
            if (mPlace == 0){
                if(Float.parseFloat(mAnalyticsDataVo.getresourcesCreated())!=0){ progress=(int)(Float.parseFloat(mAnalyticsDataVo.getresourcesViewed()) / ((Float.parseFloat(mAnalyticsDataVo.getresourcesCreated()))) * 100);}
                mHolder.circularProgress.setProgress(progress);
                mHolder.txtHeading.setText(mContext.getResources().getString(R.string.avg_resources_viewed_available));
            }else{
                if(Float.parseFloat(mAnalyticsDataVo.getresourcesCreated())!=0){ progress=(int)(Float.parseFloat(mAnalyticsDataVo.getresourcesViewed()) / ((Float.parseFloat(mAnalyticsDataVo.getresourcesCreated()))) * 100);}
                mHolder.circularProgress.setProgress(progress);
                mHolder.txtHeading.setText(mContext.getResources().getString(R.string.resources_viewed_available));
            }
            mText = Html.fromHtml(mAnalyticsDataVo.getresourcesViewed()+ "/<small>" + mAnalyticsDataVo.getresourcesCreated() + "</small>");
            mHolder.txtValue.setText(mText);
            mHolder.txtValue.setTextColor(mContext.getResources().getColor(R.color.avg_resources_viewed));
        }
     }
    /**
     * Child views of one tile row. They are found once at inflation and stored as the row's tag,
     * so recycled rows are bound without any lookups.
     */
    static class Holder {
		ProgressBar circularProgress;
        TextView txtHeading;
        TextView txtIcon;
        TextView txtValue;
    }

}
