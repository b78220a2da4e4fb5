/*
 * Static helpers that share one Random: a pick from 1 to n, sound playback gated by a stored
 * preference string, and toast display.
 */
package himanshu.hand_cricket;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.SoundPool;
import android.widget.Toast;

import java.util.Random;

/**
 * The app's own helpers for random picks, sounds and toasts.
 */
public class Helpers {

	private static final Random random = new Random();

	/**
	 * A random number from 1 to n.
	 */
	public static byte randomUpTo(byte n) {
		// nextInt(n) yields 0 to n-1, so adding 1 gives 1 to n; n must be positive, or nextInt
		// throws.
		return (byte) (random.nextInt(n) + 1);
	}

	/**
	 * Plays a loaded sound once, unless the settings switch stored "false" for sound effects.
	 */
	public static void playSound(SharedPreferences prefs, SoundPool soundPool, byte soundId) {
		// A missing key reads as an empty string and still plays; only the exact text false mutes
		// the sound.
		if (!prefs.getString("sound_effects", "").equals("false")) {
			soundPool.play(soundId, 1f, 1f, 1, 0, 1f);
		}
	}

	public static void showToast(Context context, String text, int duration) {
		Toast.makeText(context, text, duration).show();
	}
}
