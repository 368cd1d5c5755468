/*
 * Exercises Puzzle_Flip inside a played screen: how each box's cards are filled, which card each
 * box starts on, when the finish is declared, dragging, spoken taps and the start animation. Tests
 * read the puzzle's fields directly. Slot 0 of each box's list is the target, and a gallery
 * position maps to slot position % card count, the rule Host.solve uses.
 */
package g1.game.lib.puzzle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import g0.game.lib.app.AppData;
import g0.game.lib.app.GlobalVariable;
import g0.game.lib.puzzle.Puzzle_ImageView;
import g0.game.lib.ui.MyGallery2;
import g1.game.lib.Host;
import g1.game.lib.R;

/** The puzzle view: its boxes, their cards and the finish. */
@RunWith(RobolectricTestRunner.class)
public class PuzzleFlipTest {

    /**
     * Presses play and returns the puzzle view of the screen Host holds once ready.
     */
    static Puzzle_Flip start(Host host) throws Exception {
        host.play();
        return host.activity.objPuzzle;
    }

    @Test
    public void playFillsEachBoxInItsImageAndColourMode() throws Exception {
        // level 5: 4 boxes F, colour modes W,N,N,W; level 6: 4 boxes P, C; level 10: 2 boxes P with a word box
        Puzzle_Flip p = start(new Host(0, 4, false));
        // Box 0, colour mode W, must show a colour filter on its picture and the black full
        // background. Box 1, mode N, has no filter.
        View card = p.objGallery[0].getSelectedView();
        assertNotNull(((ImageView) card.findViewById(R.id.ivPuzzleImage)).getColorFilter());
        assertEquals(R.drawable.puzzle_image_bg_black_full, shadowOf(card.findViewById(R.id.llPuzzleImageRoot).getBackground()).getCreatedFromResId());
        assertEquals(null, ((ImageView) p.objGallery[1].getSelectedView().findViewById(R.id.ivPuzzleImage)).getColorFilter());

        p = start(new Host(0, 5, false));
        String[] quarters = {"00", "01", "10", "11"};
        for (int i = 0; i < 4; i++) {
            // The four boxes carry coordinates 00, 01, 10 and 11 in box order, each with a
            // drawable.
            Puzzle_ImageView piece = (Puzzle_ImageView) p.objGallery[i].getSelectedView().findViewById(R.id.ivPuzzleImage);
            assertEquals(quarters[i], piece.Coordinate);
            assertNotNull(piece.getDrawable());
        }

        p = start(new Host(0, 9, false));
        // Two picture boxes plus the word box make three galleries, and the word shown must be one
        // of aryCardsData.
        assertEquals(3, p.objGallery.length);
        assertEquals("1", ((Puzzle_ImageView) p.objGallery[1].getSelectedView().findViewById(R.id.ivPuzzleImage)).Coordinate);
        String word = ((TextView) p.objGallery[2].getSelectedView().findViewById(R.id.tvPuzzleWordEng)).getText().toString();
        assertTrue(Arrays.asList(p.aryCardsData).contains(word));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void everyBoxHoldsTheTargetAndStartsOffIt() throws Exception {
        // level 17: 4 boxes and a word box, no more cards in a box than there are galleries
        Field packs = AppData.class.getDeclaredField("alPacks");
        // alPacks is private, so reflection appends a level to pack 0, at position 16 after the
        // last level, 15. Splitting with limit -1 keeps the empty field between the two pipes.
        packs.setAccessible(true);
        ((List<List<String[]>>) packs.get(((GlobalVariable) RuntimeEnvironment.getApplication()).objAppData)).get(0)
                .add("0|4|W|P|5,5,5,5,5|N,N,N,N||ani|0|pic".split("\\|", -1));
        // levels 5 and 8: every card of the theme; 6 and 7: a pool of ExtraCardCount times the cards needed
        for (int level : new int[]{4, 7, 5, 6, 16}) {
            Puzzle_Flip p = start(new Host(0, level, false));
            int target = p.objLevel.getTargetIndex();
            for (int i = 0; i < p.objGallery.length; i++) {
                // Slot 0 of every box is the target, and a box holds exactly its CardCount cards.
                assertEquals(target, (int) p.aryPuzzleData[i][0]);
                assertEquals(p.objLevel.CardCount[i], p.aryPuzzleData[i].length);
                // No box may start on the target. With 5 cards, starting position 12 gives slot 2,
                // and Host.solve later moves it to 10, slot 0.
                assertNotEquals(0, p.GetInitGalleryPos(i) % p.objLevel.CardCount[i]);
                assertNotEquals(0, p.objGallery[i].getSelectedItemPosition() % p.objLevel.CardCount[i]);
                // With a pool, every box draws from aryCardsDataFilter, which itself starts with
                // the target.
                if (p.objLevel.ExtraCardCount > 0) assertTrue(Arrays.asList(p.aryCardsDataFilter).containsAll(Arrays.asList(p.aryPuzzleData[i])));
            }
            if (p.objLevel.ExtraCardCount > 0) assertEquals(target, (int) p.aryCardsDataFilter[0]);
            // A non-target card found in the first box, the last box and every box between would
            // make a second full match, so no card may be in all of them. With two boxes the inner
            // loop is empty, and only the first and last are compared.
            List<Integer> last = Arrays.asList(p.aryPuzzleData[p.PuzzleBoxs - 1]);
            for (int card : p.aryPuzzleData[0]) {
                boolean shared = card != target && last.contains(card);
                for (int i = 1; i < p.PuzzleBoxs - 1; i++) shared &= Arrays.asList(p.aryPuzzleData[i]).contains(card);
                assertFalse("level " + level + " card " + card, shared);
            }
        }
    }

    @Test
    public void finishNeedsThreeSolvedChecksInARowAndNoneWhileABoxIsTouched() throws Exception {
        Host host = new Host(0, 0, false);
        Puzzle_Flip p = start(host);
        // While a box is held, solving must not finish the puzzle, even after solve's 2000 ms of
        // frames.
        p.objGallery[1].isTouching = true;
        host.solve();
        assertFalse(p.isPuzzleFinish);
        p.objGallery[1].isTouching = false;
        // After release the puzzle is still unfinished at 990 ms and finished by 1590 ms. The
        // finished picture then replaces the puzzle area.
        host.step(990);
        assertFalse(p.isPuzzleFinish);
        host.step(600);
        assertTrue(p.isPuzzleFinish);
        assertEquals(View.VISIBLE, p.findViewById(R.id.llPuzzleFinishImageRoot).getVisibility());
        assertEquals(View.GONE, p.findViewById(R.id.flPuzzleRoot).getVisibility());
    }

    @Test
    public void dragMovesABoxToAnotherCard() throws Exception {
        Host host = new Host(0, 0, false);
        MyGallery2 g = start(host).objGallery[0];
        int before = g.getSelectedItemPosition();
        long down = SystemClock.uptimeMillis();
        float x = g.getWidth() * 0.8f, y = g.getHeight() / 2f;
        // Touch goes down at 80% of the width, then six moves 16 ms apart each go 30 px further
        // left, 180 px in all.
        g.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 6; i++) {
            host.step(16);
            g.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x - 30 * i, y, 0));
        }
        // Mid-drag the box is touched and selection changes are held back. After the up and 2000
        // ms it rests on a new position with both flags cleared.
        assertTrue(g.isTouching && g.mSuppressSelectionChanged);
        g.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x - 180, y, 0));
        host.step(2000);
        assertNotEquals(before, g.getSelectedItemPosition());
        assertFalse(g.isTouching || g.mSuppressSelectionChanged);
    }

    @Test
    public void readyLevelSpeaksItsHintAndStartsItsCountdown() throws Exception {
        // level 4: ST[60]
        Host host = new Host(0, 3, false);
        Puzzle_Flip p = start(host);
        host.step(200);
        // Host records speech by asset path, so the spoken hint is ThemeID/targetName.wav, and 60
        // s shows as 1:00.
        assertTrue(host.sounds.contains(p.objLevel.ThemeID + "/" + p.objLevel.getTargetName() + ".wav"));
        assertEquals("1:00", host.activity.tvPuzzleTime.getText().toString());
        assertEquals(View.VISIBLE, host.activity.myCountDownProgressBar.getVisibility());
    }

    @Test
    public void tapsOnHintCardWordAndFinishedPictureSpeakThem() throws Exception {
        // level 8: 3 boxes and a word box, spoken hint
        Host host = new Host(0, 7, false);
        Puzzle_Flip p = start(host);
        String theme = p.objLevel.ThemeID + "/";
        String target = theme + p.objLevel.getTargetName() + ".wav";
        host.step(200);
        // Clearing after the first 200 ms drops everything recorded so far, including the hint
        // spoken on ready, so the speaker tap must give exactly one entry.
        host.sounds.clear();
        host.activity.findViewById(R.id.ivHintSpeaker).performClick();
        host.step(200);
        assertEquals(Arrays.asList(target), host.sounds);

        View card = p.objGallery[0].getSelectedView().findViewById(R.id.ivPuzzleImage);
        card.performClick();
        // The card tap plays with no stepping, so its path is the second entry, named by the
        // card's Tag_CardName tag.
        assertEquals(theme + card.getTag(R.integer.Tag_CardName) + ".wav", host.sounds.get(1));

        View word = p.objGallery[3].getSelectedView();
        word.findViewById(R.id.tvPuzzleWordEng).performClick();
        assertEquals(theme + ((TextView) word.findViewById(R.id.tvPuzzleWordEng)).getText() + ".wav", host.sounds.get(2));
        // Tapping the word also starts an animation on its speaker icon.
        assertNotNull(word.findViewById(R.id.ivSpeaker).getAnimation());

        host.solve();
        host.sounds.clear();
        p.findViewById(R.id.ivPuzzleFinishImage).performClick();
        host.activity.findViewById(R.id.rlPuzzleFinishWordRoot).performClick();
        host.step(200);
        // The finished picture and the finish word must each speak the target.
        assertEquals(Arrays.asList(target, target), host.sounds);
    }

    @Test
    public void playStartAnimSlidesEveryBoxIn() throws Exception {
        Puzzle_Flip p = start(new Host(0, 2, false));
        // PlayStartAnim is called directly after play, and each gallery must then have an
        // animation set.
        p.PlayStartAnim();
        for (MyGallery2 g : p.objGallery) assertNotNull(g.getAnimation());
    }
}
