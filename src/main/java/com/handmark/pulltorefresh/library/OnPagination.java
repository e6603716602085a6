/*
 * Declares the callbacks an implementer supplies for reader events: chapter changes, highlight and
 * note taps, text selection, page counts, link clicks, bookmarks, search and fixed-layout scaling.
 * Most of them pass their data as strings.
 */
package com.handmark.pulltorefresh.library;

public interface OnPagination {

    void NextChapter();
    void PrevChapter();
    void highlightTaped(String x, String y, String id, int width, int height);
    void noteTaped(String id, String position);
    void textHighlighted(String id);
    /**
     * left is the only String among the rectangle values; the others are floats.
     */
    void selectionRect(String left, float top, float right, float bottom, float height, float w, float h);
    void mathJaxRenderingComplete();
    void WebVisibility();
    void onFlingCalled();
    void highlightedText(String cfi);
    void highlightedTextForNote(String cfi);
    void onSelectedText(String cfi);
    void onPageCountdone(int totalPage, int pagecount);
    void onScrollinHorizontalData(String page);
    void selectionRange(String range);
    void onLinkClick(boolean isEpub, String href);
    void onPageLoaded();
    void loadlastVisitedPage(String file);
    void noteloaded();
    void onBookMarkPageData(String file);
    void highlightTextForNote(String file);
    void lastVisitedPageData(String file);
    void onSearchedText(String file);
    void onScrollinHorizontalForToc(String file);
    void scaleValueForFixedLayout(String value);
    void isBookMarkInScroll(boolean ismarked , long page);
    void selectionText(String file);
    void selectionRangeForNote(String pageid , String file);
}
