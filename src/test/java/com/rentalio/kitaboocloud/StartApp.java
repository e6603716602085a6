package com.rentalio.kitaboocloud;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.rentalio.TestSupport;
import com.rentalio.stubserver.StubServer;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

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
		Activity activity = null;
		while (intent != null) {
			Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			activity = Robolectric.buildActivity(screen, intent).setup().get();
			ShadowLooper.idleMainLooper();
			intent = shadowOf(activity).getNextStartedActivity();
		}
		View root = activity.getWindow().getDecorView();
		System.out.println("Screen: " + activity.getClass().getName());
		printTexts(root);
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Picture: target/start.png");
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
