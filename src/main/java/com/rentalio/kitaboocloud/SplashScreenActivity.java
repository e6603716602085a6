package com.rentalio.kitaboocloud;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.rentalio.database.controller.DBController;
import com.rentalio.kitaboo.constants.Constants;
import com.rentalio.kitaboo.constants.enums.KitabooBookShelfType;
import com.rentalio.kitaboo.constants.enums.KitabooPlayerType;
import com.rentalio.kitaboo.constants.utils.Utils;
import com.rentalio.kitaboocloud.bookshelf_5_0.login.NewLoginScreen;

/**
 * The launcher. It stores the shelf and player types that the shelf and the readers read
 * ("myPrefs", {@link Constants#BOOKSHELF_TYPE} and {@link Constants#PLAYER_TYPE}), then opens the
 * login screen when nobody is signed in, else the shelf. The shelf restarts it with the extra
 * "requestCode": 1005 switches to the category shelf, 1006 to the collection shelf.
 */
public class SplashScreenActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		boolean isMobile = Utils.isMobile(this);
		String shelfType = Utils.getSharedPreferenceStringValue(this, "myPrefs", Constants.BOOKSHELF_TYPE, "");
		int requestCode = getIntent().getIntExtra("requestCode", 0);
		if (requestCode == 1006) {
			shelfType = KitabooBookShelfType.BOOK_COLLECTION.toString();
		} else if (requestCode == 1005 || shelfType.isEmpty()) {
			shelfType = (isMobile ? KitabooBookShelfType.MOBILE : KitabooBookShelfType.TAB_ENTERPRISE).toString();
		}
		Utils.insertSharedPrefernceStringValues(this, "myPrefs", Constants.BOOKSHELF_TYPE, shelfType);
		Utils.insertSharedPrefernceStringValues(this, "myPrefs", Constants.PLAYER_TYPE,
				(isMobile ? KitabooPlayerType.MOBILE : KitabooPlayerType.TAB_ENTERPRISE).toString());

		Intent next;
		if (DBController.getInstance(this).getManager().isCheckLogin()) {
			next = getBookShelfIntent(this);
		} else {
			next = new Intent(this, NewLoginScreen.class);
		}
		startActivity(next);
		finish();
	}

	/**
	 * The shelf for the stored shelf type: the collection shelf on tablets for BOOK_COLLECTION,
	 * else the category shelf.
	 */
	public static Intent getBookShelfIntent(Context context) {
		String shelfType = Utils.getSharedPreferenceStringValue(context, "myPrefs", Constants.BOOKSHELF_TYPE, "");
		if (shelfType.equalsIgnoreCase(KitabooBookShelfType.BOOK_COLLECTION.toString()) && !Utils.isMobile(context)) {
			return new Intent(context, KitabooBookCollectionActivity.class);
		}
		return new Intent(context, KitabooActivity.class);
	}
}
