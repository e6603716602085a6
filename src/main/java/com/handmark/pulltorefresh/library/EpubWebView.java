/*
 * Touch-handling WebView for an EPUB reader that reports touch points, taps, long presses, scrolls
 * and flings to an EpubPageEvent listener, and turns flings into calls to the page's previous(),
 * next(), downswipe() and upswipe() scripts. Every touch passes through onTouchEvent, which
 * reports the point and then hands the event to a GestureDetector. That detector's listener
 * decides whether the WebView's own scrolling still runs. setVerticleScrolling and setSelected
 * choose between native scrolling and script-driven paging for later gestures. setLayout supplies
 * the second argument of the paging scripts, and setCallBackEvent attaches the listener, which
 * every call site checks for null.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.handmark.pulltorefresh.library.extras.EpubPageEvent;

public class EpubWebView extends WebView {
    /**
     * Defaults to vertical mode, in which flings only notify the listener and move events are left
     * to the WebView.
     */
    private boolean isVerticle = true;
    /**
     * True for fixed layout and set through setSelected; in horizontal mode it decides whether a
     * page turn blocks the vertical swipe scripts within the same fling.
     */
    private boolean isFixedlayout = false;
    private EpubPageEvent mEventCallBack;
    private int mTotalPages;
    private int scrollpadding = 60;
    /**
     * Passed unchanged as the second argument of previous() and next(); for example, setLayout(1)
     * yields next(0,1).
     */
    private int isFixed = 0;
    /**
     * Reset to true at the start of each fling and cleared by a page turn in fixed layout, where
     * it gates the vertical swipe scripts and the onFling callback.
     */
    private boolean swipeEnabled = true;


    public EpubWebView(Context context) {
        super(context);
        addWenSetting();
    }

    public EpubWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addWenSetting();
    }

    public EpubWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    public void setLayout(int inflag){
       this.isFixed = inflag;
    }

    /**
     * Records the fixed-layout flag in place of the View selection state; super is not called, so
     * the view's own selected state does not change.
     */
    @Override
    public void setSelected(boolean isflags){
        isFixedlayout = isflags;
    }

    public void setTotalPages(int pages){
        mTotalPages = pages;
    }

    public void setCallBackEvent(EpubPageEvent events){
        this.mEventCallBack = events;
    }
    /**
     * The scripts sent by evaluateJavascript in onFling need JavaScript enabled to run.
     */
    private void addWenSetting() {
        getSettings().setJavaScriptEnabled(true);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int x = (int)event.getX();
        int y = (int)event.getY();
        // The point is reported on every event, including moves, before the gesture callbacks for
        // that event fire.
        if(mEventCallBack != null){
            mEventCallBack.setX(x,y);
        }
        // The detector returns true when a listener method consumes the event, and the WebView's
        // own handling is then skipped; this is how horizontal reflowable mode blocks native
        // scrolling.
        boolean flag= gestureDetector.onTouchEvent(event);
        if(!flag){
        return super.onTouchEvent(event);
        }else{
            return true;
        }
    }

    int width = 0;
    /**
     * Created by a field initializer, and its listener reads the outer fields directly, so values
     * changed through the setters apply to the next gesture.
     */
    GestureDetector gestureDetector = new GestureDetector(new GestureDetector.OnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {
            Log.i(EpubWebView.class.getName(), "onDown");
            return false;
        }

        @Override
        public void onShowPress(MotionEvent e) {
            Log.i(EpubWebView.class.getName(), "onFling");
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // onResourceClick(true) is sent before onTapConfirm, and returning false still lets
            // the WebView receive the tap.
            if(mEventCallBack != null){
                mEventCallBack.onResourceClick(true);
            }
            if(mEventCallBack != null){
                mEventCallBack.onTapConfirm();
            }
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            Log.i(EpubWebView.class.getName(), "onScroll"+distanceX);
            // Any scroll movement sends onResourceClick(false), the opposite of the flag a tap
            // sends.
            if(mEventCallBack != null){
                mEventCallBack.onResourceClick(false);
            }
            // Returning true only in horizontal reflowable mode consumes move events so the
            // WebView does not scroll itself; there, pages change only through the fling scripts.
            if(isVerticle || isFixedlayout){
                return false;
            }else {
                return true;
            }
        }

        @Override
        public void onLongPress(MotionEvent e) {
            Log.i(EpubWebView.class.getName(), "onLongPress");
            int x = (int)e.getX();
            int y = (int)e.getY();
            if(mEventCallBack != null){
                // The long-press point is reported 3 pixels below the touch and is set before
                // onLongPress so the listener can read it.
                mEventCallBack.setX(x,y+3);
                mEventCallBack.onLongPress();
            }
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            swipeEnabled = true;
            Log.i(EpubWebView.class.getName(), "onFling");
            // A local that stays 0, so the scripts receive previous(0,isFixed) or next(0,isFixed)
            // and onPageChange always gets 0.
            int mCurrentPage = 0;
            if(isFixedlayout){
                if(isVerticle){
                    if(mEventCallBack != null){
                        mEventCallBack.onFling();
                    }
                }else{


                    // Example: a swipe from x 500 to x 300 while y moves 20 gives diffX -200,
                    // which beats the absolute value of diffY; with velocityX -1500, both values
                    // pass the 80 threshold and next() runs, while diffX +200 would run
                    // previous().
                    float diffX = e2.getX() - e1.getX();
                    float diffY = e2.getY() - e1.getY();

                    if (Math.abs(diffX) > Math.abs(diffY)) {
                        if (Math.abs(diffX) > 80 && Math.abs(velocityX) > 80) {
                            if (diffX > 0) {
                                swipeEnabled = false;
                                evaluateJavascript("previous("+mCurrentPage+","+isFixed+")", new ValueCallback<String>() {
                                    @Override
                                    public void onReceiveValue(String s) {

                                    }
                                });

                                if(mEventCallBack != null){
                                    mEventCallBack.onPageChange(mCurrentPage);
                                }

                            } else {

                                swipeEnabled = false;

                                evaluateJavascript("next(" + mCurrentPage + "," + isFixed + ")", new ValueCallback<String>() {
                                    @Override
                                    public void onReceiveValue(String s) {

                                    }
                                });
                                if (mEventCallBack != null) {
                                    mEventCallBack.onPageChange(mCurrentPage);
                                }
                            }
                            } else {
                                // A mostly horizontal fling that is too short or too slow ends
                                // here, without the onFling callback.
                                return false;
                            }
                        }

                    // Reached only when no page turned, that is, for a mostly vertical fling;
                    // diffY above 0 means the finger moved down, giving downswipe(), otherwise
                    // upswipe(). onFling is reported even when the vertical move is under the
                    // threshold.
                    if(swipeEnabled){
                            if (Math.abs(diffY) > 80 && Math.abs(velocityY) > 80) {
                                if (diffY > 0) {
                            if(swipeEnabled){
                                evaluateJavascript("downswipe()", new ValueCallback<String>() {
                                    @Override
                                    public void onReceiveValue(String s) {
                                    }
                                });
                            }
                                } else {
                                    if(swipeEnabled){
                                        evaluateJavascript("upswipe()", new ValueCallback<String>() {
                                            @Override
                                            public void onReceiveValue(String s) {

                                            }
                                        });
                                    }
                                }
                            }
                           if(mEventCallBack != null){
                               mEventCallBack.onFling();
                           }
                    }
                }
            }else {
                // Reflowable layout: vertical mode only reports the fling, while horizontal mode
                // turns pages as above and then reports onFling unless the horizontal threshold
                // check returned early.
                if(isVerticle){
                    if(mEventCallBack != null){
                        mEventCallBack.onFling();
                    }
                }else{
                    float diffX = e2.getX() - e1.getX();
                     float diffY = e2.getY() - e1.getY();

                    if (Math.abs(diffX) > Math.abs(diffY)) {
                        if (Math.abs(diffX) > 80 && Math.abs(velocityX) > 80) {
                            if (diffX > 0) {
                                evaluateJavascript("previous("+mCurrentPage+","+isFixed+")", new ValueCallback<String>() {
                                    @Override
                                    public void onReceiveValue(String s) {

                                    }
                                });
                                if(mEventCallBack != null){
                                    mEventCallBack.onPageChange(mCurrentPage);
                                }

                            } else {

                            swipeEnabled = false;
                                evaluateJavascript("next(" + mCurrentPage + "," + isFixed + ")", new ValueCallback<String>() {
                                    @Override
                                    public void onReceiveValue(String s) {
                                    }
                                });
                                if(mEventCallBack != null){
                                    mEventCallBack.onPageChange(mCurrentPage);
                                }
                            }
                            } else {
                                return false;
                            }
                        }
                    if(mEventCallBack != null){
                        mEventCallBack.onFling();
                    }
                }
            }




            // Returning false means a fling never marks the final event as consumed, so the
            // WebView also processes it.
            return false;
        }
    });

    public void setVerticleScrolling(boolean isflag){
       isVerticle = isflag;
    }

    public void setSrollWidth(int viewwidth){
       width = viewwidth;
    }

    @Override
    public int computeHorizontalScrollRange() {
        return super.computeHorizontalScrollRange();
    }
    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        // Resets the scroll offset to the origin before the new configuration is applied.
        scrollTo(0, 0);
        super.onConfigurationChanged(newConfig);
    }
}
