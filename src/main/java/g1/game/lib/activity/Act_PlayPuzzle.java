/*
 * Runs one card-flip puzzle level on top of the shared puzzle activity base. Init loads the
 * level's LevelData and sets up the hint speaker and progress bar. ShowStartDialog then lets a
 * wheel pick or show the theme, and its Play button calls StartPuzzle. StartPuzzle reloads ldata
 * for the chosen ThemeIdx and starts Puzzle_Flip. The listener wired in ProcEvent reports onReady,
 * which starts the countdown for timed levels, and onSuccess. PuzzleSuccess and PuzzleFail
 * schedule sounds, dialogs and the word animation on Handler delays. GotoNextLevel relaunches this
 * activity for the next level; ldata is shared state read by nearly every method.
 */
package g1.game.lib.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import g0.game.lib.activity.Act_PlayPuzzle_Base;
import g0.game.lib.app.LevelData;
import g0.game.lib.common.MyTools;
import g0.game.lib.common.SoundManager;
import g0.game.lib.dialog.SelectBonus;

import g1.game.lib.R;
import g1.game.lib.puzzle.Puzzle_Flip;

import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;

public class Act_PlayPuzzle extends Act_PlayPuzzle_Base {

    ImageView ivHintSpeaker;

    WheelView wvSelectTheme;

    public Puzzle_Flip objPuzzle = null;

    /**
     * Set first in Init, then replaced in StartPuzzle with the theme-specific data; later
     * callbacks read whichever was assigned last.
     */
    LevelData ldata;

    /**
     * Stays 0 until onReady parses the level's time limit; CountDown_Tick compares the remaining
     * time against it.
     */
    int LimitSecs = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void Init() {
        super.Init();
        objPuzzle = (Puzzle_Flip) findViewById(R.id.Puzzle);
        ivHintSpeaker = (ImageView) findViewById(R.id.ivHintSpeaker);

        ldata = gv.objAppData.getLevelData(PackIdx, LevelPos);

        // The hint string works as a set of flags: "S" enables the spoken hint, and "T" (see
        // onReady) makes the level timed.
        if (ldata.PuzzleHint.contains("S")) {
            ivHintSpeaker.setImageResource(R.drawable.selector_hint_button);
            ivHintSpeaker.setVisibility(View.VISIBLE);
        } else {
            ivHintSpeaker.setImageResource(R.drawable.hint4_no);
        }

        objPuzzle.InitPuzzle(ldata);

        //setting progressbar
        mTriggerFlashTime = 5;
        // Starts on the calmest bar drawable; CountDown_Tick swaps it to progressbar_2 and then
        // progressbar_1 as time runs out.
        myCountDownProgressBar.setDrawable(R.drawable.progressbar_3);

        isShowBannerAD = gv.objPromoMgr.isShowBannerAD(this, ldata.PackIdx, ldata.LevelIdx);
    }

    @Override
    public void StartPuzzle() {
        super.StartPuzzle();
        // Reloads with ThemeIdx, which ShowStartDialog sets from the wheel, so the cards come from
        // the theme chosen there rather than the data loaded in Init.
        ldata = gv.objAppData.getLevelData(ThemeIdx, PackIdx, LevelPos, true);

        String strCardData[] = gv.objAppData.getTagetCardsDataArray(ThemeIdx, true);

        if (AutoTestFlag) {
            objPuzzle.StartForTest(strCardData, ldata);
        } else {
            objPuzzle.Start(strCardData, ldata);
        }
    }

