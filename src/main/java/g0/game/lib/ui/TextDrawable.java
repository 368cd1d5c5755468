/*
 * Draws one string centred in whatever bounds it is given. Colour and size are fixed at
 * construction, and alpha and colour filter go to the same Paint, so every draw uses them.
 */
package g0.game.lib.ui;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * A text drawn in the centre of its bounds, e.g. a box's card count while its cards load.
 */
public class TextDrawable extends Drawable {

    String mText;

    Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public TextDrawable(String text, String colour, int textSize) {
        mText = text;
        // Color.parseColor throws IllegalArgumentException for a colour string it does not
        // recognise.
        mPaint.setColor(Color.parseColor(colour));
        mPaint.setTextSize(textSize);
        mPaint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        // CENTER alignment makes x the string's middle. For y, ascent is negative: with ascent -30
        // and descent 8, the baseline lands 11 px below the centre and the glyphs span centre-19
        // to centre+19.
        canvas.drawText(mText, b.exactCenterX(), b.exactCenterY() - (mPaint.descent() + mPaint.ascent()) / 2, mPaint);
    }

    @Override
    public void setAlpha(int alpha) {
        mPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        mPaint.setColorFilter(cf);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
