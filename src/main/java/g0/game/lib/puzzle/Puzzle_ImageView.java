package g0.game.lib.puzzle;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * One piece of a card in a half or quarter box. The piece is scaled to fit and pushed against
 * the side that faces the card's centre, so the boxes join into the whole picture. Coordinate
 * "0"/"1" is the top/bottom half; "rc" the quarter in row r, column c.
 */
public class Puzzle_ImageView extends ImageView {

    public String Coordinate = "0";

    float mAlignX = 0.5f;

    float mAlignY = 1f;

    public Puzzle_ImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setup() {
        mAlignY = (Coordinate.charAt(0) == '0') ? 1f : 0f;
        mAlignX = (Coordinate.length() == 1) ? 0.5f : (Coordinate.charAt(1) == '0') ? 1f : 0f;
        setScaleType(ScaleType.MATRIX);
        Align();
    }

    @Override
    protected boolean setFrame(int l, int t, int r, int b) {
        boolean changed = super.setFrame(l, t, r, b);
        Align();
        return changed;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        Align();
    }

    void Align() {
        Drawable d = getDrawable();
        if (getScaleType() != ScaleType.MATRIX || d == null || getWidth() == 0 || d.getIntrinsicWidth() <= 0) return;
        float w = d.getIntrinsicWidth(), h = d.getIntrinsicHeight();
        float s = Math.min(getWidth() / w, getHeight() / h);
        Matrix m = new Matrix();
        m.setScale(s, s);
        m.postTranslate((getWidth() - w * s) * mAlignX, (getHeight() - h * s) * mAlignY);
        setImageMatrix(m);
    }
}
