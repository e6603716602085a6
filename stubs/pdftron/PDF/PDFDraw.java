/*
 * Stand-in for pdftron.PDF.PDFDraw of the PDFTron PDFNet SDK for Android (a commercial renderer
 * that no package registry serves). Only the members the reader calls are here; Apache PDFBox
 * draws the page, and the pixels are copied into an android.graphics.Bitmap.
 */
package pdftron.PDF;

import android.graphics.Bitmap;

import org.apache.pdfbox.pdmodel.common.PDRectangle;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.IOException;

import pdftron.Common.PDFNetException;

/**
 * Draws the crop box of a page into a bitmap of the size set with setImageSize, or at the set DPI
 * when no size is set.
 */
public class PDFDraw {

	private int mDpi = 72;
	private int mWidth;
	private int mHeight;
	private ErrorReportProc mErrorProc;
	private Object mErrorData;

	public PDFDraw() throws PDFNetException {
	}

	public void setDPI(int dpi) throws PDFNetException {
		mDpi = dpi;
	}

	public void setImageSize(int width, int height) throws PDFNetException {
		mWidth = width;
		mHeight = height;
	}

	public void setErrorReportProc(ErrorReportProc proc, Object data) throws PDFNetException {
		mErrorProc = proc;
		mErrorData = data;
	}

	/**
	 * Draws the page's crop box, white behind the content. With an image size of 300 x 400 and a
	 * crop box of 150 x 200 points, the page is drawn at 2 pixels a point.
	 */
	public Bitmap getBitmap(Page page) throws PDFNetException {
		Rect box = page.getDrawBox();
		double left = Math.min(box.x1, box.x2);
		double top = Math.max(box.y1, box.y2);
		double boxWidth = Math.abs(box.x2 - box.x1);
		double boxHeight = Math.abs(box.y2 - box.y1);
		int width = (mWidth > 0) ? mWidth : (int) Math.ceil(boxWidth * mDpi / 72.0);
		int height = (mHeight > 0) ? mHeight : (int) Math.ceil(boxHeight * mDpi / 72.0);
		if (width <= 0 || height <= 0 || boxWidth <= 0 || boxHeight <= 0) {
			return null;
		}
		float scale = (float) Math.min(width / boxWidth, height / boxHeight);

		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		Graphics2D graphics = image.createGraphics();
		graphics.setBackground(java.awt.Color.WHITE);
		graphics.clearRect(0, 0, width, height);
		synchronized (page.mDoc) {
			try {
				// PDFBox puts the top left corner of the page's own crop box at the origin, so the
				// drawing is moved to put the asked box's top left corner there instead.
				PDRectangle pageBox = page.mPage.getCropBox();
				graphics.translate(-(left - pageBox.getLowerLeftX()) * scale, -(pageBox.getUpperRightY() - top) * scale);
				page.mDoc.getRenderer().renderPageToGraphics(page.mIndex, graphics, scale);
			} catch (IOException e) {
				if (mErrorProc != null) {
					mErrorProc.reportError(e.toString(), mErrorData);
				}
				throw new PDFNetException("Cannot draw page " + (page.mIndex + 1), e);
			} finally {
				graphics.dispose();
			}
		}

		int[] pixels = image.getRGB(0, 0, width, height, null, 0, width);
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
		return bitmap;
	}

	public void destroy() throws PDFNetException {
		mErrorProc = null;
		mErrorData = null;
	}
}
