/*
 * Wraps one PDFTron document opened from a file path and answers page-level queries for the
 * renderer. Callers pass zero-based page indexes, which are turned into the library's one-based
 * page numbers. drawPage renders a zoomed patch of one page into a bitmap, while getPageSize and
 * countPages report geometry. Apart from the constructor, library failures are printed and turned
 * into null, an empty size or zero rather than thrown.
 */
package com.rentalio.bookreader.renderer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.util.DisplayMetrics;
import android.util.Log;

import com.rentalio.kitaboo.constants.Constants;

import pdftron.Common.PDFNetException;
import pdftron.PDF.ErrorReportProc;
import pdftron.PDF.PDFDoc;
import pdftron.PDF.PDFDraw;
import pdftron.PDF.Page;
import pdftron.PDF.Rect;
import pdftron.SDF.SecurityHandler;

public class PDFCore {

	/**
	 * Shared by every call. drawPage synchronizes on it and takes the library read lock; the other
	 * queries do neither.
	 */
	PDFDoc mDoc;
	private Context _context;

	/**
	 * On a PDFNetException the stack trace is printed and the exception passed on, so no PDFCore
	 * is left with a null document.
	 */
	public PDFCore(Context mcontext, String path) throws PDFNetException {
		_context = mcontext;
		try {
			mDoc = new PDFDoc(path);
		} catch (PDFNetException e) {
			e.printStackTrace();
			throw e;
		}
	}

	public Bitmap drawPage(int mPageNumber, int pWidth, int pHeight,
			int patchX, int patchY, int patchWidth, int patchHeight,
			float zoomLevel) {
		// Index 0 draws page 1.
		int pageNum = mPageNumber + 1;
		Bitmap bmp = null;
		try {
			// Both the monitor and the read lock are held because the page's crop box is changed
			// while drawing. The finally block releases the read lock on every path, including the
			// out-of-memory return.
			synchronized (mDoc) {
				mDoc.lockRead();
				try {
				Page pg = mDoc.getPage(pageNum);
				if (pg != null) {
					// Kept so the crop box can be reset to the media box after drawing.
					Rect cropOld = pg.getMediaBox();
					PDFDraw mDraw = null;
					try {
						mDraw = new PDFDraw();
					} catch (PDFNetException e) {
						Log.d("PDF TRON CRASH", "PdfDraw Crash ");
						e.printStackTrace();
					}

					DisplayMetrics dm = _context.getResources()
							.getDisplayMetrics();
					int densityDpi = dm.densityDpi;
					mDraw.setDPI(densityDpi);
					// The output bitmap is exactly the requested patch size in pixels.
					mDraw.setImageSize(patchWidth, patchHeight);
					
					ErrorReportProc myError = new ErrorReportProc() {
						@Override
						public void reportError(String err, Object obj) {
							if(Constants.IS_DEBUG_ENABLED)
							{
								Log.e("PDFTron PDFDraw Error", err);
							}
						}
					};
					
					mDraw.setErrorReportProc(myError, null);

					// crop the page to the requested patch, in PDF coordinates (origin at bottom)
					double x1 = patchX / zoomLevel;
					double x2 = x1 + patchWidth / zoomLevel;
					double y1 = cropOld.getHeight() - patchY / zoomLevel;
					double y2 = y1 - patchHeight / zoomLevel;
					// Example: patchX 200, patchY 100, patch 400 by 300, zoom 2 and page height
					// 792 give x from 100 to 300 and y from 742 down to 592.
					Rect cropNew = new Rect(x1, y1, x2, y2);

					pg.setCropBox(cropNew);
					try {
						// A collection is requested before the bitmap allocation. If the
						// allocation still runs out of memory, the crop box is restored, the draw
						// object is destroyed and null is returned.
						System.gc();
						bmp = mDraw.getBitmap(pg);
					} catch (OutOfMemoryError e) {
						Log.d("PDF TRON CRASH", "Bitmap crash ");
						pg.setCropBox(cropOld);
						mDraw.destroy();
						return null;
					}
					// The page object is shared, so leaving the patch crop in place would change
					// later renders and sizes.
					pg.setCropBox(cropOld);
					mDraw.destroy();
				}
				return bmp;
				} finally {
					mDoc.unlockRead();
				}
			}
		} catch (PDFNetException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Reached only after an exception was caught and printed.
		return null;
	}

	public PointF getPageSize(int pos) {
		PointF pageSize;
		int pageNum;
		Page page;
		// -1 is treated like index 0, the first page.
		if (pos == -1) {
			pageNum = 1;
		} else
			pageNum = pos + 1;

		try {
			page = mDoc.getPage(pageNum);
			pageSize = new PointF((float) page.getPageWidth(),
					(float) page.getPageHeight());
		} catch (PDFNetException e) {
			e.printStackTrace();
			// On failure the size is (0, 0).
			pageSize = new PointF();
		}
		return pageSize;
	}

	public LinkInfo[] getPageLinks(int mPageNumber) {
		return null;
	}

	public boolean needsPassword() {
		return true;
	}

	public void authenticatePassword(String pass) {
		try {
			if (mDoc != null) {
				// Opens the standard security handler with the given password; library errors are
				// only printed.
				mDoc.initStdSecurityHandler(pass);
			}
		} catch (PDFNetException e) {
			e.printStackTrace();
		}
	}

	public int countPages() {
		int totalPages = 0;
		try {
			totalPages = mDoc.getPageCount();
		} catch (PDFNetException e) {
			// Returns 0 if the page count cannot be read.
			e.printStackTrace();
		}
		return totalPages;
	}

	public SecurityHandler getSecurityHandler() {

		return mDoc.getSecurityHandler();
	}

}
