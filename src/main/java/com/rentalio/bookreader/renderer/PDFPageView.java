/*
 * Shows one PDF page, drawing it through a shared PDFCore at this view's page number and laying an
 * asset overlay on top. setData stores the page's user data and creates a PageHelper, which adds
 * assets once loading finishes and refreshes assets and highlights on request. Whenever the base
 * view adds the asset layer, new pen tool and highlight managers are bound to the stored page
 * data. releaseResources cancels pending work and drops every reference, so the view can be
 * discarded or reused.
 */
package com.rentalio.bookreader.renderer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;

import com.rentalio.bookreader.helper.PageHelper;
import com.rentalio.bookreader.notifier.GlobalDataManager;
import com.rentalio.bookreader.view.highlight.HighlightManager;
import com.rentalio.bookreader.views.AssetLayout;
import com.rentalio.bookreader.views.pentool.PenToolManager;
import com.rentalio.database.datamodel.UserPageVO;

public class PDFPageView extends PageView {
	/**
	 * Drawing and link lookup both delegate to this core, using this view's mPageNumber.
	 */
	private final PDFCore mCore;
	/**
	 * Background measuring task handed in from outside; it is kept only so releaseResources can
	 * cancel it.
	 */
	private SafeAsyncTask<Void, Void, PointF> _sizingTask = null;
	private UserPageVO _userPageVO;

	public PDFPageView(Context context, PDFCore core) {
		super(context);
		mCore = core;
	}

	@Override
	public void releaseResources() {
		// Teardown order: base resources, helper tasks, page data, sizing task, then the asset
		// layer. Each field is nulled, so a repeated call skips these steps.
		super.releaseResources();

		if (_pageHelper != null) {
			_pageHelper.cancelRunningTask();
			_pageHelper = null;
		}

		_userPageVO = null;

		if (_sizingTask != null) {
			_sizingTask.cancel(true);
			_sizingTask = null;
		}

		if (mAssetsViewGroup != null) {
			mAssetsViewGroup.destroy();
			mAssetsViewGroup = null;
		}
	}

	@Override
	protected Bitmap drawPage(int sizeX, int sizeY, int patchX, int patchY,
			int patchWidth, int patchHeight, float zoomLevel) {
		return mCore.drawPage(mPageNumber, sizeX, sizeY, patchX, patchY,
				patchWidth, patchHeight, zoomLevel);
	}

	@Override
	protected LinkInfo[] getLinkInfo() {
		return mCore.getPageLinks(mPageNumber);
	}

	public boolean isPageLoaded() {
		// The page counts as loaded when the base view's busy indicator is null.
		return mBusyIndicator == null;
	}

	public void setSizingTask(SafeAsyncTask<Void, Void, PointF> sizingTask) {
		_sizingTask = sizingTask;
	}

	public void setData(final UserPageVO userPageVO) {
		_userPageVO = userPageVO;
		// A new helper is made whenever data is set, so the update methods do nothing until
		// setData has run.
		_pageHelper = new PageHelper(this);
	}

	public UserPageVO getData() {
		return _userPageVO;
	}

	private PageHelper _pageHelper;

	public void upDateAssetsView() {
		if (_pageHelper != null)
			_pageHelper.upDateAssetsToPage();
	}

	public void upDateHighLightView() {
		if (_pageHelper != null)
			_pageHelper.upDateHighLightOnPage();
	}

	public AssetLayout getAssetsViewGroup() {
		return mAssetsViewGroup;
	}

	@Override
	protected void assetPageAdded() {
		// The managers are built from the page data stored at this moment, so they see whatever
		// setData last provided.
		PenToolManager penToolManager = new PenToolManager(getContext());
		penToolManager.setPageVO(_userPageVO);
		mAssetsViewGroup.setPenToolManager(penToolManager);

		HighlightManager highlightManager = new HighlightManager(getContext());
		highlightManager.setPageVO(_userPageVO);
		mAssetsViewGroup.setHighlightManager(highlightManager);
	}

	@Override
	public void postInvalidate() {
		if (mAssetsViewGroup != null) {
			// The asset overlay is invalidated too, so drawings and highlights redraw along with
			// the page.
			mAssetsViewGroup.postInvalidate();
		}
		super.postInvalidate();
	}

	@Override
	protected void pageloadfinished() {
		if (getData() != null) {
			// The helper is present whenever data is, because setData sets both. Assets are added
			// before the page-load listeners are notified.
			_pageHelper.addAssetsToPage();
			GlobalDataManager.getInstance().getLocalBookData()
					.notifyPageLoadListener();
		}
	}
}
