package g0.game.lib.ad;

import android.app.Activity;

/**
 * Stand-in for the ad and promotion service (not rebuilt here): it shows no banner ad, and it
 * answers as a store where nothing has been bought, so the expansion themes are offered.
 */
public class PromoMgr {

    public boolean isShowBannerAD(Activity activity, int packIdx, int levelIdx) {
        return false;
    }

    public boolean isShowExpandDialog() {
        return true;
    }
}
