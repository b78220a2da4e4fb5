/*
 * Resets the match board and in-match state on the UI thread, then shows the result dialog held by
 * its ResetViewTask. Moves, scores and secondInnings are cleared, but winner stays set, so
 * cancelling the quit prompt can still reopen the result until resetMatch starts the next match.
 */
package himanshu.hand_cricket;

import androidx.core.content.res.ResourcesCompat;

public class ResetViewRunnable implements Runnable {
    public final ResetViewTask task;
    @Override
    public void run() {
        task.activity.targetText.setText("");
        task.activity.scoreText.setText("Score : 0");
        task.activity.androidDoingLabel.setText("-");
        task.activity.playerDoingText.setText("-");
        // Resource id 0 leaves both role images empty.
        task.activity.androidDoingImage.setImageResource(0);
        task.activity.playerDoingImage.setImageResource(0);
        task.activity.playerNameText.setText(task.activity.playerName);
        task.activity.resultText.setText("-");

        task.activity.androidImage.setImageResource(R.drawable.ic_q_mark);
        task.activity.playerImage.setImageDrawable(ResourcesCompat.getDrawable(task.activity.getResources(), R.drawable.ic_q_mark, null));

        task.activity.androidMove = 0;
        task.activity.playerMove = 0;
        task.activity.secondInnings = false;
        task.activity.playerScore = 0;
        task.activity.androidScore = 0;

        task.dialog.show();
    }

    public ResetViewRunnable(ResetViewTask resetViewTask) {
        task = resetViewTask;
    }
}
