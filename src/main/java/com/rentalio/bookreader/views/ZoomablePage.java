/*
 * Lays out a row of PDF pages inside a zoomable container and keeps them in step with zoom and
 * player events. createView adds a LinearLayout as child 0 and gives each page an equal share of
 * it. createPageView builds each page view, using a size cached in mPageSizes or fetching the size
 * on a background task first. The zoom hooks pass the scale and a high-quality area to the pages,
 * and the player callbacks walk child 0 to reset or refresh them. Those callbacks and getAllViews
 * read child 0 without a check, so createView must have run first.
 */
package com.rentalio.bookreader.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.rentalio.bookreader.listener.PlayerStateChangedListener;
import com.rentalio.bookreader.notifier.GlobalDataManager;
import com.rentalio.bookreader.renderer.PDFPageView;
import com.rentalio.bookreader.renderer.SafeAsyncTask;
import com.rentalio.database.datamodel.UserPageVO;
import com.rentalio.kitaboo.constants.threadpool.GlobalThreadPool;

import java.util.ArrayList;

public class ZoomablePage extends ZoomViewer implements PlayerStateChangedListener {

	/**
	 * Page sizes keyed by zero-based page index, filled when background sizing finishes; later
	 * views of the same page use the cached size and skip the fetch.
	 */
	private final SparseArray<PointF> mPageSizes = new SparseArray<PointF>();

	public ZoomablePage(Context context) {
		super(context);
	}

