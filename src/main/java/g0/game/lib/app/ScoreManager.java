package g0.game.lib.app;

import android.content.Context;
import android.content.SharedPreferences;

import g0.game.lib.R;

/**
 * The player's coins, kept across runs. Whether levels give bonuses at all is the setting
 * R.bool.ScoreFunEnabled.
 */
public class ScoreManager {

    Context mContext;

    SharedPreferences mPrefs;

    public ScoreManager(Context context) {
        mContext = context;
        mPrefs = context.getSharedPreferences("score", Context.MODE_PRIVATE);
    }

    public boolean isScoreFunEnabled() {
        return mContext.getResources().getBoolean(R.bool.ScoreFunEnabled);
    }

    public int getScore() {
        return mPrefs.getInt("Score", 0);
    }

    public void addScore(int coins) {
        mPrefs.edit().putInt("Score", getScore() + coins).apply();
    }
}
