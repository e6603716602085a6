/*
 * An activity that runs only the default onCreate and sets no content view.
 */
package com.rentalio.bookreader.views.link;

import android.app.Activity;
import android.os.Bundle;

public class HtmlViewActivity extends Activity {

	@Override
	protected void onCreate(Bundle saveInstnace) {
		super.onCreate(saveInstnace);
	}

}
