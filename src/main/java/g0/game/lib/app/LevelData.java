package g0.game.lib.app;

/**
 * One level of a pack, as a line of assets/levels.txt gives it, with the theme and target card
 * that AppData sets once a theme is chosen.
 */
public class LevelData {

    public int PackIdx, LevelIdx, LevelNo;

    // -1 while the theme is left to the start dialog's wheel (ThemeID "xxx").
    public int ThemeIdx = -1;

    public int PuzzleMode;

    // One count per box, plus one for the word box.
    public int[] CardCount;

    public String[] ColorMode;

    public String ImageMode, PuzzleModeExtraParam, PuzzleHint, ThemeID, CardType;

    public float ExtraCardCount;

    String[] Cards = new String[0];

    int TargetIdx = 0;

    public void setThemeID(String themeID) {
        ThemeID = themeID;
    }

    public int getTargetIndex() {
        return TargetIdx;
    }

    public String getTargetName() {
        return Cards.length > TargetIdx ? Cards[TargetIdx] : "";
    }

    public String getTargetName2() {
        return getTargetName().replace('_', ' ');
    }
}
