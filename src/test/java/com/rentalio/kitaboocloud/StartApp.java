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
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.rentalio.TestSupport;
import com.rentalio.stubserver.StubServer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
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
		Activity activity = follow(null, intent);
		// -Dsteps="type <id> <text>; click <id>; tap <shown text>; back": what a person does next
		for (String step : System.getProperty("steps", "").split(";")) {
			String[] words = step.trim().split(" ", 3);
			View view = words.length < 2 ? null : words[0].equals("tap") ? find(root(activity), step.trim().substring(4), 0)
					: find(root(activity), null, activity.getResources().getIdentifier(words[1], "id", activity.getPackageName()));
			if (words[0].equals("back")) {
				activity.onBackPressed();
			} else if (words[0].equals("type") && view instanceof TextView) {
				((TextView) view).setText(words.length > 2 ? words[2] : "");
				// a field with an IME action (search) acts on it as the keyboard's action key does
				if ((((TextView) view).getImeOptions() & EditorInfo.IME_MASK_ACTION) > EditorInfo.IME_ACTION_NONE) {
					((TextView) view).onEditorAction(((TextView) view).getImeOptions() & EditorInfo.IME_MASK_ACTION);
				}
			} else if (view != null) {
				while (!view.isClickable() && view.getParent() instanceof View) {
					view = (View) view.getParent();
				}
				view.performClick();
			} else if (!words[0].isEmpty()) {
				System.out.println("No view for step: " + step.trim());
			}
			for (int i = 0; i < 150 && !words[0].isEmpty(); i++) {
				ShadowLooper.idleMainLooper();
				Thread.sleep(20);
			}
			activity = follow(activity, shadowOf(activity).getNextStartedActivity());
		}
		View root = activity.getWindow().getDecorView();
		System.out.println("Screen: " + activity.getClass().getName());
		printTexts(root);
		if (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()) {
			System.out.println("Dialog:");
			printTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
		}
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Picture: target/start.png");
	}

	/** Builds each screen that is started, as the top of the app's task, until one starts none. */
	private static Activity follow(Activity activity, Intent intent) throws Exception {
		while (intent != null) {
			ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
			task.topActivity = intent.getComponent();
			shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
			Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			activity = Robolectric.buildActivity(screen, intent).setup().get();
			ShadowLooper.idleMainLooper();
			intent = shadowOf(activity).getNextStartedActivity();
		}
		return activity;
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