	public ZoomablePage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ZoomablePage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void createView(Context context, UserPageVO[] obj,
			boolean isFirstLaunch, int orientation) {
		LinearLayout layoutRoot = new LinearLayout(context);
		FrameLayout.LayoutParams paramsParent = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		layoutRoot.setLayoutParams(paramsParent);
		this.addView(layoutRoot);

		Bitmap[] coll = new Bitmap[obj.length];
		for (int i = 0; i < obj.length; i++) {
			try {
				// Page IDs are one-based and the document index is zero-based, so page 5 is
				// requested as index 4. The number of pages in the row is passed along as the
				// count of pages sharing the screen.
				PDFPageView pageView = createPageView(context, obj[i].getPageID() - 1, obj.length, isFirstLaunch && (coll[i] != null), coll[i]);
				pageView.setData(obj[i]);

				// Each page gets weight 1, so the row is split evenly; two pages each take half
				// the width.
				LinearLayout.LayoutParams layoutRow = new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT, 1);

				pageView.setLayoutParams(layoutRow);
				layoutRoot.addView(pageView);

			} catch (Exception e) {

				// A page that fails to build is left out, and the other pages are still added.
				e.printStackTrace();
			}
		}
	}

	private PDFPageView createPageView(final Context context, final int posn, final int pagesOnScreen, final boolean isDummy, final Bitmap dummyData) {

		final PDFPageView pageView = new PDFPageView(context,
				GlobalDataManager.getInstance().getPdfDoc());
		final int pos = posn;
		// Use the cached size for this page if known, otherwise load it in the background.
		PointF pageSize = mPageSizes.get(pos);
		pageView.blank(pos);
		if (pageSize != null) {
			pageView.loadPageSafely(pos, pageSize, pagesOnScreen, isDummy, dummyData);
		} else {
			SafeAsyncTask<Void, Void, PointF> sizingTask = new SafeAsyncTask<Void, Void, PointF>() {
				@Override
				protected PointF doInBackground(Void... arg0) {
					PointF posPoint = null;

					try {
						posPoint = GlobalDataManager.getInstance().getPdfDoc().getPageSize(pos); // Get the page size from the document
						} catch (Exception e) {
						// A failed lookup gives a zero-size point, which is still cached and used
						// to load the page.
						posPoint = new PointF();
					}
					return posPoint;
				}

				@Override
				protected void onPostExecute(PointF result) {
					super.onPostExecute(result);
					mPageSizes.put(pos, result);
					// The view may show another page by the time sizing ends. The size is cached
					// either way, but the page loads only if the view still shows pos.
					if (pageView.getPage() == pos) {
						pageView.loadPageSafely(pos, result, pagesOnScreen, isDummy, dummyData);
					}
				}

				@Override
				public int getPriority() {
					return 3;
				}
			};

			pageView.setSizingTask(sizingTask);
			// Below API 11 no executor is passed; from API 11 on, the task runs on the urgent
			// shared pool.
			if (Build.VERSION.SDK_INT < 11) {
				sizingTask.safeExecute(null, new Void[] { null });
			} else {
				sizingTask.safeExecute(
						GlobalThreadPool.THREAD_POOL_EXECUTOR_URGENT,
						new Void[] { null });
			}
		}

		return pageView;
	}

	@Override
	protected void onSettle(View view) {
		// Settling ends the zoom, so the global in-progress flag is cleared before the pages
		// redraw.
		GlobalDataManager.getInstance().setZoomInProgress(false);
		ViewGroup v = (ViewGroup) ((ViewGroup) view);
		for (int i = 0; v != null && i < v.getChildCount(); i++) {
			// The check matches the exact class, so subclasses of PDFPageView are skipped.
			if (v.getChildAt(i).getClass() == PDFPageView.class) {
				PDFPageView tmpView = (PDFPageView) v.getChildAt(i);
				if (tmpView != null) {
					// Each page gets the settled view's bounds, in its parent's coordinates, as
					// its high-quality region. It then redraws through postInvalidate.
					tmpView.setHQ(new Rect(view.getLeft(), view.getTop(), view
							.getRight(), view.getBottom()));
					tmpView.postInvalidate();
				}
			}
		}
	}

	@Override
	protected void onLayoutChanging(View view) {
		// Only passes the current scale to each page; the high-quality region and redraw are left
		// to onSettle.
		ViewGroup v = (ViewGroup) (ViewGroup) view;
		for (int i = 0; i < v.getChildCount(); i++) {
			if (v.getChildAt(i).getClass() == PDFPageView.class) {
				PDFPageView tmpView = (PDFPageView) v.getChildAt(i);
				if (tmpView != null) {
					tmpView.setScaleInfo(getmScale());
				}
			}
		}
	}

	/**
	 * Returns the page views in the order createView added them, skipping any child that is not
	 * exactly a PDFPageView.
	 */
	public ArrayList<PDFPageView> getAllViews() {
		ArrayList<PDFPageView> coll = new ArrayList<PDFPageView>();
		ViewGroup v = (ViewGroup) (ViewGroup) this.getChildAt(0);
		for (int i = 0; i < v.getChildCount(); i++) {
			if (v.getChildAt(i).getClass() == PDFPageView.class) {
				PDFPageView tmpView = (PDFPageView) v.getChildAt(i);
				coll.add(tmpView);
			}
		}
		return coll;
	}

	@Override
	public void playerStateChanged() {
		ViewGroup v = (ViewGroup) (ViewGroup) this.getChildAt(0);
		for (int i = 0; i < v.getChildCount(); i++) {
			if (v.getChildAt(i).getClass() == PDFPageView.class) {
				PDFPageView tmpView = (PDFPageView) v.getChildAt(i);
				// Highlight mode is reset only on pages whose assets view group and highlight
				// manager both exist; other pages are left unchanged.
				if (tmpView != null && tmpView.getAssetsViewGroup() != null
						&& tmpView.getAssetsViewGroup().getHighlightManager() != null) {
					tmpView.getAssetsViewGroup().getHighlightManager().resetMode();
				}
			}
		}
	}
	
	@Override
	public void playerPageRefresh() {
		ViewGroup v = (ViewGroup) (ViewGroup) this.getChildAt(0);
		for (int i = 0; i < v.getChildCount(); i++) {
			if (v.getChildAt(i).getClass() == PDFPageView.class) {
				PDFPageView tmpView = (PDFPageView) v.getChildAt(i);
				if (tmpView != null) {
					// A page refresh reaches every page in the row, and each updates its own asset
					// views.
					tmpView.upDateAssetsView();
				}
			}
		}
	}
	
	@Override
	public void playerHighlightRefresh() {
		ViewGroup v = (ViewGroup) (ViewGroup) this.getChildAt(0);
		for (int i = 0; i < v.getChildCount(); i++) {
			if (v.getChildAt(i).getClass() == PDFPageView.class) {
				PDFPageView tmpView = (PDFPageView) v.getChildAt(i);
				if (tmpView != null) {
					// A highlight refresh reaches every page in the row, not only the visible or
					// current one.
					tmpView.upDateHighLightView();
				}
			}
		}
	}
	
}
