/*
 * WebView that lays a loaded page out in side-by-side columns one view wide and pages through them
 * with horizontal flings. onLayout records the view size. The chrome client injects a column-width
 * rule built from that width once loading reaches 100. The fling handler then scrolls to width
 * times a page counter. A JavaScript object named Android is exposed to the page, and every touch
 * goes through a GestureDetector that consumes each fling.
 */
package com.handmark.pulltorefresh.library.internal;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

public class CustomWebView extends WebView {


    private JsInterface jsInterface;

    public CustomWebView(Context context) {
        super(context);
        addWenSetting();
    }

    public CustomWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addWenSetting();
    }

    public CustomWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private void addWenSetting() {
        jsInterface = new JsInterface();
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(jsInterface, "Android");
        setWebChromeClient(new CromeClient());
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A fling returns true from the listener, so its up event never reaches the WebView and
        // the native kinetic scroll does not start; other events fall through because the other
        // callbacks return false.
        boolean flag= gestureDetector.onTouchEvent(event);
        if(!flag){
        return super.onTouchEvent(event);
        }else{
            return true;
        }
    }
    /**
     * Set on each layout pass and read by onFling and by the injected column rule.
     */
    int height = 0 ;
    int width = 0;

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // The size is the distance between the edges. For example, left 40 and right 1120 give
        // width 1080.
        height = bottom - top;
        width = right - left;
        Log.i("onLayout", "laout h:" + height + " W " + width);
        super.onLayout(changed, left, top, right, bottom);
    }


    class JsInterface{
        /**
         * Reachable from page script as Android.onPaginationDone(count); only public methods with
         * this annotation are exposed to JavaScript.
         */
        @JavascriptInterface
        public void onPaginationDone(int pagecount){

        }


    }

    /**
     * Page index for fling paging. It does not go below 0.
     */
    private int counter = 0;
    GestureDetector gestureDetector = new GestureDetector(new GestureDetector.OnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {
            Log.i(CustomWebView.class.getName(), "onDown");
            return false;
        }

        @Override
        public void onShowPress(MotionEvent e) {
            Log.i(CustomWebView.class.getName(), "onFling");
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            Log.i(CustomWebView.class.getName(), "onSingleTapUp");
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            Log.i(CustomWebView.class.getName(), "onScroll");
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            Log.i(CustomWebView.class.getName(), "onLongPress");
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

            // These two probes run asynchronously and only log whether the page is at its top or
            // its bottom; their results arrive after this method returns and do not affect paging.
            evaluateJavascript("document.body.scrollTop == 0",new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String s) {
                    Log.d("LogName TOP", s);
                }
            });

            evaluateJavascript("(window.innerHeight + window.scrollY) >= document.body.offsetHeight;",new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String s) {
                    Log.d("LogName BOTTOM ", s);

                }
            });

            Log.i(CustomWebView.class.getName(), "onFling");
            float diffX = e2.getX() - e1.getX();
            float diffY = e2.getY() - e1.getY();

            // Paging needs a mostly horizontal move of over 80 pixels at over 80 pixels per
            // second; a finger moving right (diffX above 0) goes back a page, and moving left goes
            // forward with no upper limit in this class.
            if (Math.abs(diffX) > Math.abs(diffY)) {
                if (Math.abs(diffX) > 80 && Math.abs(velocityX) > 80) {
                    if (diffX > 0) {
                        Log.i(CustomWebView.class.getName(), "on right page load");
                        counter = Math.max(counter - 1, 0);
                        // For example, with width 1080 and counter 1, this scrolls to 1080. Going
                        // forward from counter 1 to 2 scrolls to 2160.
                        int scrollValue = width * counter;
                        scrollTo(scrollValue, 0);
                    } else {
                        Log.i(CustomWebView.class.getName(), "on left page load");
                        counter = counter +1;
                        int scrollValue = width * counter;
                        scrollTo(scrollValue, 0);
                    }
                }
            }
            // Returns true even for flings that change no page, so every fling is kept from the
            // WebView.
            return true;
        }
    });

    class CromeClient extends WebChromeClient{
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // At full progress, the rule sets a fixed html height and a column width equal to the
            // Java width field from onLayout; for example, width 1080 gives
            // -webkit-column-width:1080px, so each column matches one scrollTo step. If the page
            // has no stylesheet, styleSheets[0] is undefined and no rule is added.
            if(newProgress == 100){
                view.evaluateJavascript("var mySheet = document.styleSheets[0]; var height = document.body.clientHeight; var width = document.body.clientWidth; mySheet.addRule('html','height:605px;-webkit-wrting-mode:horizontal-tb;-moz-column-fill: auto; column-fill: auto;-webkit-column-width:"+width+"px')", new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String s) {

                    }
                });
            }
        }
    }
}
