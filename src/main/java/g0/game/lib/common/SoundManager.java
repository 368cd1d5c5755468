/*
 * Loads the effect sounds into a SoundPool once, when constructed, and plays them by the index
 * constants. A separate MediaPlayer plays one speech file at a time from a context's assets, each
 * new file replacing the last. stopSound silences both.
 */
package g0.game.lib.common;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.media.SoundPool;

import java.io.IOException;

import g0.game.lib.R;

/**
 * Effect sounds (res/raw, through a SoundPool) and one speech file at a time (a MediaPlayer on a
 * file of a context's assets).
 */
public class SoundManager {

    /**
     * Indexes into SOUND_RES and mSoundIds; each constant must keep the position of its sound in
     * SOUND_RES.
     */
    public static final int SOUNDPOOLSND_LEVEL_PASS = 0;
    public static final int SOUNDPOOLSND_LEVEL_PASS_2 = 1;
    public static final int SOUNDPOOLSND_LEVEL_PASS_3 = 2;
    public static final int SOUNDPOOLSND_FAIL = 3;
    public static final int SOUNDPOOLSND_DIALOG_ENTER = 4;
    public static final int SOUNDPOOLSND_PRESS_BTN = 5;
    public static final int SOUNDPOOLSND_WHEEL = 6;

    static final int[] SOUND_RES = {R.raw.level_pass, R.raw.level_pass_2, R.raw.level_pass_3, R.raw.fail,
            R.raw.dialog_enter, R.raw.press_btn, R.raw.wheel};

    /**
     * At most four effects play at once.
     */
    SoundPool mSoundPool = new SoundPool.Builder().setMaxStreams(4).build();

    int[] mSoundIds = new int[SOUND_RES.length];

    /**
     * Only the most recent effect's stream is kept, so stopSound can stop just that one.
     */
    int mStreamId = 0;

    MediaPlayer mPlayer;

    public SoundManager(Context context) {
        for (int i = 0; i < SOUND_RES.length; i++) {
            mSoundIds[i] = mSoundPool.load(context, SOUND_RES[i], 1);
        }
    }

    public void playSound3(int sound) {
        // Full volume on both sides, priority 1, no loop, normal speed.
        mStreamId = mSoundPool.play(mSoundIds[sound], 1, 1, 1, 0, 1);
    }

    /** Plays a speech file in place of the one playing; the effects go on. */
    public void playSound2(Context context, String assetPath) throws IOException {
        if (mPlayer != null) mPlayer.release();
        try (AssetFileDescriptor fd = context.getAssets().openFd(assetPath)) {
            mPlayer = new MediaPlayer();
            mPlayer.setDataSource(fd);
        }
        mPlayer.prepare();
        mPlayer.start();
    }

    public void stopSound() {
        mSoundPool.stop(mStreamId);
        if (mPlayer != null) {
            // Set to null so the next playSound2 or stopSound does not release it a second time.
            mPlayer.release();
            mPlayer = null;
        }
    }
}
