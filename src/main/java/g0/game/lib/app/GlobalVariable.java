package g0.game.lib.app;

import android.app.Application;

import g0.game.lib.ad.PromoMgr;
import g0.game.lib.common.SoundManager;

/**
 * The application: holds the game data, the promotion service and the sounds for every screen.
 */
public class GlobalVariable extends Application {

    public AppData objAppData;

    public PromoMgr objPromoMgr;

    public SoundManager mSoundManager;

    @Override
    public void onCreate() {
        super.onCreate();
        objAppData = new AppData(this);
        objPromoMgr = new PromoMgr();
        mSoundManager = new SoundManager(this);
    }
}
