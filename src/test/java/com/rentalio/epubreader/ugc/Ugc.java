package com.rentalio.epubreader.ugc;

import static com.rentalio.epubreader.EpubFixture.*;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TabHost;

import com.rentalio.epubreader.InitBook;
import com.rentalio.epubreader.PlayerActivity;
import com.rentalio.epubreader.R;
import com.rentalio.epubreader.customview.HighLightPopUp;
import com.rentalio.kitaboocloud.controller.UserController;

import org.json.JSONArray;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowViewGroup;

import java.util.concurrent.Callable;

/**
 * The user's side of highlights and notes in the reader: the host's start of the book, what the
 * page reports of a selection, the highlight pop-up's buttons, the note dialog, the yes/no alerts
 * and the highlights the reader hands the page to draw.
 */
final class Ugc {

	/**
	 * Robolectric's TabHost shadow keeps tabs in a list of its own and finds no tab widget in a
	 * view not yet in an activity; My Data's tabs run on the real TabHost.
	 */
	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	private Ugc() {
	}

	/** The host's signed-in user is the reader's user (the shelf keeps it in UserController). */
	static void signedIn(long userID) {
		UserController.getInstance(RuntimeEnvironment.getApplication()).getUserVO().setUserID(userID);
	}

	/** InitBook started with these extras opens the reader; its first chapter is loaded. */
	static PlayerActivity open(Intent start) throws Exception {
		InitBook initBook = Robolectric.buildActivity(InitBook.class, start).setup().get();
		Intent next = parseAndOpen(initBook);
		final PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class, next).setup().get();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return loadedUrl(player) != null;
			}
		});
		pageLoads(player);
		return player;
	}

	/** The host's start of a book its user reads with a class. */
	static Intent withClass(Intent start) {
		return start.putExtra("classAssociated", true).putExtra("isUGCShareEnabled", true)
				.putExtra("isNoteStudStudEnabled", true).putExtra("isHighStudStudEnabled", true);
	}

	/** The highlight pop-up once it is shown. */
	static HighLightPopUp waitForPopup() throws Exception {
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
				return window != null && window.isShowing() && window.getContentView() instanceof HighLightPopUp;
			}
		});
		return (HighLightPopUp) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	/** The page reports the user's selection of the text; the pop-up opens over it. */
	static HighLightPopUp select(PlayerActivity player, String text) throws Exception {
		page(player, "selectionRect", text, 10f, 20f, 120f, 40f, 110f, 20f);
		return waitForPopup();
	}

	/** A tap on a button of the pop-up shown last. */
	static void popupClick(int id) {
		View button = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id);
		assertNotNull(button);
		button.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The user selects words (range as the page gives it), writes a note on them and saves it. */
	static void writeNote(PlayerActivity player, String range, String text, int saveId) throws Exception {
		select(player, "words");
		popupClick(R.id.sNotesH);
		page(player, "selectionRangeForNote", range, "words");
		Dialog note = dialog();
		((EditText) note.findViewById(R.id.edtUserNote)).setText(text);
		note.findViewById(saveId).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		tapOutside();
	}

	/** A tap beside the pop-up shown last closes it (it is touchable outside). */
	static void tapOutside() {
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().dismiss();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Yes on the alert shown last. */
	static void answerYes() {
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(alert);
		alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The highlights a renderAllHighlight(json,isHr,isFixed) script hands the page. */
	static JSONArray drawn(String script) throws Exception {
		String json = script.substring("renderAllHighlight(".length(), script.lastIndexOf(",", script.lastIndexOf(",") - 1));
		return new JSONArray(new JSONArray("[" + json + "]").getString(0));
	}

	/** The highlights the reader hands the page when it has laid out the chapter again. */
	static JSONArray drawnIn(PlayerActivity player) throws Exception {
		ScriptLog.SCRIPTS.clear();
		page(player, "onPageCountdone", 3, 3);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return lastScript().startsWith("renderAllHighlight(");
			}
		});
		return drawn(lastScript());
	}

	/** The dialog shown last. */
	static Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}
}
