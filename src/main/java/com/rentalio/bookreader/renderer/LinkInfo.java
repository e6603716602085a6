package com.rentalio.bookreader.renderer;

import android.graphics.RectF;

/**
 * Area of a link on a rendered page, in page coordinates. PDFCore reports no links yet, so no
 * instance is made.
 */
public class LinkInfo extends RectF {
}