    @Override
    public void PuzzleSuccess() {
        super.PuzzleSuccess();

        TextView tvRecord = (TextView) findViewById(R.id.tvRecord);

        // Both branches set the same visibilities; only a timed level ("T") also pauses the
        // countdown so it cannot finish after the win.
        if (!ldata.PuzzleHint.contains("T")) {
            tvRecord.setVisibility(View.INVISIBLE);
            tvFinish_Dialog_WordInfo.setVisibility(View.INVISIBLE);
            findViewById(R.id.ivFinish_FinishLogo).setVisibility(View.VISIBLE);
        } else {
            //暫停倒數
            myCountDownProgressBar.Pause();
            tvRecord.setVisibility(View.INVISIBLE);
            tvFinish_Dialog_WordInfo.setVisibility(View.INVISIBLE);
            findViewById(R.id.ivFinish_FinishLogo).setVisibility(View.VISIBLE);
        }

        ivHintSpeaker.setVisibility(View.INVISIBLE);

        // Delays, counted from this call: success sound at 100 ms, word animation at 1 s,
        // pack-finished message at 2 s, and the auto-test next-level click at 4 s.
        Handler hFlipDelay = new Handler();
        hFlipDelay.postDelayed(new Runnable() {
            @Override
            public void run() {
                PlayWordAnim();
            }
        }, 1000);

        /**
         * 恭喜完成小遊戲，發送記分點數點放入dialog中
         */
        if (gv.objAppData.mScoreManager.isScoreFunEnabled()) {
            dlgSelBonus = new SelectBonus(getContext(), ldata);
            dlgSelBonus.ShowDialog();

            dlgSelBonus.setOnBonusEventListener(new SelectBonus.OnBonusEventListener() {
                @Override
                public void onItemClick(int pos) {
                    // The listener reads the selection back from the dialog rather than using pos.
                    ProcScoreInfo(dlgSelBonus.getSelectBonus());
                }

                @Override
                public void onDialogClose() {
                    AddCoinInterval = 0;
                }
            });
        }

        Handler hFinishSndDelay = new Handler();
        hFinishSndDelay.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Only modes 2, 3 and 4 play a pass sound; any other PuzzleMode stays silent.
                switch (ldata.PuzzleMode) {
                    case 2:
                        gv.mSoundManager.playSound3(SoundManager.SOUNDPOOLSND_LEVEL_PASS_2);
                        break;
                    case 3:
                        gv.mSoundManager.playSound3(SoundManager.SOUNDPOOLSND_LEVEL_PASS_3);
                        break;
                    case 4:
                        gv.mSoundManager.playSound3(SoundManager.SOUNDPOOLSND_LEVEL_PASS);
                        break;
                }
            }
        }, 100);

        int tmpEffectTime = 6000;
        // True on the pack's last level. For example, with 30 levels LevelPos 29 passes 29 >= 29,
        // doubling the effect time to 12000 ms and queuing the pack-finished sound and dialog.
        if (LevelPos >= gv.objAppData.getPackTotalLevels(PackIdx) - 1) {
            tmpEffectTime = 12000;
            Handler hFinishPackMsg = new Handler();
            hFinishPackMsg.postDelayed(new Runnable() {
                @Override
                public void run() {
                    MyTools.play_resid(getContext(), R.raw.finish_all_puzzles);
                    MyTools.ShowDialog2(getContext(), R.string.InfoTitle, R.string.FinishPackMsg);
                }
            }, 2000);
        }

        PlaySuccessAnimation(tmpEffectTime);

        //AutoCancel
        if (AutoTestFlag) {
            Handler hFlipDelay1 = new Handler();
            hFlipDelay1.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Clicks only if the next-level button is showing and auto-test is still on
                    // after the 4 s wait.
                    if (ibFinish_Dialog_NextLevel.getVisibility() == View.VISIBLE && AutoTestFlag) {
                        ibFinish_Dialog_NextLevel.performClick();
                    }
                }
            }, 4000);

        }
    }

    @Override
    public void PuzzleFail() {
        super.PuzzleFail();

        // Shows the pause dialog and pauses the puzzle first. After 1 s the puzzle is marked
        // failed and that dialog is swapped for the fail dialog; at 2 s the answer word animates
        // in.
        ShowPauseDialog(false);

        objPuzzle.Pause();

        Handler hFlipDelay = new Handler();
        hFlipDelay.postDelayed(new Runnable() {
            @Override
            public void run() {
                objPuzzle.setPuzzleFail();
                ClosePauseDialog();
                ShowFailDialog();
                gv.mSoundManager.playSound3(SoundManager.SOUNDPOOLSND_FAIL);
            }
        }, 1000);

        Handler hFlipDelay1 = new Handler();
        hFlipDelay1.postDelayed(new Runnable() {
            @Override
            public void run() {
                PlayWordAnim();
            }
        }, 2000);
    }

    @Override
    public void ProcEvent() {
        super.ProcEvent();

        ivHintSpeaker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyTools.PlayClickAlphaAnimation(v, 100);
                // The listener is attached on every level, so the click is allowed through but
                // speech only happens when the hint has "S".
                if (ldata.PuzzleHint.contains("S"))
                    objPuzzle.Speech();
            }
        });

        objPuzzle.setOnPuzzleListener(new Puzzle_Flip.OnPuzzleListener() {
            @Override
            public void onSuccess() {
                PuzzleSuccess();
            }

            @Override
            public void onReady() {
                PuzzleReady();
                // Speaks the word as soon as the cards are ready when the level has the sound
                // hint.
                if (ldata.PuzzleHint.contains("S")) {
                    objPuzzle.Speech();
                }
                if (ldata.PuzzleHint.contains("T")) {
                    // The limit is the text cut from between "T[" and "]"; an empty result leaves
                    // the level untimed, and text that is not a number makes parseInt throw.
                    String strTime = MyTools.CutString2(ldata.PuzzleHint, "T[", "]");
                    if (!strTime.isEmpty()) {
                        LimitSecs = Integer.parseInt(strTime);

                        String timeStr = MyTools.getTimeDurationStr(LimitSecs);
                        // The first character of the formatted duration is dropped before display.
                        tvPuzzleTime.setText(timeStr.substring(1));

                        myCountDownProgressBar.setVisibility(View.VISIBLE);
                        // The base bar counts in milliseconds with 1000 ms ticks, so leftsecs in
                        // CountDown_Tick is also in milliseconds.
                        myCountDownProgressBar.Start(LimitSecs * 1000, 1000);
                    }
                }
            }
        });
    }

    @Override
    public void CountDown_Tick(int leftsecs) {
        super.CountDown_Tick(leftsecs);
        // Integer division on both sides. With LimitSecs 60, 14000 ms gives 14 <= 15 and picks
        // progressbar_1, while 30000 ms gives 30 <= 30 and picks progressbar_2.
        if (leftsecs/1000 <= LimitSecs / 4) {
            myCountDownProgressBar.setDrawable(R.drawable.progressbar_1);
        } else if (leftsecs/1000 <= LimitSecs / 2) {
            myCountDownProgressBar.setDrawable(R.drawable.progressbar_2);
        } else {
            myCountDownProgressBar.setDrawable(R.drawable.progressbar_3);
        }
        // Within the last 3 s the pause button is hidden, so the player cannot pause at the very
        // end.
        if (leftsecs <= 3000) {
            ibPuzzlePause.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void CountDown_Finish() {
        super.CountDown_Finish();
    }

    @Override
    public void TitleBar_ThemeIconClick() {
        // When the test_mode string resource is "Y", the theme icon shows the answer instead of
        // doing its normal action.
        if (this.getString(R.string.test_mode).equals("Y")) {
            MyTools.ShowDialog1(getContext(), "Answer", ldata.getTargetName());
        } else {
            super.TitleBar_ThemeIconClick();
        }
    }

    @Override
    public void TitleBar_PauseClick() {
        super.TitleBar_PauseClick();
        // mPuzzleState has already been toggled by the base method, so the puzzle follows the new
        // state.
        if (mPuzzleState == PuzzleState.PAUSE) {
            objPuzzle.Pause();
        } else if (mPuzzleState == PuzzleState.START) {
            objPuzzle.Conutine();
        }
    }

    @Override
    public boolean isShowExpandDialog() {
        // True for every fifteenth level index (14, 29, ... 89), and only while fewer than 3
        // expand themes are installed.
        return (ldata.LevelIdx == 14 || ldata.LevelIdx == 29 ||
                ldata.LevelIdx == 44 || ldata.LevelIdx == 59 ||
                ldata.LevelIdx == 74 || ldata.LevelIdx == 89) &&
                gv.objAppData.getExpandInstallThemesCount() < 3;
    }

    @Override
    public void GotoNextLevel() {
        //重新開啟本頁面
        Intent intent = getIntent();
        // Reuses the current launch extras, so every other extra carries over and only theme, pack
        // and level position change. The next position is LevelIdx + 1, not LevelPos + 1.
        Bundle bundle = intent.getExtras();
        bundle.putInt("ThemeIdx", ldata.ThemeIdx);
        bundle.putInt("PackIdx", ldata.PackIdx);
        bundle.putInt("LevelPos", ldata.LevelIdx + 1);
        intent.putExtras(bundle);
        // Finishing before relaunching replaces this screen rather than stacking a second copy.
        finish();
        startActivity(intent);
    }

    @Override
    public void ShowStartDialog() {
        // A dialog built on a finishing activity could not be shown, so the method returns early.
        if (isFinishing())
            return;

        gv.mSoundManager.playSound3(SoundManager.SOUNDPOOLSND_DIALOG_ENTER);

        final Dialog mDialog = new Dialog(this, R.style.NoTitleDialog);
        mDialog.setContentView(R.layout.dialog_puzzle_start);
        mDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        mDialog.setCancelable(false);

        FrameLayout flDialog = (FrameLayout) mDialog.findViewById(R.id.flDialog);
        final LinearLayout llDialog_fg = (LinearLayout) mDialog.findViewById(R.id.llDialog_fg);
        TextView tvLevelInfo = (TextView) mDialog.findViewById(R.id.tvLevelInfo);
        TextView tvLevelInfo1 = (TextView) mDialog.findViewById(R.id.tvLevelInfo1);
        TextView tvLevelInfo2 = (TextView) mDialog.findViewById(R.id.tvLevelInfo2);

        ImageView ivSoundHint = (ImageView) mDialog.findViewById(R.id.ivStart_Dialog_SoundHint);
        ImageView ivTimer = (ImageView) mDialog.findViewById(R.id.ivStart_Dialog_Timer);
        TextView tvTime = (TextView) mDialog.findViewById(R.id.tvStart_Dialog_Time);

        //處理升級主題包廣告
        ImageView ivExpand = (ImageView) mDialog.findViewById(R.id.ivExpand);
        if (gv.objPromoMgr.isShowExpandDialog()) {
            MyTools.addClickEffectToImageView(ivExpand);
        } else {
            ivExpand.setVisibility(View.GONE);
        }

        final Button btnPuzzlePlay = (Button) mDialog.findViewById(R.id.btnPuzzlePlay);

        wvSelectTheme = (WheelView) mDialog.findViewById(R.id.wvSelectTheme);

        MyTools.addClickEffectToView(btnPuzzlePlay);

        // The wheel is disabled and Play stays hidden until a theme has been fixed, either when
        // the spin ends or at once when the level already has one.
        wvSelectTheme.setVisibility(View.VISIBLE);
        btnPuzzlePlay.setVisibility(View.INVISIBLE);

        tvLevelInfo.setText(String.format(getString(R.string.Puzzle_LevelInfo), ldata.LevelNo));

        if (ldata.ImageMode.equals("P")) {
            tvLevelInfo1.setText("Find One Mode");
        } else if (ldata.ImageMode.equals("F")) {
            tvLevelInfo1.setText("Find Match Mode");
        }

        tvLevelInfo2.setText(MyTools.JoinString(ldata.CardCount, " x "));

        if (ldata.PuzzleHint.contains("S")) {
            ivSoundHint.setImageResource(R.drawable.hint4);
        } else {
            ivSoundHint.setImageResource(R.drawable.hint4_no);
        }

        if (ldata.PuzzleHint.contains("T")) {
            rlPuzzleTimer.setVisibility(View.VISIBLE);
            ivTimer.setImageResource(R.drawable.timer);

            String strTime = MyTools.CutString2(ldata.PuzzleHint, "T[", "]");
            if (!strTime.isEmpty())
                tvTime.setText(strTime + " secs");
        } else {
            rlPuzzleTimer.setVisibility(View.INVISIBLE);
            ivTimer.setImageResource(R.drawable.timer_no);
            tvTime.setVisibility(View.INVISIBLE);
        }

        ivExpand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gv.mSoundManager.playSound3(SoundManager.SOUNDPOOLSND_PRESS_BTN);
                StartActivity_ExpandTheme(new Intent());
            }
        });

        btnPuzzlePlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gv.mSoundManager.playSound3(SoundManager.SOUNDPOOLSND_DIALOG_ENTER);
                mDialog.cancel();
                pbLoading.setVisibility(View.VISIBLE);
                StartPuzzle();
            }
        });

        // Tapping the foreground layer skips the spin: the wheel is forced to stop and the layer
        // is removed.
        llDialog_fg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FroceStopWheel();
                llDialog_fg.setVisibility(View.GONE);
            }
        });

        wvSelectTheme.setViewAdapter(new SelectThemeAdapter());
        wvSelectTheme.addScrollingListener(new OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(WheelView wheel) {
                gv.mSoundManager.playSound3(SoundManager.SOUNDPOOLSND_WHEEL);
            }

            @Override
            public void onScrollingFinished(WheelView wheel) {
                llDialog_fg.setVisibility(View.GONE);

                int pos = wheel.getCurrentItem();
                // The wheel's item index maps into alEnabledThemesIDs, so the adapter must list
                // themes in that same order.
                String ThemeID = gv.objAppData.alEnabledThemesIDs.get(pos);
                ThemeIdx = gv.objAppData.getThemeIdxByThemeID(ThemeID);
                // Writes the chosen theme into ldata, which StartPuzzle then uses for its reload.
                ldata.setThemeID(ThemeID);
                btnPuzzlePlay.setVisibility(View.VISIBLE);
            }
        });

        wvSelectTheme.setCyclic(true);
        wvSelectTheme.setDrawShadows(false);
        wvSelectTheme.setEnabled(false);

        // Only the "xxx" ThemeID triggers a spin. The wheel starts at a random item 0 to 9, and
        // 550 ms after the dialog appears it scrolls -400 over 2500 ms before settling on a theme.
        if (ldata.ThemeID.equals("xxx")) {
            wvSelectTheme.setCurrentItem((int) (Math.random() * 10));

            Handler hSpinWheel = new Handler();
            hSpinWheel.postDelayed(new Runnable() {
                @Override
                public void run() {
                    wvSelectTheme.scroll(-4 * 100, 2500);
                }
            }, 550);
        } else {
            ThemeIdx = gv.objAppData.getThemeIdxByThemeID(ldata.ThemeID);
            // The level's fixed theme is shown directly; if that ID is not in alEnabledThemesIDs,
            // indexOf returns -1.
            wvSelectTheme.setCurrentItem(gv.objAppData.alEnabledThemesIDs.indexOf(ldata.ThemeID));
            btnPuzzlePlay.setVisibility(View.VISIBLE);
            llDialog_fg.setVisibility(View.GONE);
        }

        mDialog.show();

        //AutoPlay TEST
        if (AutoTestFlag) {
            Handler hStopWheel = new Handler();
            hStopWheel.postDelayed(new Runnable() {
                @Override
                public void run() {
                    FroceStopWheel();
                    // In auto-test the spin is cut short at 1.5 s and Play is pressed, starting
                    // the puzzle without input.
                    btnPuzzlePlay.performClick();
                }
            }, 1500);

        }
    }

    void FroceStopWheel() {
        wvSelectTheme.setEnabled(false);
        wvSelectTheme.stopScrolling();
        Handler hStopSoundDelay = new Handler();
        hStopSoundDelay.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Sound is stopped 100 ms later, after stopScrolling, so the wheel sound playing
                // at the time is cut off.
                gv.mSoundManager.stopSound();
            }
        }, 100);
    }

    void PlayWordAnim() {
        Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.text_in_left);
        anim.setZAdjustment(Animation.ZORDER_TOP);
        anim.setFillEnabled(true);
        // Fill before and after keep the word panel in its start pose before the animation runs
        // and in its end pose afterwards, so it stays on screen.
        anim.setFillBefore(true);
        anim.setFillAfter(true);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The word is spoken once it has slid in; tapping the panel speaks it again.
                objPuzzle.Speech();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        RelativeLayout rlPuzzleFinishWordRoot = (RelativeLayout) findViewById(R.id.rlPuzzleFinishWordRoot);

        rlPuzzleFinishWordRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                objPuzzle.Speech();
            }
        });

        TextView tvPuzzleFinishWordEng = (TextView) rlPuzzleFinishWordRoot.findViewById(R.id.tvPuzzleFinishWordEng);
        tvPuzzleFinishWordEng.setText(ldata.getTargetName2());

        rlPuzzleFinishWordRoot.setVisibility(View.VISIBLE);
        rlPuzzleFinishWordRoot.startAnimation(anim);
    }
}
