/*
 * A WebView subclass with only the code and XML-inflation constructors, so it behaves exactly like
 * a plain WebView wherever it is placed.
 */
package com.rentalio.epubreader.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class AllinOneView extends WebView {

    public AllinOneView(Context context) {
        super(context);
    }

    public AllinOneView(Context context, AttributeSet attr) {
        super(context, attr);
    }
}
