/*
 * Runs a hand-cricket match on one screen, from the toss to the result, between the user and an
 * android opponent whose throws come from Helpers.randomUpTo, and adds a popup menu of dialogs and
 * links. onCreate seeds any missing preferences, loads the sounds and opens the toss sheet.
 * Choosing bat or bowl there stores both roles in preferences and calls resetMatch; after that,
 * each tap on a run choice goes through pRunsOnClick. A first-innings wicket leads to
 * showInningsEnded, which swaps the roles and sets secondInnings, and a second-innings wicket or a
 * passed target leads to showMatchResult. Roles, name, sound switch and lifetime stats live in one
 * SharedPreferences file as strings, while scores and moves are plain fields, and every delayed
 * step runs on one shared Timer and overwrites pendingTask.
 */
package himanshu.hand_cricket;

import android.annotation.SuppressLint;
import android.app.ActivityOptions;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.content.res.ResourcesCompat;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import game.toss.TossResultTask;

import com.google.android.material.switchmaterial.SwitchMaterial;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Lets the class pass concatenated and literal strings to setText without the lint warning about
 * untranslated text.
 */
@SuppressLint("SetTextI18n")

public class MatchAreaActivity extends AppCompatActivity{

    /**
     * The single preferences file "f1" used by every method: "player_doing" and "android_doing"
     * hold "Batting" or "Bowling", "your_name" holds the display name, "sound_effects" holds
     * "true" or "false", and four stats keys hold decimal strings.
     */
    public SharedPreferences prefs;
    /**
     * Replaced with a fresh ACTION_VIEW intent on each link or contact click in the menu.
     */
    public Intent intent;
    /**
     * One builder shared by every AlertDialog here; each call to create() gets its own view
     * through setView, so the dialogs don't share layouts.
     */
    public AlertDialog.Builder dialogBuilder;
    /**
     * Holds only the most recently scheduled delayed step, because every scheduling site
     * overwrites it; earlier tasks still queued on timer are no longer referenced here.
     */
    public TimerTask pendingTask;
    public SoundPool soundPool;
    /**
     * One background thread for all delayed steps. TimerTask.run executes off the UI thread, which
     * is why each task posts its view work through runOnUiThread; onDestroy cancels the timer.
     */
    public Timer timer;

    /**
     * The five run-choice rows, children of p_linears_parent; pRunsOnClick turns a tapped row's
     * index into runs.
     */
    public LinearLayout p1Layout;
    public LinearLayout p2Layout;
    public LinearLayout p3Layout;
    public LinearLayout p4Layout;
    public LinearLayout p6Layout;

    //DEFINING VIEWS FOR TOSS
    public TextView tossLabel;
    /**
     * Toss sheet views, filled by showTossDialog each time the sheet opens and set back to null by
     * resetMatch once the match starts.
     */
    public RadioGroup tossGroup;
    public TextView callResultText;
    public ImageView fistImage;
    public ImageView coinImage;
    public TextView tossWinnerText;
    public TextView tossWinnerChoiceLabel;
    public RadioGroup finalChoiceGroup;

    //DEFINING VIEWS FOR MATCH AREA
    public ImageView androidImage;
    public ImageView playerImage;
    public TextView resultText;
    public TextView targetText;
    public TextView scoreText;
    public TextView androidDoingLabel;
    public ImageView androidDoingImage;
    public TextView playerDoingText;
    public ImageView playerDoingImage;
    public TextView playerNameText;

    /**
     * Drawn at random each time the toss sheet opens.
     */
    public byte tossChoice;
    /**
     * Last throw of each side, 0 before the first ball of an innings; pRunsOnClick turns a 5 into
     * 6 on both sides, so a wicket is simply the two values being equal.
     */
    public byte androidMove;
    public byte playerMove;
    /**
     * False through the first innings. The task in showInningsEnded sets it, and only then can a
     * ball end the match.
     */
    public boolean secondInnings;
    /**
     * Totals per side for the whole match, not reset between innings, so the chaser's target is
     * the other side's total plus one.
     */
    public int playerScore;
    public int androidScore;
    public String playerName;
    /**
     * Empty after resetMatch; set to "android", "tie", or the player's name at the moment of
     * winning. onBackPressed reopens the result only when it is non-empty.
     */
    public String winner;

    /**
     * Ids returned by SoundPool.load in onCreate and passed to Helpers.playSound.
     */
    public byte crowdEnthuSound;
    public byte batSwingSound;
    public byte androidWonSound;
    public byte crowdApplauseSound;
    public byte crowdDisappointSound;
    public byte playerWonSound;
    public byte wicketsDownSound;

    /**
     * In-memory copies of the lifetime stats. resetMatch loads them from prefs, and each change is
     * written back as a string at once.
     */
    public int highestScore;
    public int totalPlayerRuns;
    public int totalMatches;
    public int totalWins;

