package com.rentalio.kitaboocloud;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.rentalio.BookFixture;
import com.rentalio.TestSupport;
import com.rentalio.epubreader.InitBook;
import com.rentalio.kitaboo.constants.Constants;
import com.rentalio.kitaboocloud.controller.UserController;
import com.rentalio.kitaboocloud.datamodel.UserBookVO;
import com.rentalio.kitaboocloud.datamodel.UserSettingVO;
import com.rentalio.kitaboocloud.datamodel.UserVO;
import com.rentalio.kitaboocloud.interfaces.IBook;
import com.rentalio.stubserver.StubServer;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

/**
 * The host's part of a start (README: the start command). It starts the stand-in server
 * (stubs/server, on a copy of its data under target/stub-server) and points the app at it, launches
 * the app's launcher activity under Robolectric, follows each screen that one opens, then prints the visible texts of the
 * screen reached and draws it into target/start.png. Not a test: surefire runs it only by name.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

	@Test
	public void start() throws Exception {
		StubServer server = TestSupport.startServer(new File("target/stub-server"));
		System.out.println("Stand-in server: " + server.getBaseUrl());
		Context app = RuntimeEnvironment.getApplication();
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// a device with free storage, where the app's task is the one on top
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 19, 1 << 19);
		String[] steps = System.getProperty("steps", "").split(";");
		// "pdf <title>": the device's part, before the app starts: a PDF book on its storage, where the
		// shelf finds prepacked books (these have no ISBN)
		for (int i = 0; i < steps.length; i++) {
			if (steps[i].trim().startsWith("pdf ")) {
				BookFixture.build(new File(app.getExternalFilesDir(""), Constants.getROOTFOLDER()), 7001 + i, "Free", "",
						steps[i].trim().substring(4));
			}
		}
		Activity activity = follow(null, intent);
		// "type <id> <text>; click <id>; tap <shown text>; touch <id>; back": what a person does next; "epub <folder>":
		// a host's start of the epub reader for the signed-in user
		for (String step : steps) {
			String[] words = step.trim().split(" ", 3);
			if (words[0].equals("pdf")) {
				continue;
			} else if (words[0].equals("epub")) {
				activity = follow(activity, epubHost(app, new File(step.trim().substring(5))));
			}
			View view = words.length < 2 || words[0].equals("epub") ? null : words[0].equals("tap") ? find(root(activity), step.trim().substring(4), 0)
					: find(root(activity), null, activity.getResources().getIdentifier(words[1], "id", activity.getPackageName()));
			if (words[0].equals("back")) {
				activity.onBackPressed();
			} else if (words[0].equals("type") && view instanceof TextView) {
				((TextView) view).setText(words.length > 2 ? words[2] : "");
				// a field with an IME action (search) acts on it as the keyboard's action key does
				if ((((TextView) view).getImeOptions() & EditorInfo.IME_MASK_ACTION) > EditorInfo.IME_ACTION_NONE) {
					((TextView) view).onEditorAction(((TextView) view).getImeOptions() & EditorInfo.IME_MASK_ACTION);
				}
			} else if (words[0].equals("touch") && view != null) {
				// a finger's tap in the middle of a view that takes touches, not clicks (a book's page)
				int[] at = new int[2];
				view.getLocationInWindow(at);
				long now = SystemClock.uptimeMillis();
				for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
					activity.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(now, now, action,
							at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f, 0));
				}
			} else if (view != null) {
				while (!view.isClickable() && view.getParent() instanceof View && !(view.getParent() instanceof AdapterView)) {
					view = (View) view.getParent();
				}
				if (view.getParent() instanceof AdapterView) {
					AdapterView<?> list = (AdapterView<?>) view.getParent();
					list.performItemClick(view, list.getPositionForView(view), 0);
				} else {
					view.performClick();
				}
			} else if (!words[0].isEmpty() && !words[0].equals("epub")) {
				System.out.println("No view for step: " + step.trim());
			}
			if (!words[0].isEmpty()) {
				settle();
			}
			activity = follow(activity, shadowOf(activity).getNextStartedActivity());
		}
		View root = activity.getWindow().getDecorView();
		// drawn before the texts are read: a pager's smooth scroll to the tapped page moves on as it is drawn
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		System.out.println("Screen: " + activity.getClass().getName());
		printTexts(root);
		if (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()) {
			System.out.println("Dialog:");
			printTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
		}
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Picture: target/start.png");
	}

	/**
	 * The host's part of an epub book: it puts the unpacked book (a folder named by the book's id) where
	 * InitBook looks and returns InitBook's start with the extras it reads, from what the app keeps of the
	 * signed-in user and, where the shelf lists the book, of the book.
	 */
	private static Intent epubHost(Context app, File folder) throws Exception {
		long bookID = Long.parseLong(folder.getName());
		FileUtils.copyDirectory(folder, new File(Constants.ALLBOOKROOTPATH + bookID));
		UserVO user = UserController.getInstance(app).getUserVO();
		UserSettingVO settings = UserController.getInstance(app).getUserSettings();
		UserBookVO book = new UserBookVO();
		for (IBook listed : UserController.getInstance(app).getBookManager().getBookCollection()) {
			book = listed.getBookID() == bookID ? (UserBookVO) listed : book;
		}
		return new Intent(app, InitBook.class).putExtra("bookid", bookID).putExtra("bookversion", book.getUpdatedBookVersion())
				.putExtra("booktype", "EPUB").putExtra("title", book.getBookTitle()).putExtra("isEncrypt", false)
				.putExtra("classAssociated", book.IsClassAssociated()).putExtra("id", user.getUserID())
				.putExtra("clientID", user.getClientID()).putExtra("firstName", user.getFirstName())
				.putExtra("lastName", user.getLastName()).putExtra("userName", user.getUserName())
				.putExtra("userToken", user.getToken()).putExtra("roleName", user.getRoleName())
				.putExtra("isHighStudStudEnabled", settings.isHighlightStudentStudentEnable())
				.putExtra("isHighTechStudEnabled", settings.isHighlightTeacherStudentEnable())
				.putExtra("isHighlightEnabled", settings.getIsHighlightEnabled()).putExtra("isNoteEnabled", settings.getIsNoteEnabled())
				.putExtra("isNoteStudStudEnabled", settings.isNoteStudentStudentEnable())
				.putExtra("isNoteTechStudEnabled", settings.isNoteTeacherStudentEnable())
				.putExtra("isAutoLogOffEnabled", settings.getIsAutoLogOffEnabled())
				.putExtra("isUGCShareEnabled", settings.getIsUgcShareEnabled());
	}

	/** Builds each screen that is started, as the top of the app's task, until one starts none. */
	private static Activity follow(Activity activity, Intent intent) throws Exception {
		while (intent != null) {
			ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
			task.topActivity = intent.getComponent();
			shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
			Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			activity = Robolectric.buildActivity(screen, intent).setup().get();
			settle();
			intent = shadowOf(activity).getNextStartedActivity();
		}
		return activity;
	}

	/** Lets three seconds pass, on the app's clock and its background threads, as they do on a device. */
	private static void settle() throws InterruptedException {
		for (int i = 0; i < 150; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			Thread.sleep(20);
		}
	}

	/** Where a person looks: the showing dialog or popup, else the screen. */
	private static View root(Activity activity) {
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		if (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()) {
			return ShadowDialog.getLatestDialog().getWindow().getDecorView();
		}
		return popup != null && popup.isShowing() ? popup.getContentView() : activity.getWindow().getDecorView();
	}

	/** The shown view with the id, or showing the text. */
	private static View find(View view, String text, int id) {
		if (!view.isShown() || (text == null ? view.getId() == id : view instanceof TextView && text.equals(((TextView) view).getText().toString()))) {
			return view.isShown() ? view : null;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = find(((ViewGroup) view).getChildAt(i), text, id);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private static void printTexts(View view) {
		if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
			return;
		}
		if (view instanceof EditText) {
			EditText field = (EditText) view;
			System.out.println("  [field] " + (field.getText().length() > 0 ? field.getText() : field.getHint()));
		} else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
