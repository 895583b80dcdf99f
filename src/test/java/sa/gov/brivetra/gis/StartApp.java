/*
 * Runs the app's startup path as a manual tool rather than a check. It builds the manifest's
 * launcher activity, then serves each activity that activity starts for a result, advancing the
 * clock until that activity finishes and handing its result back. Finally it prints the shown
 * texts and draws the window into a PNG. Native graphics mode makes draw put real pixels into the
 * bitmap.
 */
package sa.gov.brivetra.gis;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Starts the app under Robolectric as Android would: the launcher activity from the manifest, the
 * activities it starts for a result, their results handed back, the clock advanced and the app's
 * AsyncTasks run. Prints the screen that shows and saves it as target/start-app.png.
 * Run with: mvn -q test -Dtest=StartApp (kept out of the test suite).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

	@Test
	public void start() throws Exception {
		// AsyncTasks run their background part in place; their results are posted to the main looper.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// The launcher intent comes from the manifest's launcher entry, so this follows whatever
		// activity the manifest declares.
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Activity main = (Activity) Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();

		ShadowActivity.IntentForResult request;
		// The loop runs while main keeps starting activities for a result. Each receiveResult can
		// start the next one.
		while ((request = shadowOf(main).getNextStartedActivityForResult()) != null) {
			Activity started = Robolectric.buildActivity(
					Class.forName(request.intent.getComponent().getClassName()).asSubclass(Activity.class),
					request.intent).setup().get();
			// Each started activity gets at most 60 simulated seconds. One that never finishes
			// hands back whatever result code and data it has set by then.
			for (int i = 0; i < 60 && !started.isFinishing(); i++)
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			shadowOf(main).receiveResult(request.intent, shadowOf(started).getResultCode(),
					shadowOf(started).getResultIntent());
		}
		// Five more seconds let delayed posts that follow the last result run before the screen is
		// read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));

		System.out.println("Screen: " + main.getTitle());
		View root = main.getWindow().getDecorView();
		printTexts(root);
		// The decor view is drawn at its laid-out size. At xhdpi one dp is two pixels, so the
		// 360dp width gives 720 pixels.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File png = new File("target/start-app.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			// PNG is lossless, so the quality value of 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Saved " + png.getAbsolutePath());
	}

	private static void printTexts(View view) {
		// isShown is false when the view or any ancestor is not visible, so hidden subtrees are
		// skipped whole.
		if (!view.isShown())
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			System.out.println("  " + ((TextView) view).getText());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				printTexts(((ViewGroup) view).getChildAt(i));
	}
}
