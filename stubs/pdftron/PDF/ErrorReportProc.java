/*
 * Stand-in for pdftron.PDF.ErrorReportProc of the PDFTron PDFNet SDK for Android (a commercial
 * renderer that no package registry serves). Only the members the reader calls are here; the
 * work is done by Apache PDFBox.
 */
package pdftron.PDF;

/**
 * Told about errors met while a page is drawn.
 */
public interface ErrorReportProc {

	void reportError(String message, Object data);
}
