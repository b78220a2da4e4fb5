/*
 * Timer task that makes the splash image and text visible; the Timer fires on a background thread,
 * so both changes are posted through runOnUiThread, because Android views may only change on the
 * main thread.
 */
package app.tasks;

import android.view.View;

import himanshu.hand_cricket.SplashActivity;

import java.util.TimerTask;

/**
 * This runs on the Timer thread and reveals the splash image and text on the UI thread.
 */
public class ShowViewsTask extends TimerTask {
	public final SplashActivity activity;

	public ShowViewsTask(SplashActivity splashActivity) {
		super();
		activity = splashActivity;
	}

	@Override
	public void run() {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				activity.splashImage.setVisibility(View.VISIBLE);
				activity.splashText.setVisibility(View.VISIBLE);
			}
		});
	}
}
