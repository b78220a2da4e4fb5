/*
 * Settles the coin toss after the player calls heads or tails. The Timer thread runs the task,
 * which posts showResult to the UI thread. showResult locks the call and reports it against the
 * coin already stored in the activity. It then reveals the winner views and the bat or bowl group.
 * When the android wins, only the role opposite to the android's random pick stays enabled.
 */
package game.toss;

import android.view.View;
import android.widget.RadioButton;

import himanshu.hand_cricket.Helpers;
import himanshu.hand_cricket.MatchAreaActivity;
import himanshu.hand_cricket.R;

import java.util.TimerTask;

/**
 * This runs on the Timer thread 300 ms after the player calls heads or tails, and shows the toss
 * on the UI thread. The coin is activity.tossChoice, drawn when the sheet opened: 1 heads, 2 tails.
 */
public class TossResultTask extends TimerTask {
	public final MatchAreaActivity activity;
	public final RadioButton call;

	public TossResultTask(MatchAreaActivity matchAreaActivity, RadioButton radioButton) {
		super();
		activity = matchAreaActivity;
		call = radioButton;
	}

	@Override
	public void run() {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				showResult();
			}
		});
	}

	public final void showResult() {
		// The call is fixed: heads and tails take no more clicks.
		for (int n = 0; n < activity.tossGroup.getChildCount(); n++) {
			activity.tossGroup.getChildAt(n).setEnabled(false);
		}
		// Any call other than the heads button counts as tails and gives 2, which matches the
		// coin's coding.
		byte called = (byte) (call.getId() == R.id.d_new_match_rb_heads ? 1 : 2);
		activity.callResultText.setText("You called " + call.getText() + ", it's " + (activity.tossChoice == 1 ? "Heads" : "Tails") + ".");

		activity.callResultText.setVisibility(View.VISIBLE);
		activity.fistImage.setVisibility(View.VISIBLE);
		activity.coinImage.setVisibility(View.VISIBLE);
		activity.tossWinnerText.setVisibility(View.VISIBLE);
		activity.tossWinnerChoiceLabel.setVisibility(View.VISIBLE);
		activity.finalChoiceGroup.setVisibility(View.VISIBLE);

		// Example: heads clicked (1) on a coin of 1 means the player won, and both roles stay
		// enabled.
		if (called == activity.tossChoice) {
			activity.tossWinnerText.setText(activity.playerName + " won the toss!");
			activity.tossWinnerChoiceLabel.setText("Choose to bat or bowl:");
		} else {
			// The android picks, and only the player's matching role stays open.
			boolean androidBats = Helpers.randomUpTo((byte) 2) == 1;
			// randomUpTo(2) gives 1 or 2, so the android bats on 1 and bowls on 2.
			activity.tossWinnerText.setText("The android won the toss!");
			activity.tossWinnerChoiceLabel.setText("The android chose to " + (androidBats ? "bat" : "bowl") + ".");
			activity.finalChoiceGroup.findViewById(R.id.d_new_match_rb_bat).setEnabled(!androidBats);
			activity.finalChoiceGroup.findViewById(R.id.d_new_match_rb_bowl).setEnabled(androidBats);
		}
	}
}
