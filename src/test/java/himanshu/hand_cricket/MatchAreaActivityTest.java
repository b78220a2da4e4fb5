/*
 * Robolectric tests that drive MatchAreaActivity through its screens by clicking views. They check
 * texts, visibility, enabled states, stored preference strings, played sounds, dialogs and started
 * intents. A fresh activity is built before each test, and prefs is its preference store. Helpers
 * force the coin through tossChoice, play sixes until the android's move matches, or set
 * second-innings scores to play a single last ball. settle bridges the real Timer threads to the
 * paused main looper. Because the android's moves are random, several tests loop with a 200-ball
 * cap until each outcome has appeared.
 */
package himanshu.hand_cricket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSoundPool;

/**
 * Plays the match through the screens. Timers are real threads that post to the main looper, so
 * each step waits past the code's delay and then runs what was posted.
 */
@RunWith(RobolectricTestRunner.class)
public class MatchAreaActivityTest {
	private MatchAreaActivity activity;
	private SharedPreferences prefs;

	@Before
	public void setUp() {
		// setup takes the activity through its start-up, so the toss sheet is already the latest
		// dialog when a test begins.
		activity = Robolectric.buildActivity(MatchAreaActivity.class).setup().get();
		prefs = activity.prefs;
	}

	/**
	 * The sleep lets a Timer thread fire and post its Runnable; idle then runs everything queued
	 * on the paused main looper, so millis must exceed the delay being waited on.
	 */
	private static void settle(long millis) throws InterruptedException {
		Thread.sleep(millis);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/**
	 * ShadowDialog records the most recently created dialog, so after any step this is the newest
	 * prompt or sheet, not necessarily one that is still showing.
	 */
	private static Dialog latestDialog() {
		return ShadowDialog.getLatestDialog();
	}

	private static View latestDialogView() {
		return latestDialog().getWindow().getDecorView();
	}

	private static String message(Dialog dialog) {
		return text(dialog.getWindow().getDecorView(), R.id.d_basic_tv_mssg);
	}

	/** Calls heads on a coin that lands heads, then takes bat or bowl. */
	private void winTossAndPick(int choiceId) throws InterruptedException {
		Dialog sheet = latestDialog();
		// Setting the coin after the sheet opened overrides the random draw, so the heads call
		// always wins.
		activity.tossChoice = 1;
		sheet.findViewById(R.id.d_new_match_rb_heads).performClick();
		// 500 ms covers the 300 ms toss delay before the winner views and role buttons appear.
		settle(500);
		sheet.findViewById(choiceId).performClick();
		settle(500);
	}

	private void tapSixUntilOut() {
		// The player always plays 6, so the loop stops at the first ball where the android also
		// plays 6, which is a wicket; the 200-ball cap keeps a long run of misses from hanging the
		// test, and the assert then fails.
		for (int ball = 0; ball < 200 && activity.androidMove != 6; ball++) {
			activity.findViewById(R.id.linear_p6).performClick();
		}
		assertEquals(6, activity.androidMove);
	}

	/** Plays the six button as the last ball of the second innings; true when it was a wicket. */
	private boolean lastBallIsOut(int playerScore, int androidScore) throws InterruptedException {
		// The fields are written directly to put the match in the chase with the given scores
		// before one ball is played.
		activity.secondInnings = true;
		activity.playerScore = playerScore;
		activity.androidScore = androidScore;
		activity.findViewById(R.id.linear_p6).performClick();
		// androidMove is read right after the click, before settle lets the end-of-match dialog
		// arrive.
		boolean out = activity.androidMove == 6;
		settle(700);
		return out;
	}

	private void openMore(int buttonId) {
		activity.findViewById(R.id.img_more).performClick();
		// The menu opens a PopupWindow rather than a dialog, so it is fetched from the application
		// shadow.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		popup.getContentView().findViewById(buttonId).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void wonTossThenBatStartsTheMatch() throws Exception {
		Dialog sheet = latestDialog();
		assertTrue(sheet instanceof BottomSheetDialog && sheet.isShowing());
		// The bat or bowl group stays hidden until the toss result is shown.
		assertEquals(View.GONE, activity.finalChoiceGroup.getVisibility());

		activity.tossChoice = 1;
		sheet.findViewById(R.id.d_new_match_rb_heads).performClick();
		settle(500);
		assertEquals("You called Heads, it's Heads.", activity.callResultText.getText().toString());
		assertEquals("Player won the toss!", activity.tossWinnerText.getText().toString());
		assertEquals(View.VISIBLE, activity.finalChoiceGroup.getVisibility());
		// Tails is disabled because showResult disables every child of the call group once a call
		// is made.
		assertFalse(sheet.findViewById(R.id.d_new_match_rb_tails).isEnabled());
		assertTrue(sheet.findViewById(R.id.d_new_match_rb_bowl).isEnabled());

		sheet.findViewById(R.id.d_new_match_rb_bat).performClick();
		settle(500);
		assertFalse(sheet.isShowing());
		// Picking bat stores both roles as preference strings and mirrors them in the header
		// labels, and the move buttons become usable.
		assertEquals("Batting", prefs.getString("player_doing", ""));
		assertEquals("Bowling", prefs.getString("android_doing", ""));
		assertEquals("Batting", text(activity.getWindow().getDecorView(), R.id.tv_player_doing));
		assertEquals("Bowling", text(activity.getWindow().getDecorView(), R.id.tv_android_doing));
		assertTrue(activity.findViewById(R.id.linear_p1).isEnabled());
	}

	@Test
	public void lostTossLeavesThePlayerTheOtherRole() throws Exception {
		Dialog sheet = latestDialog();
		activity.tossChoice = 2;
		sheet.findViewById(R.id.d_new_match_rb_heads).performClick();
		settle(500);
		assertEquals("You called Heads, it's Tails.", activity.callResultText.getText().toString());
		assertEquals("The android won the toss!", activity.tossWinnerText.getText().toString());
		View bat = sheet.findViewById(R.id.d_new_match_rb_bat);
		View bowl = sheet.findViewById(R.id.d_new_match_rb_bowl);
		assertNotEquals(bat.isEnabled(), bowl.isEnabled());
		// Exactly one role is enabled, and it is the player's, so an enabled bowl button means the
		// android bats.
		boolean androidBats = bowl.isEnabled();
		assertEquals("The android chose to " + (androidBats ? "bat" : "bowl") + ".",
				activity.tossWinnerChoiceLabel.getText().toString());

		(androidBats ? bowl : bat).performClick();
		// Clicking the only enabled role must be accepted and must store the android's role as the
		// opposite of the player's.
		settle(500);
		assertEquals(androidBats ? "Batting" : "Bowling", prefs.getString("android_doing", ""));
		assertEquals(androidBats ? "Bowling" : "Batting", activity.playerDoingText.getText().toString());
	}

	@Test
	public void ballsScoreUntilAMatchingMoveIsOut() throws Exception {
		winTossAndPick(R.id.d_new_match_rb_bat);
		ShadowSoundPool sounds = shadowOf(activity.soundPool);
		int score = 0;
		// Each six the android does not match adds 6 runs, so the running total is checked against
		// the score label after every ball.
		for (int ball = 0; ball < 200; ball++) {
			activity.findViewById(R.id.linear_p6).performClick();
			assertEquals(6, activity.playerMove);
			if (activity.androidMove == 6) {
				break;
			}
			score += 6;
			assertEquals("6 Runs!", activity.resultText.getText().toString());
			assertEquals("Score : " + score, activity.scoreText.getText().toString());
		}
		assertEquals("Out!", activity.resultText.getText().toString());
		// After the wicket the move buttons stay disabled until the innings break dialog is
		// closed.
		assertFalse(activity.findViewById(R.id.linear_p1).isEnabled());
		assertFalse(activity.findViewById(R.id.linear_p6).isEnabled());
		// With fresh preferences this is the first innings ever played, so the stored highest and
		// total scores both equal this score.
		assertEquals("" + score, prefs.getString("stats_highest_sc_by_p", ""));
		assertEquals("" + score, prefs.getString("stats_total_sc_by_p", ""));
		assertTrue(sounds.wasResourcePlayed(R.raw.wickets_down));
		// The bat swing sound is expected exactly when at least one six was scored before the
		// wicket.
		assertEquals(score > 0, sounds.wasResourcePlayed(R.raw.bat_swing));
	}

	@Test
	public void inningsBreakSetsTheTargetAndSwapsRoles() throws Exception {
		winTossAndPick(R.id.d_new_match_rb_bat);
		tapSixUntilOut();
		int score = activity.playerScore;
		// 700 ms waits past the post-wicket delay for the innings break dialog.
		settle(700);

		Dialog dialog = latestDialog();
		assertEquals("Innings Ended", text(dialog.getWindow().getDecorView(), R.id.d_basic_tv_title));
		// The target is one more than the first-innings score; for example, 18 runs gives 19.
		assertEquals("Android needs " + (score + 1) + " runs to win.", message(dialog));
		assertEquals("Android needs " + (score + 1) + " runs to win.", activity.targetText.getText().toString());
		assertTrue(activity.secondInnings);
		assertEquals("Bowling", prefs.getString("player_doing", ""));
		assertEquals("Batting", prefs.getString("android_doing", ""));
		assertEquals("Bowling", activity.playerDoingText.getText().toString());
		assertEquals("Batting", activity.androidDoingLabel.getText().toString());

		// Closing the break dialog with its cancel button re-enables the move buttons for the
		// second innings.
		dialog.findViewById(R.id.d_basic_btn_cancel).performClick();
		assertTrue(activity.findViewById(R.id.linear_p6).isEnabled());
	}

	@Test
	public void resultFollowsTheChase() throws Exception {
		// The player chases: a six passes the target, a wicket level ties and a wicket behind loses.
		winTossAndPick(R.id.d_new_match_rb_bat);
		boolean won = false, tied = false, lost = false;
		for (int ball = 0; ball < 200 && !(won && tied && lost); ball++) {
			// level holds until a tie has been seen. At 5 against 5, a six wins (11) and a wicket
			// ties. After that, at 0 against 5, a six still wins (6) and a wicket loses.
			boolean level = !tied;
			if (!lastBallIsOut(level ? 5 : 0, 5)) {
				assertEquals("Well done Player, you won!", message(latestDialog()));
				won = true;
			} else if (level) {
				assertEquals("Oh, it's a tie!", message(latestDialog()));
				tied = true;
			} else {
				assertEquals("Oh, the android won!", message(latestDialog()));
				lost = true;
			}
			// Each result dialog is dismissed so that the next ball starts without it.
			latestDialog().dismiss();
		}
		assertTrue(won && tied && lost);

		// The android chases: any runs from level pass the target, a wicket behind is a player win.
		prefs.edit().putString("player_doing", "Bowling").apply();
		// With player_doing stored as Bowling, the android bats on the following balls.
		boolean androidWon = false, playerWon = false;
		for (int ball = 0; ball < 200 && !(androidWon && playerWon); ball++) {
			int wins = activity.totalWins;
			if (!androidWon) {
				// At 5 against the player's 5 the target is 6, so any android runs win; a wicket
				// ties, and the loop simply plays on.
				if (!lastBallIsOut(5, 5)) {
					assertEquals("Oh, the android won!", message(latestDialog()));
					androidWon = true;
				}
			} else if (lastBallIsOut(5, 0)) {
				assertEquals("Well done Player, you won!", message(latestDialog()));
				assertEquals(wins + 1, activity.totalWins);
				playerWon = true;
			}
			latestDialog().dismiss();
		}
		assertTrue(androidWon && playerWon);
	}

	@Test
	public void resultIsCountedOnceAndPlayAgainOpensTheToss() throws Exception {
		winTossAndPick(R.id.d_new_match_rb_bat);
		// At 5 against 5 a wicket ties and a six wins, so the stored win count is 0 or 1, while
		// the match count is 1 either way.
		boolean tie = lastBallIsOut(5, 5);
		Dialog result = latestDialog();
		String shown = message(result);
		assertEquals("1", prefs.getString("stats_total_matches", ""));
		assertEquals(tie ? "0" : "1", prefs.getString("stats_total_wins", ""));

		// Cancelling the result dialog brings up the quit prompt, and cancelling that brings the
		// result dialog back after a delay.
		result.cancel();
		shadowOf(Looper.getMainLooper()).idle();
		Dialog quit = latestDialog();
		assertEquals("Quit the game?", message(quit));
		quit.cancel();
		shadowOf(Looper.getMainLooper()).idle();
		settle(700);
		Dialog again = latestDialog();
		// The reshown result is a new dialog with the same message, and the unchanged counts show
		// the result was not recorded twice.
		assertNotEquals(quit, again);
		assertEquals(shown, message(again));
		assertEquals("1", prefs.getString("stats_total_matches", ""));
		assertEquals(tie ? "0" : "1", prefs.getString("stats_total_wins", ""));

		// The result dialog's cancel button starts a new match by opening the toss sheet.
		again.findViewById(R.id.d_basic_btn_cancel).performClick();
		assertTrue(latestDialog() instanceof BottomSheetDialog && latestDialog().isShowing());
	}

	@Test
	public void quitPromptYesFinishes() throws Exception {
		winTossAndPick(R.id.d_new_match_rb_bat);
		activity.onBackPressed();
		Dialog quit = latestDialog();
		assertEquals("Quit the game?", message(quit));
		// The quit prompt hides its title view and shows only its message.
		assertEquals(View.GONE, quit.findViewById(R.id.d_basic_tv_title).getVisibility());
		quit.findViewById(R.id.d_basic_btn_ok).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void moreMenuOpensNewMatchAndHowToPlay() throws Exception {
		winTossAndPick(R.id.d_new_match_rb_bat);
		openMore(R.id.d_more_btn_new_match);
		assertTrue(latestDialog() instanceof BottomSheetDialog && latestDialog().isShowing());

		openMore(R.id.d_more_btn_howto);
		// The how-to dialog is recognised by the id of its root view.
		assertNotNull(latestDialog().findViewById(R.id.d_howto_parent));
	}

	@Test
	public void scorecardShowsInningsScoresAndTarget() throws Exception {
		winTossAndPick(R.id.d_new_match_rb_bat);
		// playerScore is set directly so the first-innings scorecard reads 7 runs.
		activity.playerScore = 7;
		openMore(R.id.d_more_btn_scorecard);
		View card = latestDialogView();
		assertEquals("1", text(card, R.id.d_scorecard_tv_innings));
		assertEquals("Player :", text(card, R.id.d_scorecard_tv_p_name));
		assertEquals("7 runs", text(card, R.id.d_scorecard_tv_p_sc));
		assertEquals("Yet to bat", text(card, R.id.d_scorecard_tv_android_sc));
		assertEquals(View.GONE, card.findViewById(R.id.d_scorecard_tv_target_sc).getVisibility());

		activity.secondInnings = true;
		// In the chase, android 10 and player 4 give a target of 11, so the player needs 11 - 4 =
		// 7.
		activity.androidScore = 10;
		activity.playerScore = 4;
		openMore(R.id.d_more_btn_scorecard);
		card = latestDialogView();
		assertEquals("2", text(card, R.id.d_scorecard_tv_innings));
		assertEquals("Player needs 7 runs to win.", text(card, R.id.d_scorecard_tv_target_sc));
		assertEquals("10 runs", text(card, R.id.d_scorecard_tv_android_sc));
		assertEquals("4 runs", text(card, R.id.d_scorecard_tv_p_sc));
	}

	@Test
	public void settingsShowStatsSaveNameAndSoundAndClearStats() throws Exception {
		// The stats are seeded before the settings dialog opens, so each label can be checked
		// against them.
		prefs.edit().putString("stats_highest_sc_by_p", "12").putString("stats_total_sc_by_p", "30")
				.putString("stats_total_matches", "3").putString("stats_total_wins", "1").apply();
		winTossAndPick(R.id.d_new_match_rb_bat);
		openMore(R.id.d_more_btn_settings);
		View settings = latestDialogView();
		assertEquals("12", text(settings, R.id.d_settings_tv_most_by_p));
		assertEquals("30", text(settings, R.id.d_settings_tv_total_by_p));
		assertEquals("3", text(settings, R.id.d_settings_tv_total_matches));
		assertEquals("1", text(settings, R.id.d_settings_tv_total_wins));

		EditText name = settings.findViewById(R.id.d_settings_tv_name);
		// Each text change saves the name at once and updates the header, with no confirm step.
		name.setText("Sam");
		assertEquals("Sam", prefs.getString("your_name", ""));
		assertEquals("Sam", activity.playerNameText.getText().toString());
		// A blank name falls back to Player in storage.
		name.setText(" ");
		assertEquals("Player", prefs.getString("your_name", ""));

		CompoundButton sound = settings.findViewById(R.id.d_settings_switch_sound);
		// The switch starts checked because sound_effects is still unset.
		assertTrue(sound.isChecked());
		sound.setChecked(false);
		assertEquals("false", prefs.getString("sound_effects", ""));
		ShadowSoundPool sounds = shadowOf(activity.soundPool);
		// The stored false string is what Helpers.playSound checks, so this ball must play neither
		// the bat nor the wicket sound, whatever its result.
		activity.findViewById(R.id.linear_p6).performClick();
		assertFalse(sounds.wasResourcePlayed(R.raw.bat_swing) || sounds.wasResourcePlayed(R.raw.wickets_down));

		// Clearing shows a dash in the label and writes 0 to every stat key.
		settings.findViewById(R.id.d_settings_iv_clear_stats).performClick();
		assertEquals("-", text(settings, R.id.d_settings_tv_most_by_p));
		for (String stat : new String[] {"stats_highest_sc_by_p", "stats_total_sc_by_p", "stats_total_matches", "stats_total_wins"}) {
			assertEquals("0", prefs.getString(stat, ""));
		}
	}

	@Test
	public void webPagesAndContactStartTheirIntents() {
		// These buttons are reached from the more menu while the toss sheet is still open; each
		// must start a view intent for its own page.
		int[] buttons = {R.id.d_more_btn_review, R.id.d_more_btn_other_apps, R.id.d_more_btn_privacy};
		String[] pages = {"https://play.google.com/store/apps/details?id=himanshu.hand_cricket",
				"https://play.google.com/store/apps/developer?id=Example+Developer",
				"https://devapps.example/privacy-policy"};
		for (int n = 0; n < buttons.length; n++) {
			openMore(buttons[n]);
			Intent page = shadowOf(activity).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, page.getAction());
			assertEquals(pages[n], page.getDataString());
		}

		openMore(R.id.d_more_btn_contact);
		// Contact wraps a mailto intent in a chooser, so the mail intent is read from the
		// chooser's extra.
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("mailto", mail.getData().getScheme());
	}
}
