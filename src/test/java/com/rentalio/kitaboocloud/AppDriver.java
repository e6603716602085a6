package com.rentalio.kitaboocloud;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.rentalio.TestSupport;
import com.rentalio.kitaboocloud.views.BookView;
import com.rentalio.stubserver.StubServer;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

/**
 * Drives the app as a person would under Robolectric: screens are built from the intents the app
 * starts, and the main looper is idled while the stand-in server answers.
 */
final class AppDriver {

	private AppDriver() {
	}

	/** The stand-in server on a fresh copy of its data. */
	static StubServer startServer() throws Exception {
		return TestSupport.startServer(Files.createTempDirectory("stub-server").toFile());
	}

	interface DataChange {
		void apply(org.json.JSONObject data) throws Exception;
	}

	/**
	 * The stand-in server on a copy of its data that the change has edited (the server reads a
	 * state.json in its folder instead of data.json).
	 */
	static StubServer startServer(DataChange change) throws Exception {
		File dir = Files.createTempDirectory("stub-server").toFile();
		org.json.JSONObject data = new org.json.JSONObject(new String(Files.readAllBytes(new File("stubs/server/data/data.json").toPath()), "UTF-8"));
		change.apply(data);
		Files.write(new File(dir, "state.json").toPath(), data.toString().getBytes("UTF-8"));
		return TestSupport.startServer(dir);
	}

	/**
	 * Idles the main looper until the condition holds (at most 60 s: AsyncTask.execute() queues
	 * behind the shelf's sync task, which sleeps 4.5 s, once per shelf of the run).
	 */
	static void idleUntil(String what, BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 60000;
		while (System.currentTimeMillis() < end) {
			ShadowLooper.idleMainLooper();
			if (condition.getAsBoolean()) {
				return;
			}
			Thread.sleep(20);
		}
		fail("timed out waiting for " + what);
	}

	/** Idles the main looper for a while, so that answers that should not come have had time. */
	static void idleFor(long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(20);
		}
	}

	/**
	 * Builds the screen of the intent as the top of the task (the shelf asks the system which
	 * activity is on top).
	 */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T open(Intent intent) throws Exception {
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = intent.getComponent();
		shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Activity.ACTIVITY_SERVICE))
				.setTasks(Collections.singletonList(task));
		Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		T activity = (T) Robolectric.buildActivity(screen, intent).setup().get();
		ShadowLooper.idleMainLooper();
		return activity;
	}

	/** The intent of the next screen the activity starts, once it has started one. */
	static Intent nextIntent(Activity from) throws InterruptedException {
		final Intent[] next = new Intent[1];
		idleUntil("a screen after " + from.getClass().getSimpleName(), () -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
		return next[0];
	}

	/** The next screen the activity starts, built. */
	static <T extends Activity> T next(Activity from) throws Exception {
		return open(nextIntent(from));
	}

	/** The program's start: the launcher, then the screen it opens. */
	static <T extends Activity> T start() throws Exception {
		// a device with free storage (Robolectric reports none)
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 19, 1 << 19);
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		return next(open(launch));
	}

	static void type(Activity screen, int id, String text) {
		EditText field = (EditText) screen.findViewById(id);
		assertNotNull(field);
		field.setText(text);
	}

	/** From the start: the login screen, the user's name and password, then the shelf. */
	static <T extends Activity> T signIn(String userName, String password) throws Exception {
		Activity login = start();
		type(login, R.id.edtUserName, userName);
		type(login, R.id.edtPassword, password);
		login.findViewById(R.id.btnSignIn).performClick();
		return next(login);
	}

	/** The texts a person sees on the screen (shown views inside the window). */
	static List<String> texts(Activity screen) {
		List<String> texts = new ArrayList<String>();
		collectTexts(screen.getWindow().getDecorView(), texts);
		return texts;
	}

	static void collectTexts(View view, List<String> texts) {
		if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collectTexts(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}

	/** The first shown view of the type that the condition accepts. */
	static <V extends View> V find(Activity screen, Class<V> type, java.util.function.Predicate<V> condition) {
		List<View> found = new ArrayList<View>();
		findViews(screen.getWindow().getDecorView(), type, condition, found);
		return found.isEmpty() ? null : type.cast(found.get(0));
	}

	private static <V extends View> void findViews(View view, Class<V> type, java.util.function.Predicate<V> condition, List<View> found) {
		if (type.isInstance(view) && view.isShown() && condition.test(type.cast(view))) {
			found.add(view);
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				findViews(((ViewGroup) view).getChildAt(i), type, condition, found);
			}
		}
	}

	/** The shown book view of the title (in the download panel or a category). */
	static BookView bookView(Activity screen, String title) {
		return find(screen, BookView.class, view -> title.equals(view.getData().getBookTitle()));
	}

	/** Taps the shown book of the title, as a person taps it in its list or grid. */
	static void tapBook(Activity screen, String title) {
		BookView view = bookView(screen, title);
		assertNotNull(title, view);
		if (view.getParent() instanceof GridView) {
			GridView grid = (GridView) view.getParent();
			grid.performItemClick(view, grid.getPositionForView(view), 0);
		} else {
			view.performClick();
		}
		ShadowLooper.idleMainLooper();
	}

	/** Answers the latest alert with its positive (true) or negative button. */
	static void answerAlert(boolean positive) {
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(alert);
		alert.getButton(positive ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	/** A shelf file of the user's book folder: the unpacked book of the server's data. */
	static File serverBook(long bookID) {
		return new File("stubs/server/data/books/" + bookID);
	}
}
