/*
 * Runs the shared part of a puzzle screen and leaves the puzzle itself to a subclass. onCreate
 * reads the theme, pack and level from the intent. It then binds the views in Init, wires the
 * clicks and the countdown in ProcEvent, and hands over to the subclass's ShowStartDialog.
 * mPuzzleState goes from READY to START through StartPuzzle and PuzzleReady, switches with PAUSE
 * on the pause button, and ends in SUCCESS or FAIL; the countdown running out forces FAIL. Once
 * solved, the finish panel shows the stored coins, which ProcScoreInfo counts a bonus into, and
 * the next-level button leads to the expand dialog or to GotoNextLevel.
 */
package g0.game.lib.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import g0.game.lib.R;
import g0.game.lib.app.GlobalVariable;
import g0.game.lib.common.MyTools;
import g0.game.lib.common.SoundManager;
import g0.game.lib.dialog.SelectBonus;
import g0.game.lib.ui.MyCountDownProgressBar;

/**
 * The base of a puzzle screen: the title bar (theme icon, countdown, pause), the loading sign,
 * the finish panel with the score and the next-level button, and the pause, fail and expand
 * dialogs. The screen fills in the puzzle, the start dialog and the next level.
 */
public abstract class Act_PlayPuzzle_Base extends Activity {

    /**
     * READY is set by StartPuzzle and START by PuzzleReady; only START and PAUSE let the pause
     * button act, and SUCCESS and FAIL are final for this screen.
     */
    public enum PuzzleState {READY, START, PAUSE, SUCCESS, FAIL}

    public GlobalVariable gv;

    /**
     * Intent extras read in onCreate; they default to 0 and false when the intent lacks them.
     */
    public int ThemeIdx = 0;
    public int PackIdx = 0;
    public int LevelPos = 0;
    public boolean AutoTestFlag = false;

    public boolean isShowBannerAD = false;

    // The time text flashes for the last mTriggerFlashTime seconds.
    public int mTriggerFlashTime = 10;

    public MyCountDownProgressBar myCountDownProgressBar;
    public TextView tvPuzzleTime;
    public Button ibPuzzlePause;
    public RelativeLayout rlPuzzleTimer;
    public ProgressBar pbLoading;
    public TextView tvFinish_Dialog_WordInfo;
    public Button ibFinish_Dialog_NextLevel;

    public SelectBonus dlgSelBonus;

    // ms between two coins of a bonus being counted into the score; 0 adds the rest at once.
    public int AddCoinInterval = 100;

    /**
     * Checked by TitleBar_PauseClick, so pausing does nothing before the puzzle is ready or after
     * it has ended.
     */
    public PuzzleState mPuzzleState = PuzzleState.READY;

    /**
     * The last pause dialog shown; it stays null until ShowPauseDialog first runs, which
     * ClosePauseDialog checks for.
     */
    Dialog dlgPause;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // gv must be set before Init, because Init ends in ShowScore, which reads the coins
        // through it.
        gv = (GlobalVariable) getApplication();
        Intent intent = getIntent();
        ThemeIdx = intent.getIntExtra("ThemeIdx", 0);
        PackIdx = intent.getIntExtra("PackIdx", 0);
        LevelPos = intent.getIntExtra("LevelPos", 0);
        AutoTestFlag = intent.getBooleanExtra("AutoTestFlag", false);
        // Started from the launcher the intent has no extras, and GotoNextLevel adds to them.
        intent.putExtra("AutoTestFlag", AutoTestFlag);

