/*
 * Stand-in for pdftron.Common.PDFNetException of the PDFTron PDFNet SDK for Android (a commercial
 * renderer that no package registry serves). Only the members the reader calls are here; the
 * work is done by Apache PDFBox.
 */
package pdftron.Common;

/**
 * Thrown when a document or page cannot be read.
 */
public class PDFNetException extends Exception {

	public PDFNetException(String message) {
		super(message);
	}

	public PDFNetException(String message, Throwable cause) {
		super(message, cause);
	}
}
