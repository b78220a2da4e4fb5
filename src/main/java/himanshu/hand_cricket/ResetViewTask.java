/*
 * Timer task that runs on the Timer thread and only posts a ResetViewRunnable, which carries the
 * activity and result dialog, to the UI thread.
 */
package himanshu.hand_cricket;

import android.app.AlertDialog;

import java.util.TimerTask;

public class ResetViewTask extends TimerTask {
    public final AlertDialog dialog;
    public final MatchAreaActivity activity;

    @Override
    public void run() {
        activity.runOnUiThread(new ResetViewRunnable(this));
    }

    public ResetViewTask(MatchAreaActivity matchAreaActivity, AlertDialog alertDialog) {
        super();
        activity = matchAreaActivity;
        dialog = alertDialog;
    }
}
