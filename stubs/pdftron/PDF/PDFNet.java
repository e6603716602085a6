/*
 * Stand-in for pdftron.PDF.PDFNet of the PDFTron PDFNet SDK for Android (a commercial renderer
 * that no package registry serves). Only the members the reader calls are here; the work is done
 * by Apache PDFBox, which needs no licence key, resource file or viewer cache.
 */
package pdftron.PDF;

import android.content.Context;

import pdftron.Common.PDFNetException;

/**
 * Library set-up. With PDFBox there is nothing to set up, so these calls only accept the values.
 */
public class PDFNet {

	private PDFNet() {
	}

	public static void initialize(Context context, int resourceId, String licenseKey) throws PDFNetException {
	}

	public static void setViewerCache(int maxCacheSize, boolean onDisk) throws PDFNetException {
	}

	public static void setDefaultDiskCachingEnabled(boolean enabled) throws PDFNetException {
	}
}
