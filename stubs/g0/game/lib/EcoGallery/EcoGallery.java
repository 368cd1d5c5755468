package g0.game.lib.EcoGallery;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.SpinnerAdapter;

/**
 * Stand-in for the EcoGallery library's recycling gallery (outside code that is not here): the
 * platform's android.widget.Gallery does the work, with the members that the puzzle calls.
 */
@SuppressWarnings("deprecation")
public class EcoGallery extends Gallery implements EcoGalleryAdapterView<SpinnerAdapter> {

    /** True from the start of a scroll or fling until the gallery settles and reports its selection. */
    public boolean mSuppressSelectionChanged = false;

    boolean isFirstScroll = false;

    MotionEvent mDown;

    public EcoGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnItemSelectedListener(final EcoGalleryAdapterView.OnItemSelectedListener listener) {
        super.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                mSuppressSelectionChanged = false;
                listener.onItemSelected(EcoGallery.this, view, position, id);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                listener.onNothingSelected(EcoGallery.this);
            }
        });
    }

    // Gallery holds back its selection report from a gesture's first scroll, or a fling, until
    // it settles (with callbacks during fling off); the flag follows the same span.
    @Override
    public boolean onDown(MotionEvent e) {
        isFirstScroll = true;
        return super.onDown(e);
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        if (isFirstScroll) mSuppressSelectionChanged = true;
        isFirstScroll = false;
        return super.onScroll(e1, e2, distanceX, distanceY);
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        mSuppressSelectionChanged = true;
        return super.onFling(e1, e2, velocityX, velocityY);
    }

    // A card that takes clicks may sit under the finger: it keeps a tap, and the gallery takes
    // the gesture, from its down point, once the finger slides.
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDown = MotionEvent.obtain(ev);
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE
                && Math.abs(ev.getX() - mDown.getX()) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
            onTouchEvent(mDown);
            return true;
        }
        return false;
    }
}
