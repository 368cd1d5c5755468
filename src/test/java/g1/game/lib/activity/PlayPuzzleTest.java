/*
 * Drives Act_PlayPuzzle through Host as a player would: it taps views, presses dialog buttons and
 * steps the clock, then checks state, dialogs, sounds and score. Each test builds its own Host
 * from a pack index, a zero-based level position and the auto-test flag, so Host(0, 12) is level
 * 13. Sounds are checked against the strings Host records: "#" plus an effect id, or a speech
 * path. Host's step follows any newly started play screen, so host.activity can change mid-test.
 */
package g1.game.lib.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import g0.game.lib.activity.Act_PlayPuzzle_Base.PuzzleState;
import g0.game.lib.app.AppData;
import g0.game.lib.ui.MyGallery2;
import g1.game.lib.Host;
import g1.game.lib.R;
import kankan.wheel.widget.WheelView;

/** The screen's jobs, run as a player runs them, and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class PlayPuzzleTest {

    /**
     * Gives the resource id the drawable was created from, as Robolectric's drawable shadow
     * records it, so tests can tell which picture a view shows.
     */
    static int res(Drawable d) {
        return shadowOf(d).getCreatedFromResId();
    }

    static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    @Test
    public void startDialogShowsTheLevelAndItsFixedTheme() throws Exception {
        Host host = new Host(0, 0, false);
        // The start dialog is read right after launch, with no stepping.
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("Level 1", text(d, R.id.tvLevelInfo));
        assertEquals("Find Match Mode", text(d, R.id.tvLevelInfo1));
        assertEquals("4 x 4", text(d, R.id.tvLevelInfo2));
        assertEquals(R.drawable.hint4_no, res(((ImageView) d.findViewById(R.id.ivStart_Dialog_SoundHint)).getDrawable()));
        assertEquals(R.drawable.timer_no, res(((ImageView) d.findViewById(R.id.ivStart_Dialog_Timer)).getDrawable()));
        assertEquals(View.VISIBLE, d.findViewById(R.id.ivExpand).getVisibility());
        assertEquals(View.VISIBLE, d.findViewById(R.id.btnPuzzlePlay).getVisibility());
        // This level's theme is fixed: the play button is already visible and the wheel rests on
        // item 0, unlike position 1 below, where it spins first.
        assertEquals(0, ((WheelView) d.findViewById(R.id.wvSelectTheme)).getCurrentItem());
        assertTrue(host.sounds.contains("#4"));
    }

    @Test
    public void wheelSpinsToTheThemeThatIsPlayed() throws Exception {
        Host host = new Host(0, 1, false);
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("Find One Mode", text(d, R.id.tvLevelInfo1));
        // While the wheel spins, the play button stays hidden. It is still hidden after 1000 ms,
        // when effect #6 has played, and is shown by 3500 ms.
        assertEquals(View.INVISIBLE, d.findViewById(R.id.btnPuzzlePlay).getVisibility());
        host.step(1000);
        assertTrue(host.sounds.contains("#6"));
        assertEquals(View.INVISIBLE, d.findViewById(R.id.btnPuzzlePlay).getVisibility());
        host.step(2500);
        assertEquals(View.VISIBLE, d.findViewById(R.id.btnPuzzlePlay).getVisibility());
        // The theme that gets played must be the enabled theme at the wheel's final index.
        String themeID = host.activity.gv.objAppData.alEnabledThemesIDs.get(((WheelView) d.findViewById(R.id.wvSelectTheme)).getCurrentItem());
        d.findViewById(R.id.btnPuzzlePlay).performClick();
        assertEquals(themeID, host.activity.ldata.ThemeID);
    }

    @Test
    public void overlayTapStopsTheSpin() throws Exception {
        Host host = new Host(0, 1, false);
        Dialog d = ShadowDialog.getLatestDialog();
        WheelView wheel = (WheelView) d.findViewById(R.id.wvSelectTheme);
        host.step(1000);
        // Tapping the overlay ends the spin at once: the button shows, the overlay goes, and the
        // wheel's item stays put over the next 2500 ms.
        d.findViewById(R.id.llDialog_fg).performClick();
        int item = wheel.getCurrentItem();
        assertEquals(View.VISIBLE, d.findViewById(R.id.btnPuzzlePlay).getVisibility());
        assertEquals(View.GONE, d.findViewById(R.id.llDialog_fg).getVisibility());
        host.step(2500);
        assertEquals(item, wheel.getCurrentItem());
    }

    @Test
    public void solvedPuzzleShowsTheWordAndBonusAndPassSound() throws Exception {
        Host host = new Host(0, 0, false);
        host.play();
        // After play, solve turns each box to slot 0 and steps 2000 ms so the finish is reached.
        host.solve();
        Act_PlayPuzzle a = host.activity;
        assertEquals(PuzzleState.SUCCESS, a.mPuzzleState);
        assertEquals(View.VISIBLE, a.findViewById(R.id.ivFinish_FinishLogo).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.ibFinish_Dialog_NextLevel).getVisibility());
        assertTrue(host.sounds.contains("#1"));
        assertEquals("Pick a bonus", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        assertEquals(View.VISIBLE, a.findViewById(R.id.rlPuzzleFinishWordRoot).getVisibility());
        assertEquals(a.ldata.getTargetName2(), ((TextView) a.findViewById(R.id.tvPuzzleFinishWordEng)).getText().toString());
    }

    @Test
    public void pickedBonusIsCountedUpAndClosingAddsTheRest() throws Exception {
        Host host = new Host(0, 0, false);
        host.play();
        host.solve();
        AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
        int before = host.activity.gv.objAppData.mScoreManager.getScore();
        ((ViewGroup) ((ViewGroup) dlg.findViewById(android.R.id.custom)).getChildAt(0)).getChildAt(0).performClick();
        // The click above picks the first bonus in the dialog's custom view, and the bonus it
        // selects is read back from the screen.
        int bonus = host.activity.dlgSelBonus.getSelectBonus();
        assertTrue(bonus >= 2);
        // 100 ms after the pick, the score has not yet reached before + bonus, so it is counted up
        // over frames rather than added at once.
        host.step(100);
        assertTrue(host.activity.gv.objAppData.mScoreManager.getScore() < before + bonus);
        // Pressing the positive button must add whatever is still uncounted: 150 ms later the
        // score is exactly before + bonus.
        dlg.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.step(150);
        assertEquals(before + bonus, host.activity.gv.objAppData.mScoreManager.getScore());
    }

    @Test
    public void timeRunningOutFailsTheLevel() throws Exception {
        // Position 12 has a countdown, and 22500 ms of frames lets it run out.
        Host host = new Host(0, 12, false);
        host.play();
        assertEquals(View.VISIBLE, host.activity.myCountDownProgressBar.getVisibility());
        host.step(22500);
        assertEquals(PuzzleState.FAIL, host.activity.mPuzzleState);
        assertEquals("Time's up!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        assertTrue(host.sounds.contains("#3"));
        MyGallery2 box = (MyGallery2) host.activity.findViewById(R.id.JGallery00);
        // After a failure the boxes pass no touches on, and box 00 sits at position 0.
        assertFalse(box.isEnabled);
        assertEquals(0, box.getSelectedItemPosition());
        assertEquals(View.VISIBLE, host.activity.findViewById(R.id.rlPuzzleFinishWordRoot).getVisibility());
    }

    @Test
    public void pauseStopsTheClockAndContinueGoesOn() throws Exception {
        Host host = new Host(0, 12, false);
        host.play();
        Act_PlayPuzzle a = host.activity;
        // Pause must disable the boxes and freeze the shown time for 3000 ms. The pause dialog's
        // positive button resumes play, and 2100 ms later the state is START again and the time
        // has moved.
        a.findViewById(R.id.ibPuzzlePause).performClick();
        assertEquals(PuzzleState.PAUSE, a.mPuzzleState);
        MyGallery2 box = (MyGallery2) a.findViewById(R.id.JGallery00);
        assertFalse(box.isEnabled);
        String time = a.tvPuzzleTime.getText().toString();
        host.step(3000);
        assertEquals(time, a.tvPuzzleTime.getText().toString());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.step(2100);
        assertEquals(PuzzleState.START, a.mPuzzleState);
        assertTrue(box.isEnabled);
        assertNotEquals(time, a.tvPuzzleTime.getText().toString());
    }

    @Test
    public void countdownBarChangesAtHalfAndQuarterAndPauseHidesInTheLastSeconds() throws Exception {
        Host host = new Host(0, 12, false);
        host.play();
        Act_PlayPuzzle a = host.activity;
        // Each pair is a tick value in ms and the picture the bar must switch to. By the test's
        // name these fall above half, at half and at a quarter of the time.
        int[][] ticks = {{11000, R.drawable.progressbar_3}, {10000, R.drawable.progressbar_2}, {5000, R.drawable.progressbar_1}};
        for (int[] t : ticks) {
            a.CountDown_Tick(t[0]);
            ClipDrawable bar = (ClipDrawable) ((LayerDrawable) a.myCountDownProgressBar.getProgressDrawable()).findDrawableByLayerId(android.R.id.progress);
            assertEquals(t[1], res(bar.getDrawable()));
            // Whatever tick was passed, the new clip layer must be at level 10000, its full width.
            assertEquals(10000, bar.getLevel());
        }
        // CountDown_Tick is called directly, not through the timer. The pause button must be
        // visible at 4000 ms left and hidden at 3000.
        a.CountDown_Tick(4000);
        assertEquals(View.VISIBLE, a.ibPuzzlePause.getVisibility());
        a.CountDown_Tick(3000);
        assertEquals(View.INVISIBLE, a.ibPuzzlePause.getVisibility());
    }

    @Test
    public void timeHintGivesTheSecondsAndAnEmptyOneNoCountdown() throws Exception {
        // Each pair is a hint and the time text expected after ready. An empty text also means the
        // countdown bar must be invisible.
        String[][] hints = {{"T[7]", "0:07"}, {"T[]", ""}, {"S", ""}};
        for (String[] h : hints) {
            Host host = new Host(0, 0, false);
            Dialog d = ShadowDialog.getLatestDialog();
            d.findViewById(R.id.btnPuzzlePlay).performClick();
            // The hint is replaced after the play press and before ready steps the frames, so the
            // puzzle setup run in those frames reads it. h[0] is also each assertion's message.
            host.activity.ldata.PuzzleHint = h[0];
            host.ready();
            assertEquals(h[0], h[1], host.activity.tvPuzzleTime.getText().toString());
            assertEquals(h[0], h[1].isEmpty() ? View.INVISIBLE : View.VISIBLE, host.activity.myCountDownProgressBar.getVisibility());
        }
    }

    @Test
    public void themeIconNamesTheTheme() throws Exception {
        Host host = new Host(0, 0, false);
        host.activity.findViewById(R.id.ivTitleBarTheme).performClick();
        // The theme icon's dialog message names the theme of level 1.
        assertEquals("Animals", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    @Test
    public void nextLevelOpensTheFollowingLevel() throws Exception {
        Host host = new Host(0, 0, false);
        host.play();
        host.solve();
        // After next, Host follows the new screen, so host.activity is the new one, with position
        // 1 and its own start dialog.
        host.activity.ibFinish_Dialog_NextLevel.performClick();
        host.step(100);
        assertEquals(1, host.activity.LevelPos);
        assertEquals("Level 2", text(ShadowDialog.getLatestDialog(), R.id.tvLevelInfo));
    }

    @Test
    public void level15OffersTheExpansionThemesFirst() throws Exception {
        Host host = new Host(0, 14, false);
        Act_PlayPuzzle a = host.activity;
        assertTrue(a.isShowExpandDialog());
        host.play();
        host.solve();
        // On position 14 the next press opens the expansion offer instead of starting a screen, so
        // host.activity stays a. Declining the offer then moves to position 15, where it is no
        // longer shown.
        a.ibFinish_Dialog_NextLevel.performClick();
        host.step(100);
        assertEquals(a, host.activity);
        AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("More themes", shadowOf(dlg).getTitle());
        dlg.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        host.step(100);
        assertEquals(15, host.activity.LevelPos);
        assertFalse(host.activity.isShowExpandDialog());
    }

    @Test
    public void expansionThemesAreCountedOnlyWhenInstalled() throws Exception {
        Host host = new Host(0, 0, false);
        assertEquals(0, host.activity.gv.objAppData.getExpandInstallThemesCount());
        assertFalse(host.activity.gv.objAppData.alEnabledThemesIDs.contains("spa"));
        PackageInfo pi = new PackageInfo();
        pi.packageName = "g1.game.theme.space";
        // A fresh AppData is built after the package is installed through the shadow package
        // manager. It must count one expansion and enable theme "spa".
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(pi);
        AppData data = new AppData(RuntimeEnvironment.getApplication());
        assertEquals(1, data.getExpandInstallThemesCount());
        assertTrue(data.alEnabledThemesIDs.contains("spa"));
    }

    @Test
    public void packsLastLevelHidesNextAndSaysThePackIsDone() throws Exception {
        Host host = new Host(0, 15, false);
        host.play();
        host.solve();
        // Position 15 is the pack's last level: there is no next button, and 2500 ms later a
        // dialog shows FinishPackMsg.
        assertEquals(View.GONE, host.activity.ibFinish_Dialog_NextLevel.getVisibility());
        host.step(2500);
        assertEquals(host.activity.getString(R.string.FinishPackMsg), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    @Test
    public void expandIconOpensTheStorePage() throws Exception {
        Host host = new Host(0, 0, false);
        // No step follows the tap, and Host only relaunches for play-screen intents, so the store
        // intent is still on the started queue to read.
        ShadowDialog.getLatestDialog().findViewById(R.id.ivExpand).performClick();
        Intent store = shadowOf(host.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(host.activity.getString(R.string.ExpandThemesUrl), store.getDataString());
    }

    @Test
    public void autoTestPlaysTheLevelAndGoesOn() throws Exception {
        Host host = new Host(0, 0, true);
        Act_PlayPuzzle first = host.activity;
        // With AutoTestFlag set the screen plays itself. Within 8000 ms the first screen is
        // finishing and Host has followed to position 1.
        host.step(8000);
        assertTrue(first.isFinishing());
        assertEquals(1, host.activity.LevelPos);
    }
}
