package g0.game.lib.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import g0.game.lib.EcoGallery.EcoGallery;

/**
 * A puzzle box's gallery: it ignores touches while isEnabled is false and tells whether a finger
 * is on it.
 */
public class MyGallery2 extends EcoGallery {

    public boolean isEnabled = true;

    public boolean isTouching = false;

    public MyGallery2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        isTouching = isEnabled && action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL;
        return !isEnabled || super.onTouchEvent(ev);
    }
}
