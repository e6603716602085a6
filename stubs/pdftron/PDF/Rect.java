/*
 * Stand-in for pdftron.PDF.Rect of the PDFTron PDFNet SDK for Android (a commercial renderer that
 * no package registry serves). Only the members the reader calls are here; the work is done by
 * Apache PDFBox.
 */
package pdftron.PDF;

/**
 * A rectangle in PDF points, whose y axis points up.
 */
public class Rect {

	final double x1;
	final double y1;
	final double x2;
	final double y2;

	public Rect(double x1, double y1, double x2, double y2) {
		this.x1 = x1;
		this.y1 = y1;
		this.x2 = x2;
		this.y2 = y2;
	}

	public double getHeight() {
		return Math.abs(y2 - y1);
	}
}
