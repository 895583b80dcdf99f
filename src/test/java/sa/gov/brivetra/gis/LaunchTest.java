/*
 * Follows a cold start from the main screen through the splash screen and back, checking that the
 * bundled database has been copied in by the end.
 */
package sa.gov.brivetra.gis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import sa.gov.brivetra.gis.dal.Region;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	@Test
	public void splashThenMainScreenWithTheBundledDatabaseCopiedIn() throws Exception {
		// Async tasks run at once on the calling thread, so the database copy finishes without
		// waiting on a background executor.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		MainActivity.firstShow = true; // a new process: other tests have launched the app before
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ShadowActivity.IntentForResult splashRequest = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(SplashActivity.class.getName(), splashRequest.intent.getComponent().getClassName());

		Activity splash = Robolectric.buildActivity(SplashActivity.class, splashRequest.intent).setup().get();
		// Advances the clock five seconds so the splash screen's timed finish has run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertTrue(splash.isFinishing());
		// The splash result is passed to main by hand, because the two activities were built
		// separately.
		shadowOf(main).receiveResult(splashRequest.intent, shadowOf(splash).getResultCode(), new Intent());
		shadowOf(Looper.getMainLooper()).idle();

		assertTrue(main.findViewById(R.id.rlKidneyCenter).isShown());
		// Thirteen regions come back for -1, which shows the copy landed.
		assertEquals(13, Region.getInstance().getAll(-1).size());
	}
}
