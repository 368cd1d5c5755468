package g1.game.lib;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.WindowManagerGlobal;

import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemClock;

import g1.game.lib.activity.Act_PlayPuzzle;

/**
 * Plays the host's part for the start and the tests: it says what media is (the device's part),
 * launches the screen with its intent extras, steps the clock in frames, and follows the screen
 * to the next one that it starts.
 */
public class Host {

    public Act_PlayPuzzle activity;

    ActivityController<Act_PlayPuzzle> controller;

    public Host(int packIdx, int levelPos, boolean autoTest) {
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(100, 0));
        Launch(new Intent(RuntimeEnvironment.getApplication(), Act_PlayPuzzle.class)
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
    public void step(int ms) {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        for (int t = 0; t < ms; t += 16) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(16));
            for (int k = 0; k < 20 && !main.isIdle(); k++) main.runOneTask();
            Intent next = shadowOf(activity).peekNextStartedActivity();
            if (next != null && Act_PlayPuzzle.class.getName().equals(next.getComponent() == null ? null : next.getComponent().getClassName())) {
                Launch(shadowOf(activity).getNextStartedActivity());
            }
        }
    }
}
