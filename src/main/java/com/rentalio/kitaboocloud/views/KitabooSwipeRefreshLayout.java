/*
 * Pull-to-refresh container that gives up a touch gesture once it moves sideways. A finger-down
 * records the starting x position and clears the declined flag. When a move drifts more than 50
 * pixels sideways, the rest of the gesture is left to the children. Any other event goes to the
 * normal SwipeRefreshLayout handling.
 */
package com.rentalio.kitaboocloud.views;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class KitabooSwipeRefreshLayout extends SwipeRefreshLayout {

    private float mPrevX;
    /**
     * Horizontal distance in pixels; a down at x=100 followed by a move to x=160 differs by 60,
     * which is more than 50, so the gesture is declined.
     */
    private int mTouchSlop=50;
    private boolean mDeclined;

    public KitabooSwipeRefreshLayout(Context context) {
        super(context);
    }

    public KitabooSwipeRefreshLayout(Context context,AttributeSet attributeSet)
    {
        super(context,attributeSet);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        boolean retVal=false;

        switch( event.getAction() ){
            case MotionEvent.ACTION_DOWN:{
                MotionEvent ACTION_DOWN_EVENT = MotionEvent.obtain(event);
                mPrevX = ACTION_DOWN_EVENT.getX();
                // Each new gesture starts undeclined, so one sideways drag does not block later
                // refresh pulls.
                mDeclined = false;
                break;
            }

            case MotionEvent.ACTION_MOVE:{
                float eventX = event.getX();
                float xDiff = Math.abs(eventX - mPrevX);

                // A horizontal drag beyond the slop is left to the children for the rest of the gesture
                if (mDeclined || xDiff > mTouchSlop){
                    mDeclined = true;
                    return retVal;
                }
            }
        }
        // Down events, other actions and moves still within the slop all fall through here.
        retVal=super.onInterceptTouchEvent(event);
        return retVal;
    }

}
