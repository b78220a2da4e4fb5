/*
 * Robolectric test that launches SplashActivity and checks its timed steps: the views appear after
 * the first delay, then the match area starts and the splash finishes.
 */
package himanshu.hand_cricket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app from its launcher activity, as the device does.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

	@Test
	public void showsItsViewsThenOpensTheMatchAreaAndFinishes() throws Exception {
		SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// Right after setup the image is still invisible; the sleep lets ShowViewsTask's Timer
		// fire, and idle then runs the posted visibility change.
		assertEquals(View.INVISIBLE, activity.splashImage.getVisibility());

		Thread.sleep(1000);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, activity.splashImage.getVisibility());
		assertEquals(View.VISIBLE, activity.splashText.getVisibility());
		assertFalse(activity.isFinishing());

		// Two more seconds pass the second delay, after which MatchAreaActivity must have been
		// started and the splash must be finishing.
		Thread.sleep(2000);
		shadowOf(Looper.getMainLooper()).idle();
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(MatchAreaActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}
}
