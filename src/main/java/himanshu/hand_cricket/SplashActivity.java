/*
 * Shows a splash screen whose image and text start hidden, schedules two tasks on one Timer at 600
 * ms and 2700 ms after creation, and cancels that timer on destroy; openMatchArea starts
 * MatchAreaActivity and closes the splash.
 */
package himanshu.hand_cricket;

import androidx.appcompat.app.AppCompatActivity;

import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.tasks.ShowViewsTask;

import app.tasks.OpenMatchAreaTask;

import java.util.Timer;
import java.util.TimerTask;

public class SplashActivity extends AppCompatActivity {
	public ImageView splashImage;
	public TextView splashText;
	public SharedPreferences prefs;
	public Timer timer;
	public TimerTask timerTask;
	public Intent intent;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.splash);

		splashImage = findViewById(R.id.splash_img);
		splashText = findViewById(R.id.splash_txt);

		prefs = getSharedPreferences("f1", Context.MODE_PRIVATE);

		timer = new Timer();
		intent = new Intent();
		splashImage.setVisibility(View.INVISIBLE);
		splashText.setVisibility(View.INVISIBLE);

		// First reveal the splash views, then move on to the match area
		timerTask = new ShowViewsTask(this);
		timer.schedule(timerTask, 600);
		
		// Reassigning the field does not unschedule the first task; the Timer keeps both.
		timerTask = new OpenMatchAreaTask(this);
		timer.schedule(timerTask, 2700);
	}

	@Override
	public void onDestroy() {
		// Cancelling discards pending tasks, so leaving before 2700 ms stops the later task from
		// running.
		timer.cancel();
		super.onDestroy();
	}
	
	public final void openMatchArea(){
		intent.setClass(getBaseContext(), MatchAreaActivity.class);
		// ActivityOptions and this startActivity overload need Jelly Bean or newer; older devices
		// get the default transition.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			startActivity(intent, ActivityOptions.makeCustomAnimation(
					getBaseContext(), R.anim.alpha_faster,
					R.anim.alpha_rev_faster).toBundle());
		} else {
			startActivity(intent);
		}
		// Finishing keeps Back from returning to the splash.
		finish();
	}
}
