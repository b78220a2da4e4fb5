/*
 * Timer task that switches to the splash activity's UI thread and calls openMatchArea there, so
 * the call never runs on the Timer's own background thread.
 */
package app.tasks;

import himanshu.hand_cricket.SplashActivity;

import java.util.TimerTask;

/**
 * This runs on the Timer thread and opens the match area from the UI thread.
 */
public class OpenMatchAreaTask extends TimerTask {
	public final SplashActivity activity;

	public OpenMatchAreaTask(SplashActivity splashActivity) {
		super();
		activity = splashActivity;
	}

	@Override
	public void run() {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				activity.openMatchArea();
			}
		});
	}
}
