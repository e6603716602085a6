/*
 * Stand-in for pdftron.PDF.Page of the PDFTron PDFNet SDK for Android (a commercial renderer that
 * no package registry serves). Only the members the reader calls are here; the work is done by
 * Apache PDFBox. Page rotation (/Rotate) is not taken into account.
 */
package pdftron.PDF;

import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;

import pdftron.Common.PDFNetException;

/**
 * One page of a PDFDoc. The crop box set here only limits what PDFDraw draws of this page
 * object; the document is not changed.
 */
public class Page {

	final PDFDoc mDoc;
	final int mIndex;
	final PDPage mPage;
	private Rect mCropBox;

	Page(PDFDoc doc, int index, PDPage page) {
		mDoc = doc;
		mIndex = index;
		mPage = page;
	}

	public Rect getMediaBox() throws PDFNetException {
		synchronized (mDoc) {
			return toRect(mPage.getMediaBox());
		}
	}

	public void setCropBox(Rect box) {
		mCropBox = box;
	}

	/**
	 * The area PDFDraw draws: the crop box set here, else the page's own crop box.
	 */
	Rect getDrawBox() {
		if (mCropBox != null) {
			return mCropBox;
		}
		synchronized (mDoc) {
			return toRect(mPage.getCropBox());
		}
	}

	public double getPageWidth() throws PDFNetException {
		synchronized (mDoc) {
			return mPage.getCropBox().getWidth();
		}
	}

	public double getPageHeight() throws PDFNetException {
		synchronized (mDoc) {
			return mPage.getCropBox().getHeight();
		}
	}

	private static Rect toRect(PDRectangle box) {
		return new Rect(box.getLowerLeftX(), box.getLowerLeftY(), box.getUpperRightX(), box.getUpperRightY());
	}
}
