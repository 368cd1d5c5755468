package g1.game.lib;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.WindowManagerGlobal;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemClock;

import g0.game.lib.activity.Act_PlayPuzzle_Base.PuzzleState;
import g0.game.lib.app.GlobalVariable;
import g0.game.lib.common.SoundManager;
import g0.game.lib.ui.MyGallery2;
import g1.game.lib.activity.Act_PlayPuzzle;

/**
 * Plays the host's part for the start and the tests: it says what media is (the device's part),
 * launches the screen with its intent extras, steps the clock in frames, and follows the screen
 * to the next one that it starts. For the tests it also notes each sound played ("#id" for an
 * effect, the path for a speech file) and does what a player does: play, and solve.
 */
public class Host {

    public Act_PlayPuzzle activity;

    public List<String> sounds = new ArrayList<String>();

    ActivityController<Act_PlayPuzzle> controller;

    public Host(int packIdx, int levelPos, boolean autoTest) {
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(100, 0));
        GlobalVariable gv = (GlobalVariable) RuntimeEnvironment.getApplication();
        gv.mSoundManager = new SoundManager(gv) {
            @Override
            public void playSound3(int sound) {
                sounds.add("#" + sound);
                super.playSound3(sound);
            }

            @Override
            public void playSound2(Context context, String assetPath) throws IOException {
                sounds.add(assetPath);
                super.playSound2(context, assetPath);
            }
        };
        Launch(new Intent(gv, Act_PlayPuzzle.class)
                .putExtra("PackIdx", packIdx).putExtra("LevelPos", levelPos).putExtra("AutoTestFlag", autoTest));
    }

    void Launch(Intent intent) {
        if (controller != null) {
            // A finished screen's windows, its dialogs too, go with it, as on a device.
            WindowManagerGlobal.getInstance().closeAll(activity.getActivityToken(), null, null);
            controller.pause().stop().destroy();
        }
        controller = Robolectric.buildActivity(Act_PlayPuzzle.class, intent).setup();
        activity = controller.get();
    }

    /** Steps the clock by ms, a 16 ms frame at a time, running what falls due. */
    public void step(int ms) throws InterruptedException {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        for (int t = 0; t < ms; t += 16) {
            // A real moment too, for the puzzle's cards that are made off the main thread.
            Thread.sleep(1);
            ShadowSystemClock.advanceBy(Duration.ofMillis(16));
            for (int k = 0; k < 20 && !main.isIdle(); k++) main.runOneTask();
            Intent next = shadowOf(activity).peekNextStartedActivity();
            if (next != null && Act_PlayPuzzle.class.getName().equals(next.getComponent() == null ? null : next.getComponent().getClassName())) {
                Launch(shadowOf(activity).getNextStartedActivity());
            }
        }
    }

    /** Stops the wheel, presses play and waits until the puzzle is ready. */
    public void play() throws InterruptedException {
        Dialog startDialog = ShadowDialog.getLatestDialog();
        step(600);
        startDialog.findViewById(R.id.llDialog_fg).performClick();
        startDialog.findViewById(R.id.btnPuzzlePlay).performClick();
        ready();
    }

    /** Waits until the puzzle is ready. */
    public void ready() throws InterruptedException {
        for (int i = 0; i < 500 && activity.mPuzzleState != PuzzleState.START; i++) step(16);
    }

    /** Turns every box to the target card (slot 0 of its list) and waits for the finish. */
    public void solve() throws InterruptedException {
        for (int id : new int[]{R.id.JGallery00, R.id.JGallery01, R.id.JGallery02, R.id.JGallery10, R.id.JGallery11, R.id.JGalleryWord}) {
            MyGallery2 g = (MyGallery2) activity.objPuzzle.findViewById(id);
            if (g == null) continue;
            int count = activity.objPuzzle.objLevel.CardCount[(Integer) g.getTag(R.integer.Tag_GalleryIdx)];
            g.setSelection(g.getSelectedItemPosition() - g.getSelectedItemPosition() % count);
        }
        step(2000);
    }
}