    static {
        // Set once when the class loads, before any instance inflates layouts that may use vector
        // drawables.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.match_area);

        // Views are looked up once; later methods and ResetViewRunnable use these fields directly.
        targetText = findViewById(R.id.tv_target);
        androidDoingImage = findViewById(R.id.iv_android_doing);
        androidDoingLabel = findViewById(R.id.tv_android_doing);
        androidImage = findViewById(R.id.iv_android);
        resultText = findViewById(R.id.tv_result);
        scoreText = findViewById(R.id.tv_score);
        playerImage = findViewById(R.id.iv_p);
        p1Layout = findViewById(R.id.linear_p1);
        p2Layout = findViewById(R.id.linear_p2);
        p3Layout = findViewById(R.id.linear_p3);
        p4Layout = findViewById(R.id.linear_p4);
        p6Layout = findViewById(R.id.linear_p6);
        playerNameText = findViewById(R.id.tv_p_name);
        playerDoingImage = findViewById(R.id.iv_player_doing);
        playerDoingText = findViewById(R.id.tv_player_doing);
        intent = new Intent();
        timer = new Timer();

        prefs = getSharedPreferences("f1",MODE_PRIVATE);
        dialogBuilder = new AlertDialog.Builder(this);

        // First-run default: sound effects on.
        if(prefs.getString("sound_effects","").isEmpty()) {
            prefs.edit().putString("sound_effects", "true").apply();
        }

        // A blank name, or the literal "You", is replaced with "Player", so messages read as
        // "Player needs 5 runs to win."
        if(prefs.getString("your_name","").trim().isEmpty() || prefs.getString("your_name","").trim().equals("You")) {
            prefs.edit().putString("your_name","Player").apply();
        }
        playerName=prefs.getString("your_name","").trim();

        // The stats are seeded with "0" because resetMatch parses them with Integer.parseInt, and
        // a key with no stored value would come back as the empty default, which parseInt rejects.
        if(prefs.getString("stats_highest_sc_by_p","").isEmpty()) {
            prefs.edit().putString("stats_highest_sc_by_p","0").apply();
        }
        if(prefs.getString("stats_total_sc_by_p","").isEmpty()) {
            prefs.edit().putString("stats_total_sc_by_p","0").apply();
        }
        if(prefs.getString("stats_total_matches","").isEmpty()) {
            prefs.edit().putString("stats_total_matches","0").apply();
        }
        if(prefs.getString("stats_total_wins","").isEmpty()) {
            prefs.edit().putString("stats_total_wins","0").apply();
        }

        // SoundPool.Builder exists from Lollipop; older devices use the constructor with
        // STREAM_MUSIC. Seven streams let sounds overlap, such as the wicket and crowd sounds
        // played together on one ball.
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_GAME)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .build();
            soundPool = new SoundPool.Builder()
                    .setMaxStreams(7)
                    .setAudioAttributes(audioAttributes)
                    .build();
        }else {
            soundPool = new SoundPool(7,AudioManager.STREAM_MUSIC,0);
        }

        // load is asynchronous, so a sound played before its load completes may be silent.
        crowdEnthuSound = (byte)soundPool.load(this,R.raw.crowd_enthu,1);
        batSwingSound = (byte)soundPool.load(this,R.raw.bat_swing,1);
        androidWonSound = (byte)soundPool.load(this,R.raw.android_won,1);
        crowdApplauseSound = (byte)soundPool.load(this,R.raw.crowd_appl,1);
        crowdDisappointSound = (byte)soundPool.load(this,R.raw.crowd_disapp,1);
        playerWonSound = (byte)soundPool.load(this,R.raw.p_won,1);
        wicketsDownSound = (byte)soundPool.load(this,R.raw.wickets_down,1);

        // Opened last, once every view field and the sound pool exist, because the bat/bowl choice
        // ends in resetMatch, which uses them.
        showTossDialog();
    }

    public void pRunsOnClick(View v) {
        // Runs come from the tapped row's position: index 0 to 4 plus one gives 1 to 5, and 5
        // becomes 6, so the fifth row scores six. Example: the row at index 2 gives 3 runs.
        playerMove = (byte)(((LinearLayout)findViewById(R.id.p_linears_parent)).indexOfChild(v) + 1);
        if (playerMove==5) {
            ++playerMove;
        }
        // The tapped row's first child is its icon; the same drawable is shown as the player's
        // hand.
        ImageView img = (ImageView)((LinearLayout)v).getChildAt(0);
        Drawable drawable = img.getDrawable();
        playerImage.setImageDrawable(drawable);

        // Cases 1 to 5 set the android's hand image, and case 5 becomes 6, so both sides throw
        // from 1, 2, 3, 4, 6 and equal values mean a wicket.
        androidMove = Helpers.randomUpTo((byte)5);
        switch (androidMove) {
            case 1 :
                androidImage.setImageResource(R.drawable.ic_p1_final);
                break;
            case 2 :
                androidImage.setImageResource(R.drawable.ic_p2_final);
                break;
            case 3 :
                androidImage.setImageResource(R.drawable.ic_p3_final);
                break;
            case 4 :
                androidImage.setImageResource(R.drawable.ic_p4_final);
                break;
            case 5 :
                androidMove = 6;
                androidImage.setImageResource(R.drawable.ic_p6_final);
                break;
        }

        // Roles are read from prefs on every ball: when the player bowls, the android's throw is
        // added to the android's total, and otherwise the player's throw counts.
        if(prefs.getString("player_doing","").equals("Bowling")) {

            if(androidMove == playerMove) {//wicket

                // Run input is switched off at once so no more balls are taken while a dialog is
                // pending; Proceed in showInningsEnded or a new match's resetMatch turns it back
                // on.
                setPlayerLayoutsEnabled(false);
                resultText.setText("Out!");

                // A wicket while the player bowls plays the applause sound; the batting branch
                // plays the disappointment sound instead.
                Helpers.playSound(prefs,soundPool,wicketsDownSound);
                Helpers.playSound(prefs,soundPool,crowdApplauseSound);

                // First-innings wicket: the android's total stands and the innings changes over.
                if(secondInnings == false) {

                    // Returns before showMatchResult, since the match goes on.
                    showInningsEnded();

                    return;
                }

                else {
                    // Android is out while chasing. Equal totals are a tie; any other total must
                    // be lower, because a higher one would already have ended the match in the
                    // runs branch. Only a player win adds to stats_total_wins.
                    if(playerScore==androidScore) {
                        winner = "tie";
                    }
                    else {
                        winner = playerName;
                        totalWins++;
                        prefs.edit().putString("stats_total_wins",totalWins+"").apply();
                    }
                }
            }
            else { //runs

                resultText.setText(androidMove+" Runs!");

                // The android's throw is its runs. Example: a throw of 4 moves 10 to 14.
                androidScore = androidScore + androidMove;
                scoreText.setText("Score : "+androidScore);

                // In the first innings a scoring ball decides nothing.
                if(secondInnings == false) {
                    return;
                }
                else { //2nd innings
                    // Example: player made 20, android on 18 throws 3 and reaches 21, which is
                    // over 20, so the android wins; a throw of 2 reaches 20 instead, and the
                    // target reads 20 + 1 - 20 = 1 run.
                    if(androidScore > playerScore) {
                        setPlayerLayoutsEnabled(false);
                        winner = "android";
                    }
                    else {
                        targetText.setText("Android needs "+(playerScore+1-androidScore)+" runs to win.");

                        return;
                    }
                }
            }

            // Reached only when the match is over: a second-innings wicket or a passed target.
            showMatchResult(false);
        }

        else { //player doing = batting

            if(androidMove == playerMove) { //wicket

                setPlayerLayoutsEnabled(false);
                resultText.setText("Out!");

                Helpers.playSound(prefs,soundPool,wicketsDownSound);
                Helpers.playSound(prefs,soundPool,crowdDisappointSound);

                // Player out in the first innings: the player's total stands and the android now
                // bats.
                if(secondInnings == false) {

                    showInningsEnded();

                    return;
                }

                else {
                    // Player out while chasing: equal totals tie, and otherwise the player fell
                    // short, so the android wins.
                    if(playerScore==androidScore) {
                        winner = "tie";
                    }
                    else {
                        winner = "android";
                    }
                }
            }
            else { //runs

                resultText.setText(playerMove+" Runs!");

                // The player's throw is its runs. Example: a throw of 6 moves 12 to 18.
                playerScore = playerScore + playerMove;
                scoreText.setText("Score : "+playerScore);

                // Lifetime stats update on every scoring ball in either innings, not at match end,
                // so leaving mid-match still keeps the runs already scored.
                if(playerScore>highestScore) {
                    highestScore=playerScore;
                    prefs.edit().putString("stats_highest_sc_by_p",""+highestScore).apply();
                }
                totalPlayerRuns+=playerMove;
                prefs.edit().putString("stats_total_sc_by_p",(totalPlayerRuns+"")).apply();

                // Only boundaries, 4 and 6, play the bat swing.
                switch (playerMove) {
                    case 4:
                    case 6:
                        Helpers.playSound(prefs,soundPool,batSwingSound);
                        break;
                }

                if(secondInnings == false) {
                    return;
                }
                else { //2nd innings
                    // Chasing player wins as soon as the total passes the android's. Example:
                    // android 15, player on 13 throws 4 and reaches 17, a win; a throw of 2
                    // reaches 15, and the target shows 15 + 1 - 15 = 1.
                    if(playerScore-androidScore>0) {
                        totalWins++;
                        prefs.edit().putString("stats_total_wins",totalWins+"").apply();
                        setPlayerLayoutsEnabled(false);
                        winner = playerName;
                    }
                    else {
                        targetText.setText(playerName + " needs "+(androidScore+1-playerScore)+" runs to win.");

                        return;
                    }
                }
            }

            // Match over: the result dialog counts the match and plays the winner's sound.
            showMatchResult(false);
        }
    }

    public void moreMenuOnClick(View v) {
        final PopupWindow popup;
        View pw;
        // The menu view is inflated fresh on each open; the last argument makes the popup
        // focusable so it takes input focus ahead of the activity.
        popup = new PopupWindow(getLayoutInflater().inflate(R.layout.d_more_menu,findViewById(R.id.d_more_parent)),ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT,true);
        pw = popup.getContentView();

        // New match closes the popup and reopens the toss sheet; scores are cleared only when a
        // bat/bowl choice runs resetMatch.
        pw.findViewById(R.id.d_more_btn_new_match).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popup.dismiss();
                startNewMatch(MatchAreaActivity.this);
            }
        });

        pw.findViewById(R.id.d_more_btn_scorecard).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Scorecard is built from the current fields on each open, so it is a snapshot and
                // does not change while shown.
                final AlertDialog ad = dialogBuilder.create();
                View dv = getLayoutInflater().inflate(R.layout.d_scorecard,findViewById(R.id.d_scorecard_parent));
                ad.setView(dv);

                TextView innings = dv.findViewById(R.id.d_scorecard_tv_innings);
                TextView target = dv.findViewById(R.id.d_scorecard_tv_target_sc);
                TextView androidScore = dv.findViewById(R.id.d_scorecard_tv_android_sc);
                TextView androidDoing = dv.findViewById(R.id.d_scorecard_tv_android_doing);
                ImageView androidDoingImage = dv.findViewById(R.id.d_scorecard_iv_android_doing);
                TextView playerName = dv.findViewById(R.id.d_scorecard_tv_p_name);
                TextView playerScore = dv.findViewById(R.id.d_scorecard_tv_p_sc);
                TextView playerDoing = dv.findViewById(R.id.d_scorecard_tv_p_doing);
                ImageView playerDoingImage = dv.findViewById(R.id.d_scorecard_iv_p_doing);

                dv.findViewById(R.id.d_scorecard_iv_close).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ad.cancel();
                    }
                });

                // Innings shows 2 once secondInnings is set, otherwise 1.
                switch(secondInnings==true?2:1) {
                    case 1 : innings.setText("1");break;
                    case 2 : innings.setText("2");break;
                }
                androidDoing.setText(prefs.getString("android_doing",""));
                playerDoing.setText(prefs.getString("player_doing",""));
                // The role icons follow android_doing: bat for the batting side, ball for the
                // other.
                if(prefs.getString("android_doing","").equals("Batting")) {
                    androidDoingImage.setImageResource(R.drawable.ic_bat);
                    playerDoingImage.setImageResource(R.drawable.ic_bowl);
                }
                else {
                    androidDoingImage.setImageResource(R.drawable.ic_bowl);
                    playerDoingImage.setImageResource(R.drawable.ic_bat);
                }
                playerName.setText(MatchAreaActivity.this.playerName+" :");
                // Same target sum as pRunsOnClick: the chaser needs the other side's total plus
                // one minus its own. Example: android 30, player batting on 12, so the player
                // needs 19.
                if(secondInnings == true) {

                    if (prefs.getString("player_doing","").equals("Batting")) {
                        target.setText(MatchAreaActivity.this.playerName+" needs "+(MatchAreaActivity.this.androidScore+1-MatchAreaActivity.this.playerScore)+" runs to win.");
                    }
                    else {
                        target.setText("Android needs "+(MatchAreaActivity.this.playerScore+1-MatchAreaActivity.this.androidScore)+" runs to win.");
                    }

                    androidScore.setText(MatchAreaActivity.this.androidScore+" runs");
                    playerScore.setText(MatchAreaActivity.this.playerScore+" runs");
                }
                else { //1st innings
                    // No target exists in the first innings, and the side that is bowling is shown
                    // as yet to bat.
                    target.setVisibility(View.GONE);

                    if (prefs.getString("player_doing","").equals("Batting")) {
                        androidScore.setText("Yet to bat"); playerScore.setText(MatchAreaActivity.this.playerScore+" runs");
                    }
                    else {
                        androidScore.setText(MatchAreaActivity.this.androidScore+" runs"); playerScore.setText("Yet to bat");
                    }
                }
                // Back cancels the dialog, while outside touches don't, so it closes by back or
                // the close icon; the other dialogs use the same pair of settings.
                ad.setCancelable(true);
                ad.setCanceledOnTouchOutside(false);
                ad.show();
            }
        });

        pw.findViewById(R.id.d_more_btn_settings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final AlertDialog ad;
                View pw;

                ad = dialogBuilder.create();
                pw = getLayoutInflater().inflate(R.layout.d_settings,findViewById(R.id.d_settings_parent));
                ad.setView(pw);

                final EditText name = pw.findViewById(R.id.d_settings_tv_name);
                final SwitchMaterial sound = pw.findViewById(R.id.d_settings_switch_sound);
                final ImageView clear = pw.findViewById(R.id.d_settings_iv_clear_stats);
                final TextView mostRunsByPlayer = pw.findViewById(R.id.d_settings_tv_most_by_p);
                final TextView totalRunsByPlayer = pw.findViewById(R.id.d_settings_tv_total_by_p);
                final TextView totalMatches = pw.findViewById(R.id.d_settings_tv_total_matches);
                final TextView totalWins = pw.findViewById(R.id.d_settings_tv_total_wins);

                pw.findViewById(R.id.d_settings_iv_close).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Hides any keyboard opened by the name field before the dialog goes away.
                        InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
                        if(imm!=null) {
                            imm.hideSoftInputFromWindow(name.getWindowToken(),0);
                        }
                        ad.cancel();
                    }
                });

                // Prefilled with the current name, with the cursor at its end.
                name.setText(playerName);
                name.setSelection(name.getText().length());

                // Only a stored "false" unchecks the switch; any other value leaves it as
                // inflated.
                if (prefs.getString("sound_effects", "").equals("false")) {
                    sound.setChecked(false);
                }

                // A best score of 0 is shown as "-".
                mostRunsByPlayer.setText((highestScore == 0) ? "-" : (highestScore + ""));
                totalRunsByPlayer.setText(totalPlayerRuns + "");
                totalMatches.setText(MatchAreaActivity.this.totalMatches + "");
                totalWins.setText(MatchAreaActivity.this.totalWins + "");

                // Each keystroke updates the field, the on-screen name label and prefs together; a
                // blank entry saves "Player" while the field itself stays blank.
                name.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        if (s.toString().trim().isEmpty()) {
                            playerName = "Player";
                        } else {
                            playerName = s.toString().trim();
                        }
                        playerNameText.setText(playerName);

                        prefs.edit().putString("your_name", playerName).apply();
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                    }
                });

                // Stored as the string "true" or "false", the same form onCreate seeds.
                sound.setOnCheckedChangeListener(new SwitchMaterial.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        prefs.edit().putString("sound_effects", "" + b).apply();
                    }
                });

                // Zeroes the in-memory stats and their prefs copies, then refreshes the open
                // dialog, so the next resetMatch parses "0" for each.
                clear.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        highestScore = 0;
                        totalPlayerRuns = 0;
                        MatchAreaActivity.this.totalMatches = 0;
                        MatchAreaActivity.this.totalWins = 0;

                        prefs.edit().putString("stats_highest_sc_by_p", "" + MatchAreaActivity.this.highestScore).apply();
                        prefs.edit().putString("stats_total_sc_by_p", "" + MatchAreaActivity.this.totalPlayerRuns).apply();
                        prefs.edit().putString("stats_total_matches", "" + MatchAreaActivity.this.totalMatches).apply();
                        prefs.edit().putString("stats_total_wins", "" + MatchAreaActivity.this.totalWins).apply();

                        mostRunsByPlayer.setText("-");
                        totalRunsByPlayer.setText("" + MatchAreaActivity.this.totalPlayerRuns);
                        totalMatches.setText("" + MatchAreaActivity.this.totalMatches);
                        totalWins.setText("" + MatchAreaActivity.this.totalWins);
                    }
                });

                ad.setCancelable(true);
                ad.setCanceledOnTouchOutside(false);
                ad.show();
            }
        });

        // Help dialog with only a close action.
        pw.findViewById(R.id.d_more_btn_howto).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final AlertDialog ad = dialogBuilder.create();
                View dv = getLayoutInflater().inflate(R.layout.d_howto,findViewById(R.id.d_howto_parent));

                ad.setView(dv);
                dv.findViewById(R.id.d_howto_iv_close).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ad.cancel();
                    }
                });
                ad.setCancelable(true);
                ad.setCanceledOnTouchOutside(false);
                ad.show();
            }
        });

        pw.findViewById(R.id.d_more_btn_review).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intent = new Intent(Intent.ACTION_VIEW);
                // Opens the store listing for this app's own package id.
                intent.setData(Uri.parse(("https://play.google.com/store/apps/details?id=") + getPackageName()));
                // ActivityOptions.makeCustomAnimation needs Jelly Bean; older versions start the
                // activity without the slide animation.
                if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                    startActivity(intent, ActivityOptions.makeCustomAnimation(MatchAreaActivity.this, R.anim.right_in, R.anim.left_out).toBundle());
                }else {
                    startActivity(intent);
                }
            }
        });

        pw.findViewById(R.id.d_more_btn_other_apps).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intent = new Intent(Intent.ACTION_VIEW);
                // Opens the developer's store page in a viewer chosen by the system.
                intent.setData(Uri.parse("https://play.google.com/store/apps/developer?id=Example+Developer"));
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    startActivity(intent, ActivityOptions.makeCustomAnimation(MatchAreaActivity.this, R.anim.right_in, R.anim.left_out).toBundle());
                }else {
                    startActivity(intent);
                }
            }
        });

        pw.findViewById(R.id.d_more_btn_privacy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intent = new Intent(Intent.ACTION_VIEW);
                // Opens the privacy policy page in a viewer chosen by the system.
                intent.setData(Uri.parse("https://devapps.example/privacy-policy"));
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    startActivity(intent, ActivityOptions.makeCustomAnimation(MatchAreaActivity.this, R.anim.right_in, R.anim.left_out).toBundle());
                }else {
                    startActivity(intent);
                }
            }
        });

        pw.findViewById(R.id.d_more_btn_contact).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the other links, contact closes the popup first.
                popup.dismiss();
                intent = new Intent(Intent.ACTION_VIEW);
                StringBuilder mailto = new StringBuilder("mailto:");
                // Builds a mailto URI that carries subject, empty body and recipient as query
                // parameters.
                mailto.append("?subject=User feedback: ").append(getString(R.string.app_name)).append("&body=").append("&to=feedback@devapps.example");
                Uri uriMailto = Uri.parse(mailto.toString());
                intent.setData(uriMailto);
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    // A chooser lets the user pick which mail app handles the intent.
                    startActivity(Intent.createChooser(intent,"Send Mail via"), ActivityOptions.makeCustomAnimation(MatchAreaActivity.this, R.anim.right_in, R.anim.left_out).toBundle());
                }else {
                    startActivity(Intent.createChooser(intent,"Send Mail via"));
                }
            }
        });

        popup.setAnimationStyle(R.style.anim_pair_alpha_scale);

        // From Marshmallow the menu drops down from img_more and hides its close icon; older
        // versions center it over the result text and wire the close icon to dismiss it.
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            popup.showAsDropDown(findViewById(R.id.img_more),0,2);

            pw.findViewById(R.id.d_more_iv_close).setVisibility(View.GONE);
        }else {
            popup.showAtLocation(resultText, Gravity.CENTER, 0, 0);

            pw.findViewById(R.id.d_more_iv_close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popup.dismiss();
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        final AlertDialog ad;
        View pw;

        // The quit prompt reuses the d_basic layout with its title and image hidden.
        ad = dialogBuilder.create();
        pw = getLayoutInflater().inflate(R.layout.d_basic,findViewById(R.id.d_basic_parent));
        ad.setView(pw);

        pw.findViewById(R.id.d_basic_tv_title).setVisibility(View.GONE);
        pw.findViewById(R.id.d_basic_iv).setVisibility(View.GONE);
        ((TextView)pw.findViewById(R.id.d_basic_tv_mssg)).setText("Quit the game?");

        pw.findViewById(R.id.d_basic_btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ad.cancel();
            }
        });
        pw.findViewById(R.id.d_basic_btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // dismiss, not cancel, so the cancel listener below doesn't reopen the result just
                // before finish.
                ad.dismiss();
                finish();
            }
        });

        ad.setCancelable(true);
        ad.setCanceledOnTouchOutside(false);
        // Cancelling the prompt after a finished match reopens the result with silent set, so the
        // match isn't counted again; since the result dialog's cancel comes back here, the two
        // dialogs alternate until the user quits or plays again.
        ad.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if(!winner.isEmpty()) {
                    showMatchResult(true);
                }
            }
        });
        ad.show();
    }

    @Override
    public void onDestroy() {

        // Frees the sound pool; cancelling the timer drops queued tasks, so none touches views
        // after the activity is gone.
        soundPool.release();
        soundPool=null;
        timer.cancel();

        super.onDestroy();
    }

    /**
     * Switches all five run choices on or off together.
     */
    public final void setPlayerLayoutsEnabled(boolean b) {

        p1Layout.setEnabled(b);
        p2Layout.setEnabled(b);
        p3Layout.setEnabled(b);
        p4Layout.setEnabled(b);
        p6Layout.setEnabled(b);
    }

    public final void showTossDialog() {

        // A new bottom sheet on each call; the bat and bowl handlers capture it so they can
        // dismiss it.
        final BottomSheetDialog sheet = new BottomSheetDialog(this);

        final View v = getLayoutInflater().inflate(R.layout.d_new_match,findViewById(R.id.d_new_match_parent));
        sheet.setContentView(v);

        tossLabel = v.findViewById(R.id.d_new_match_tv_lbl_toss);
        tossGroup = v.findViewById(R.id.d_new_match_rgroup_toss);
        callResultText = v.findViewById(R.id.d_new_match_tv_call_and_result);
        fistImage = v.findViewById(R.id.d_new_match_iv_fist);
        coinImage = v.findViewById(R.id.d_new_match_iv_coin);
        tossWinnerText = v.findViewById(R.id.d_new_match_tv_toss_winner);
        tossWinnerChoiceLabel = v.findViewById(R.id.d_new_match_tv_lbl_toss_winner_choice);
        finalChoiceGroup = v.findViewById(R.id.d_new_match_rgroup_final_choice);

        Helpers.showToast(this,"Please choose",Toast.LENGTH_SHORT);
        // Drawn on every open, so each new match gets a fresh pick.
        tossChoice = Helpers.randomUpTo((byte)2);

        // Everything after the heads/tails row starts hidden.
        callResultText.setVisibility(View.GONE);
        fistImage.setVisibility(View.GONE);
        coinImage.setVisibility(View.GONE);
        tossWinnerText.setVisibility(View.GONE);
        tossWinnerChoiceLabel.setVisibility(View.GONE);
        finalChoiceGroup.setVisibility(View.GONE);

        // Heads and tails take the same path: each hands the tapped button to a TossResultTask run
        // after a delay.
        v.findViewById(R.id.d_new_match_rb_heads).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                scheduleTossResult(MatchAreaActivity.this, ((RadioButton)view));
            }
        });

        v.findViewById(R.id.d_new_match_rb_tails).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                scheduleTossResult(MatchAreaActivity.this, ((RadioButton)view));
            }
        });

        v.findViewById(R.id.d_new_match_rb_bat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // After 300 ms, on the UI thread, closes the sheet, stores the roles and starts
                // the match. The roles are written first because resetMatch reads them back for
                // the labels and icons.
                pendingTask = new TimerTask() {
                    @Override
                    public void run() {

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                sheet.dismiss();
                                prefs.edit().putString("player_doing","Batting").apply();
                                prefs.edit().putString("android_doing","Bowling").apply();
                                resetMatch(MatchAreaActivity.this);
                            }
                        });
                    }
                };
                // The delay is 300 ms. Only the latest task is kept in pendingTask.
                timer.schedule(pendingTask, 300);
            }
        });

        v.findViewById(R.id.d_new_match_rb_bowl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The bowl handler mirrors the bat handler with the roles reversed.
                pendingTask = new TimerTask() {
                    @Override
                    public void run() {

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                sheet.dismiss();
                                prefs.edit().putString("player_doing","Bowling").apply();
                                prefs.edit().putString("android_doing","Batting").apply();
                                resetMatch(MatchAreaActivity.this);
                            }
                        });
                    }
                };
                timer.schedule(pendingTask, 300);
            }
        });

        // Neither back nor an outside touch closes the sheet, so a match can't start without a
        // role choice.
        sheet.setCancelable(false);
        sheet.setCanceledOnTouchOutside(false);
        sheet.show();
    }

    public final void showInningsEnded() {

        final AlertDialog ad;
        View pw;

        ad = dialogBuilder.create();
        pw = getLayoutInflater().inflate(R.layout.d_basic,findViewById(R.id.d_basic_parent));
        ad.setView(pw);

        ((TextView)pw.findViewById(R.id.d_basic_tv_title)).setText("Innings Ended");
        ((ImageView)pw.findViewById(R.id.d_basic_iv)).setImageResource(R.drawable.ic_wicket);
        TextView mssg = pw.findViewById(R.id.d_basic_tv_mssg);
        // The dialog keeps one button, relabelled Proceed, which turns back on the run choices
        // disabled at the wicket.
        pw.findViewById(R.id.d_basic_btn_ok).setVisibility(View.GONE);
        Button proceed = pw.findViewById(R.id.d_basic_btn_cancel);
        proceed.setText("Proceed");
        proceed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                enablePlayerLayouts(MatchAreaActivity.this, true);
                ad.cancel();
            }
        });
        // Built before the swap below, from the first-innings roles: if the player bowled, the
        // player now chases the android's total plus one. Example: android made 23, so "Player
        // needs 24 runs to win."; "need" plus "s " forms "needs".
        mssg.setText((prefs.getString("player_doing","").equals("Bowling") ? playerName+" need" : "Android need") + "s " + ((prefs.getString("player_doing","").equals("Bowling") ? androidScore : playerScore) + 1) + " runs to win.");

        // Not cancelable, so Proceed is the only way back to play.
        ad.setCancelable(false);
        ad.setCanceledOnTouchOutside(false);
        // Switching to the second innings and showing the dialog happen 500 ms after the wicket,
        // on the UI thread.
        pendingTask = new TimerTask() {
            @Override
            public void run() {

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        secondInnings = true;
                        resultText.setText("-");
                        // The score line restarts at 0 for the new batting side, while both totals
                        // stay in the fields.
                        scoreText.setText("Score : 0");
                        if(prefs.getString("player_doing","").equals("Bowling")) {
                            targetText.setText(playerName+" needs "+(androidScore+1)+" runs to win.");
                        }
                        else {
                            targetText.setText("Android needs "+(playerScore+1)+" runs to win.");
                        }
                        androidImage.setImageResource(R.drawable.ic_q_mark);
                        playerImage.setImageDrawable(ResourcesCompat.getDrawable(getResources(),R.drawable.ic_q_mark,null));
                        // Moves reset so the next innings starts with no throw shown.
                        androidMove = 0;
                        playerMove = 0;

                        // the two sides swap batting and bowling for the second innings
                        androidDoingLabel.setText(prefs.getString("player_doing","").trim());
                        playerDoingText.setText(prefs.getString("android_doing","").trim());
                        // Prefs are written from the two labels rather than from prefs, because
                        // after the first write a new read of player_doing would already return
                        // the swapped value.
                        prefs.edit().putString("player_doing",playerDoingText.getText().toString()).apply();
                        prefs.edit().putString("android_doing",androidDoingLabel.getText().toString()).apply();
                        // Icons follow the new roles: bat for the side now batting.
                        if(prefs.getString("android_doing","").equals("Batting")) {
                            androidDoingImage.setImageResource(R.drawable.ic_bat);
                            playerDoingImage.setImageResource(R.drawable.ic_bowl);
                        }
                        else {
                            androidDoingImage.setImageResource(R.drawable.ic_bowl);
                            playerDoingImage.setImageResource(R.drawable.ic_bat);
                        }
                        ad.show();
                    }
                });
            }
        };
        timer.schedule(pendingTask, 500);
    }

    public final void showMatchResult(final boolean silent) {

        // Run choices stay off until a new match's resetMatch.
        setPlayerLayoutsEnabled(false);

        final AlertDialog ad;
        View pw;

        ad = dialogBuilder.create();
        pw = getLayoutInflater().inflate(R.layout.d_basic,findViewById(R.id.d_basic_parent));
        ad.setView(pw);
        ad.setCancelable(true);
        ad.setCanceledOnTouchOutside(false);
        // Cancelling the result opens the quit prompt instead of returning to the board.
        ad.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                onBackPressed();
            }
        });

        TextView mssg = pw.findViewById(R.id.d_basic_tv_mssg);
        Button playAgain = pw.findViewById(R.id.d_basic_btn_cancel);
        pw.findViewById(R.id.d_basic_iv_close).setVisibility(View.VISIBLE);
        pw.findViewById(R.id.d_basic_btn_ok).setVisibility(View.GONE);
        pw.findViewById(R.id.d_basic_iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ad.cancel();
            }
        });
        playAgain.setText("Play Again!");
        // Silent calls are replays from the quit prompt: no match count and no sound.
        if (silent == false) {
            totalMatches++;
            prefs.edit().putString("stats_total_matches",totalMatches+"").apply();
        }
        // Matched against the name stored in winner when the player won.
        if(winner.equals(playerName)) {
            mssg.setText("Well done " + playerName + ", you won!");
            if (silent == false) {
                Helpers.playSound(prefs,soundPool,playerWonSound);
            }
        }
        else {
            // The result image is hidden for an android win or a tie.
            pw.findViewById(R.id.d_basic_iv).setVisibility(View.GONE);

            if(winner.equals("android")) {
                mssg.setText("Oh, the android won!");
                if (silent == false) {
                    Helpers.playSound(prefs,soundPool,androidWonSound);
                }
            }
            else {
                mssg.setText("Oh, it's a tie!");
                if (silent == false) {
                    Helpers.playSound(prefs,soundPool,crowdApplauseSound);
                }
            }
        }
        playAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ad.dismiss();
                startNewMatch(MatchAreaActivity.this);
            }
        });
        // After 500 ms ResetViewTask clears the board and then shows this dialog.
        pendingTask = new ResetViewTask(this, ad);
        timer.schedule(pendingTask, 500);
    }

    public static void scheduleTossResult(MatchAreaActivity activity, RadioButton rb) {
        // Static wrappers let the anonymous listeners act on the activity they are passed.
        activity.pendingTask = new TossResultTask(activity, rb);
        // The delay is 300 ms, and the task replaces pendingTask.
        activity.timer.schedule(activity.pendingTask, 300);
    }

    public static void enablePlayerLayouts(MatchAreaActivity activity, boolean enabled) {
        activity.setPlayerLayoutsEnabled(enabled);
    }

    public static void startNewMatch(MatchAreaActivity activity) {
        activity.showTossDialog();
    }

    public static void resetMatch(MatchAreaActivity activity) {
        // Starts a match from the roles the toss handlers just stored; winner set to "" keeps
        // onBackPressed from reopening an old result.
        activity.androidMove = 0;
        activity.playerMove = 0;
        activity.secondInnings = false;
        activity.playerScore = 0;
        activity.androidScore = 0;
        activity.winner = "";

        // Re-read so a name changed in settings shows up.
        activity.playerName = activity.prefs.getString("your_name","").trim();
        activity.playerNameText.setText(activity.playerName);
        activity.androidDoingLabel.setText(activity.prefs.getString("android_doing",""));
        activity.playerDoingText.setText(activity.prefs.getString("player_doing",""));
        if (activity.prefs.getString("android_doing","").equals("Batting")) {
            activity.androidDoingImage.setImageResource(R.drawable.ic_bat);
            activity.playerDoingImage.setImageResource(R.drawable.ic_bowl);
        }
        else {
            activity.androidDoingImage.setImageResource(R.drawable.ic_bowl);
            activity.playerDoingImage.setImageResource(R.drawable.ic_bat);
        }
        // Stats are reloaded from prefs for each match; parseInt relies on onCreate having seeded
        // every key with a number.
        activity.highestScore = Integer.parseInt(activity.prefs.getString("stats_highest_sc_by_p",""));
        activity.totalPlayerRuns = Integer.parseInt(activity.prefs.getString("stats_total_sc_by_p",""));
        activity.totalMatches = Integer.parseInt(activity.prefs.getString("stats_total_matches",""));
        activity.totalWins = Integer.parseInt(activity.prefs.getString("stats_total_wins",""));

        activity.resultText.setText("-");
        activity.scoreText.setText("Score : 0");
        activity.targetText.setText("");
        // Run input goes back on for the new first innings.
        activity.setPlayerLayoutsEnabled(true);

        activity.androidImage.setImageResource(R.drawable.ic_q_mark);
        activity.playerImage.setImageDrawable(ResourcesCompat.getDrawable(activity.getResources(),R.drawable.ic_q_mark,null));

        // Toss views are dropped once play starts; System.gc only requests a collection.
        activity.tossLabel = null;
        activity.tossGroup = null;
        activity.callResultText = null;
        activity.fistImage = null;
        activity.coinImage = null;
        activity.tossWinnerText = null;
        activity.tossWinnerChoiceLabel = null;
        activity.finalChoiceGroup = null;
        System.gc();
    }
}
