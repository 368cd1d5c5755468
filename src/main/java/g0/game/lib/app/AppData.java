package g0.game.lib.app;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import g0.game.lib.common.MyTools;

/**
 * The themes and levels of the game, read from assets/themes.txt and assets/levels.txt (one
 * theme or level a line, fields split by '|', see the README). A theme whose line names a package
 * is an expansion app: it is enabled, and its cards are read from that app, only while it is
 * installed.
 */
public class AppData {

    Context mContext;

    // ID, name, colour code, expansion package, card names
    List<String[]> alThemes = new ArrayList<String[]>();

    List<List<String[]>> alPacks = new ArrayList<List<String[]>>();

    public ArrayList<String> alEnabledThemesIDs = new ArrayList<String>();

    public ScoreManager mScoreManager;

    public AppData(Context context) {
        mContext = context;
        mScoreManager = new ScoreManager(context);
        for (String[] t : ReadData("themes.txt")) {
            alThemes.add(t);
            if (t[3].isEmpty() || isInstalled(t[3])) alEnabledThemesIDs.add(t[0]);
        }
        for (String[] l : ReadData("levels.txt")) {
            int pack = Integer.parseInt(l[0]);
            while (alPacks.size() <= pack) alPacks.add(new ArrayList<String[]>());
            alPacks.get(pack).add(l);
        }
    }

    List<String[]> ReadData(String file) {
        List<String[]> rtn = new ArrayList<String[]>();
        try (BufferedReader br = new BufferedReader(new InputStreamReader(mContext.getAssets().open(file), "UTF-8"))) {
            for (String line; (line = br.readLine()) != null; ) {
                if (!line.trim().isEmpty() && !line.startsWith("#")) rtn.add(line.trim().split("\\|", -1));
            }
        } catch (IOException ex) {
            throw new IllegalStateException("Missing game data: " + file, ex);
        }
        return rtn;
    }

    boolean isInstalled(String packageName) {
        try {
            mContext.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException ex) {
            return false;
        }
    }

    public int getPackTotalLevels(int packIdx) {
        return alPacks.get(packIdx).size();
    }

    /** The level as its line gives it; its theme is set only when the line fixes one. */
    public LevelData getLevelData(int packIdx, int levelPos) {
        return getLevelData(getThemeIdxByThemeID(alPacks.get(packIdx).get(levelPos)[7]), packIdx, levelPos, false);
    }

    /** The level played with the theme themeIdx, its target a random card of it when isRandomTarget. */
    public LevelData getLevelData(int themeIdx, int packIdx, int levelPos, boolean isRandomTarget) {
        String[] f = alPacks.get(packIdx).get(levelPos);
        LevelData d = new LevelData();
        d.PackIdx = packIdx;
        d.LevelIdx = levelPos;
        d.LevelNo = levelPos + 1;
        d.PuzzleMode = Integer.parseInt(f[1]);
        d.PuzzleModeExtraParam = f[2];
        d.ImageMode = f[3];
        String[] counts = f[4].split(",");
        d.CardCount = new int[counts.length];
        for (int i = 0; i < counts.length; i++) d.CardCount[i] = Integer.parseInt(counts[i]);
        d.ColorMode = f[5].split(",");
        d.PuzzleHint = f[6];
        d.ThemeID = f[7];
        d.ExtraCardCount = Float.parseFloat(f[8]);
        d.CardType = f[9];
        if (themeIdx >= 0) {
            d.ThemeIdx = themeIdx;
            d.ThemeID = alThemes.get(themeIdx)[0];
            d.Cards = getTagetCardsDataArray(themeIdx, isRandomTarget);
            d.TargetIdx = isRandomTarget ? MyTools.GetRandom(1, d.Cards.length) - 1 : 0;
        }
        return d;
    }

    /** The card names of a theme, in the order that a level's target index points into. */
    public String[] getTagetCardsDataArray(int themeIdx, boolean isRandomTarget) {
        return alThemes.get(themeIdx)[4].split(",");
    }

    public int getThemeIdxByThemeID(String themeID) {
        for (int i = 0; i < alThemes.size(); i++) {
            if (alThemes.get(i)[0].equals(themeID)) return i;
        }
        return -1;
    }

    public String getThemeName(int themeIdx) {
        return alThemes.get(themeIdx)[1];
    }

    public String getThemeColorCode(int themeIdx) {
        return alThemes.get(themeIdx)[2];
    }

    public String getCardName(String themeID, String[] cards, int idx) {
        return cards[idx];
    }

    public String getCardThemeID(String themeID, String[] cards, int idx) {
        return themeID;
    }

    public int getExpandInstallThemesCount() {
        int rtn = 0;
        for (String[] t : alThemes) {
            if (!t[3].isEmpty() && isInstalled(t[3])) rtn++;
        }
        return rtn;
    }

    /** The context whose assets hold the theme's cards: this app, or the expansion app. */
    public Context getThemeAppContext(int themeIdx) throws PackageManager.NameNotFoundException {
        String pkg = alThemes.get(themeIdx)[3];
        return pkg.isEmpty() ? mContext : mContext.createPackageContext(pkg, 0);
    }

    // Decoded card pictures: the galleries ask again for each card view they make while scrolling.
    HashMap<String, Bitmap> mCardImages = new HashMap<String, Bitmap>();

    public Bitmap getCardImage(String themeID, String name, String cardType) {
        String path = themeID + "/" + cardType + "/" + name + ".png";
        if (mCardImages.containsKey(path)) return mCardImages.get(path);
        try (InputStream in = getThemeAppContext(getThemeIdxByThemeID(themeID)).getAssets().open(path)) {
            mCardImages.put(path, BitmapFactory.decodeStream(in));
            return mCardImages.get(path);
        } catch (Exception ex) {
            Log.e("getCardImage", ex.toString());
            return null;
        }
    }

    public String getCardSpeechPath(String themeID, String name) {
        return themeID + "/" + name + ".wav";
    }
}