        setContentView(R.layout.act_play_puzzle);
        // Init comes before ProcEvent because ProcEvent attaches listeners to the views that Init
        // looks up.
        Init();
        ProcEvent();
        findViewById(R.id.flBannerAD).setVisibility(isShowBannerAD ? View.VISIBLE : View.GONE);
        // Last, so the subclass's start dialog finds every view bound and every listener attached.
        ShowStartDialog();
    }

    /**
     * Gives the inner adapter the activity as a Context, since inside the adapter this is the
     * adapter.
     */
    public Context getContext() {
        return this;
    }

    public void Init() {
        myCountDownProgressBar = (MyCountDownProgressBar) findViewById(R.id.myCountDownProgressBar);
        tvPuzzleTime = (TextView) findViewById(R.id.tvPuzzleTime);
        ibPuzzlePause = (Button) findViewById(R.id.ibPuzzlePause);
        rlPuzzleTimer = (RelativeLayout) findViewById(R.id.rlPuzzleTimer);
        pbLoading = (ProgressBar) findViewById(R.id.pbLoading);
        tvFinish_Dialog_WordInfo = (TextView) findViewById(R.id.tvFinish_Dialog_WordInfo);
        ibFinish_Dialog_NextLevel = (Button) findViewById(R.id.ibFinish_Dialog_NextLevel);
        // Shows the coins already stored, so the finish panel is right before any bonus is added.
        ShowScore();
    }

    public void ProcEvent() {
        findViewById(R.id.ivTitleBarTheme).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TitleBar_ThemeIconClick();
            }
        });
        ibPuzzlePause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TitleBar_PauseClick();
            }
        });
        ibFinish_Dialog_NextLevel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gv.mSoundManager.playSound3(SoundManager.SOUNDPOOLSND_PRESS_BTN);
                // The expand dialog's negative button also calls GotoNextLevel, so either branch
                // can still reach the next level.
                if (isShowExpandDialog()) {
                    ShowExpandDialog();
                } else {
                    GotoNextLevel();
                }
            }
        });
        // Hands each tick's remaining milliseconds and the final finish to the overridable
        // handlers below.
        myCountDownProgressBar.setOnCountDownListener(new MyCountDownProgressBar.OnCountDownListener() {
            @Override
            public void onTick(int msLeft) {
                CountDown_Tick(msLeft);
            }

            @Override
            public void onFinish() {
                CountDown_Finish();
            }
        });
    }

    /** The play button was pressed; the screen loads the puzzle, and PuzzleReady follows. */
    public void StartPuzzle() {
        mPuzzleState = PuzzleState.READY;
    }

    public void PuzzleReady() {
        mPuzzleState = PuzzleState.START;
        pbLoading.setVisibility(View.GONE);
    }

    public void PuzzleSuccess() {
        mPuzzleState = PuzzleState.SUCCESS;
        ibPuzzlePause.setVisibility(View.INVISIBLE);
        findViewById(R.id.llFinish).setVisibility(View.VISIBLE);
        // No next level after the pack's last one.
        if (LevelPos >= gv.objAppData.getPackTotalLevels(PackIdx) - 1) {
            ibFinish_Dialog_NextLevel.setVisibility(View.GONE);
        }
    }

    public void PuzzleFail() {
        mPuzzleState = PuzzleState.FAIL;
        ibPuzzlePause.setVisibility(View.INVISIBLE);
    }

    /** Without buttons the dialog only holds the screen, as PuzzleFail uses it. */
    public void ShowPauseDialog(boolean isShowButton) {
        // Not cancelable, so the back key cannot close it; only the Continue button or
        // ClosePauseDialog removes it.
        AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle("Pause").setCancelable(false);
        if (isShowButton) {
            builder.setPositiveButton("Continue", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    TitleBar_PauseClick();
                }
            });
        }
        dlgPause = builder.show();
    }

    public void ClosePauseDialog() {
        if (dlgPause != null) dlgPause.dismiss();
    }

    public void ShowFailDialog() {
        new AlertDialog.Builder(this).setTitle("Time's up!").setCancelable(false)
                .setPositiveButton("Try again", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Restarts this same level: finishing and starting the same intent again
                        // keeps ThemeIdx, PackIdx, LevelPos and AutoTestFlag.
                        finish();
                        startActivity(getIntent());
                    }
                })
                .setNegativeButton("Leave", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                }).show();
    }

    void ShowExpandDialog() {
        new AlertDialog.Builder(this).setIcon(R.drawable.expand_themes).setTitle("More themes")
                .setMessage("Get the expansion themes?")
                .setPositiveButton("Get themes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        StartActivity_ExpandTheme(new Intent());
                    }
                })
                .setNegativeButton("Next level", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        GotoNextLevel();
                    }
                }).show();
    }

    public void CountDown_Tick(int msLeft) {
        // Integer division truncates, so 9999 ms counts as 9 seconds.
        int secs = msLeft / 1000;
        // Drops the first digit of "mm:ss": 90 seconds gives "01:30" and shows "1:30".
        tvPuzzleTime.setText(MyTools.getTimeDurationStr(secs).substring(1));
        // Even seconds show red and odd ones white, so from mTriggerFlashTime down the text blinks
        // once a second: with the default 10, seconds 10 and 8 are red, while 9 and 7 are white.
        tvPuzzleTime.setTextColor((secs <= mTriggerFlashTime && secs % 2 == 0) ? Color.RED : Color.WHITE);
    }

    /** The time is up. */
    public void CountDown_Finish() {
        // Sets the text itself, as the last tick may have shown a second above zero; this shows
        // "0:00".
        tvPuzzleTime.setText(MyTools.getTimeDurationStr(0).substring(1));
        PuzzleFail();
    }

    public void TitleBar_ThemeIconClick() {
        MyTools.ShowDialog1(this, getString(R.string.InfoTitle), gv.objAppData.getThemeName(ThemeIdx));
    }

    public void TitleBar_PauseClick() {
        // Stops the timer before showing the dialog, so the time spent paused is not counted;
        // resuming reverses both steps.
        if (mPuzzleState == PuzzleState.START) {
            mPuzzleState = PuzzleState.PAUSE;
            myCountDownProgressBar.Pause();
            ShowPauseDialog(true);
        } else if (mPuzzleState == PuzzleState.PAUSE) {
            mPuzzleState = PuzzleState.START;
            myCountDownProgressBar.Continue();
            ClosePauseDialog();
        }
    }

    /** Adds the bonus to the kept score a coin every AddCoinInterval ms, the rest at once once it is 0. */
    public void ProcScoreInfo(final int bonus) {
        // Each run adds a coin, redraws the score and posts itself again; the counter left lives
        // in the runnable, so every call keeps its own count.
        final Handler h = new Handler();
        h.post(new Runnable() {
            int left = bonus;

            @Override
            public void run() {
                // AddCoinInterval is read on every run: with bonus 3 and 100 ms, one coin is added
                // at once, one after 100 ms and one after 200 ms, but a change to 0 meanwhile adds
                // the rest in one go.
                int coins = (AddCoinInterval == 0) ? left : 1;
                gv.objAppData.mScoreManager.addScore(coins);
                left -= coins;
                ShowScore();
                if (left > 0) h.postDelayed(this, AddCoinInterval);
            }
        });
    }

    void ShowScore() {
        ((TextView) findViewById(R.id.tvFinish_Dialog_Score)).setText("Coins: " + gv.objAppData.mScoreManager.getScore());
    }

    public void PlaySuccessAnimation(int durationMs) {
        final View ivSuccessEffect = findViewById(R.id.ivSuccessEffect);
        AlphaAnimation anim = new AlphaAnimation(1f, 0.2f);
        anim.setDuration(500);
        anim.setRepeatMode(Animation.REVERSE);
        // Each run lasts 500 ms and REVERSE alternates fading out and back in: for 2000 ms this
        // gives 3 repeats, 4 runs in all, ending as the delayed hide below fires.
        anim.setRepeatCount(durationMs / 500 - 1);
        ivSuccessEffect.setVisibility(View.VISIBLE);
        ivSuccessEffect.startAnimation(anim);
        // Clears the animation and hides the effect after durationMs, whatever the animation has
        // reached by then.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ivSuccessEffect.clearAnimation();
                ivSuccessEffect.setVisibility(View.GONE);
            }
        }, durationMs);
    }

    /** Opens the store page of the expansion themes. */
    public void StartActivity_ExpandTheme(Intent intent) {
        // Takes the caller's intent, so flags or extras already put on it are kept; the store
        // address comes from a string resource.
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(getString(R.string.ExpandThemesUrl)));
        startActivity(intent);
    }

    /**
     * Chooses, on a next-level click, between offering the expansion themes and going straight on.
     */
    public abstract boolean isShowExpandDialog();

    public abstract void GotoNextLevel();

    /**
     * Called at the end of onCreate; the subclass shows its own start dialog from here.
     */
    public abstract void ShowStartDialog();

    /** The enabled themes, in the order of AppData.alEnabledThemesIDs, for the start dialog's wheel. */
    public class SelectThemeAdapter extends BaseAdapter {

        public int getCount() {
            // The wheel's positions are those of the enabled IDs, so a theme whose expansion app
            // is not installed has no position.
            return gv.objAppData.alEnabledThemesIDs.size();
        }

        public Object getItem(int position) {
            // The item is the theme's ID string, not its index into the themes.
            return gv.objAppData.alEnabledThemesIDs.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses the recycled view as the TextView it was built as here, and creates one only
            // when there is none.
            TextView tvTheme = (convertView == null) ? new TextView(getContext()) : (TextView) convertView;
            // The position gives an ID, and the ID gives the index that the name and colour
            // lookups need.
            int themeIdx = gv.objAppData.getThemeIdxByThemeID(gv.objAppData.alEnabledThemesIDs.get(position));
            tvTheme.setText(gv.objAppData.getThemeName(themeIdx));
            tvTheme.setTextSize(28);
            tvTheme.setGravity(Gravity.CENTER);
            // The background is looked up by name from the colour code, so a theme with colour
            // code X needs a drawable named card_bg_X.
            tvTheme.setBackgroundResource(MyTools.getResourceIdByName(getContext(), "drawable", "card_bg_" + gv.objAppData.getThemeColorCode(themeIdx)));
            return tvTheme;
        }
    }
}
