/*
 * Receives calls from JavaScript in a WebView through its @JavascriptInterface methods and passes
 * them on to the OnPagination listener given at construction. Page geometry that the script
 * reports is stored in the shared EpubPageHelper object. The two-argument getScrollWidth reads the
 * book width stored there, so the single-argument getScrollWidth has to report the width first.
 * Selection, highlight and note events go straight to the listener.
 */
package com.rentalio.epubreader.BackgroundWorker;

import android.util.Log;
import android.webkit.JavascriptInterface;

import com.handmark.pulltorefresh.library.OnPagination;

/**
 * A bridge for the JS to communicate with the Android environment.
 *
 */
public class AndroidBridge {
    /**
     * Log tag taken from the class name and used by jsError.
     */
    private String TAG = AndroidBridge.class.getName();
	/**
	 * May be null, so several callbacks check it before use.
	 */
	private OnPagination mPagination;

	public AndroidBridge(OnPagination pagination)
	{
		mPagination = pagination;

	}

    @JavascriptInterface
    public void getScrollWidth(int chapterno,int scrollWidth)
    {
        // Integer division drops a partial page: a scroll width of 3100 with a book width of 600
        // gives 5 pages. A stored width of zero makes this throw ArithmeticException.
        int totalPages = scrollWidth / EpubPageHelper.getObject().getmBookWidth();
        // Unlike getChapterPages, this does not check the listener for null.
        mPagination.onPageCountdone(chapterno,totalPages);
    }


    @JavascriptInterface
    public void noteloaded()
    {
        Log.e("noteloded","");
        if (mPagination != null)
        {
            mPagination.noteloaded();
        }
    }
    @JavascriptInterface
    public void getScrollHeight(int scrollHeight)
    {
        // Stores the height in the shared helper, where other code that uses EpubPageHelper can
        // read it.
        EpubPageHelper.getObject().setmBookHeight(scrollHeight);
    }

    @JavascriptInterface
    public void getScrollWidth(int scrollWidth)
    {
        // Sets the width that the chapter form of getScrollWidth divides by.
        EpubPageHelper.getObject().setmBookWidth(scrollWidth);
    }

    @JavascriptInterface
    public void getChapterPages(int chapterno , int pages)
    {
        if (mPagination != null)
        {
            mPagination.onPageCountdone(chapterno,pages);
        }
    }



    @JavascriptInterface
    public void getPage(int chapterno , int pageno,String scrollHeight)
    {
    }

    @JavascriptInterface
    public void jsError(String error) {
        Log.e(TAG, "jsError " + error);
    }


    @JavascriptInterface
    public void glossaryBlob( String data, int chapterno, int pageno ) {
    }

    @JavascriptInterface
    public void loadPopup(String rects, String word, String data) {

    }
    @JavascriptInterface
    public void highlightTaped(String annotation, String cfi,String bounds, int chapterno, int pageno) {
        if (mPagination != null)
        {
            mPagination.highlightTaped(annotation,cfi,bounds,chapterno,pageno);
        }
    }

    @JavascriptInterface
    public void noteTaped(String cfi,String bound) {
        if (mPagination != null)
        {
            mPagination.noteTaped(cfi,bound);
        }
    }


    @JavascriptInterface
    public void pageEndReached()
    {
        if (mPagination != null)
        {
        }
    }

    @JavascriptInterface
    public void pageStartReached()
    {
        if (mPagination != null)
        {
        }
    }

    @JavascriptInterface
    public void pageScrolling()
    {
        if (mPagination != null)
        {
        }
    }

    @JavascriptInterface
    public void selectionRect(float left,
                              float top,
                              float right,
                              float bottom,
                              float dir,
                              float e) {
        // These selection callbacks call the listener without a null check, so the bridge needs a
        // non-null listener before the script sends them. An empty string fills the listener's
        // first argument.
        mPagination.selectionRect("", left, top, right, bottom, dir, e);
    }

    @JavascriptInterface
    public void selectionRange(String cfi) {
        mPagination.selectionRange(cfi);
    }

    @JavascriptInterface
    public void selectionText(String cfi) {
        mPagination.selectionText(cfi);
    }

    @JavascriptInterface
    public void selectionRangeForNote(String cfi, String selectedText) {
        mPagination.selectionRangeForNote(cfi, selectedText);
    }

    @JavascriptInterface
    public void textHighlighted(String cfi) {
        mPagination.highlightedText(cfi);
    }

    @JavascriptInterface
    public void highlightedTextForNote(String cfi) {
        mPagination.highlightTextForNote(cfi);
    }

    @JavascriptInterface
    public void mathJaxRenderingComplete() {
        mPagination.mathJaxRenderingComplete();
    }
}
