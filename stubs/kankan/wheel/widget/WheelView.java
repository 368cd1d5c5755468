package kankan.wheel.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Adapter;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the kankan wheel widget (outside code that is not here): it shows the adapter's
 * item at the current position and spins by code (scroll), slowing to a stop; it takes no drag.
 */
public class WheelView extends FrameLayout {

    Adapter mAdapter;

    int mCurrentItem = 0;

    boolean isCyclic = false;

    boolean isScrolling = false;

    List<OnWheelScrollListener> mListeners = new ArrayList<OnWheelScrollListener>();

    Handler mHandler = new Handler(Looper.getMainLooper());

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setViewAdapter(Adapter adapter) {
        mAdapter = adapter;
        setCurrentItem(mCurrentItem);
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        mListeners.add(listener);
    }

    public void setCyclic(boolean cyclic) {
        isCyclic = cyclic;
    }

    /** This stand-in draws no shadows either way. */
    public void setDrawShadows(boolean drawShadows) {
    }

    public int getCurrentItem() {
        return mCurrentItem;
    }

    public void setCurrentItem(int index) {
        int count = mAdapter.getCount();
        mCurrentItem = isCyclic ? ((index % count) + count) % count : Math.max(0, Math.min(index, count - 1));
        View old = getChildAt(0);
        View v = mAdapter.getView(mCurrentItem, old, this);
        if (v != old) {
            removeAllViews();
            addView(v);
        }
    }

    /** Moves the current item by items (negative: backwards) over timeMs. */
    public void scroll(final int items, final int timeMs) {
        final int from = mCurrentItem;
        final long start = SystemClock.uptimeMillis();
        mHandler.removeCallbacksAndMessages(null);
        isScrolling = true;
        for (OnWheelScrollListener l : mListeners) l.onScrollingStarted(this);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                float f = Math.min(1f, (SystemClock.uptimeMillis() - start) / (float) timeMs);
                setCurrentItem(from + Math.round(items * f * (2 - f)));
                if (f < 1) {
                    mHandler.postDelayed(this, 20);
                } else {
                    Finish();
                }
            }
        });
    }

    /** Ends a spin where it is. */
    public void stopScrolling() {
        if (isScrolling) {
            mHandler.removeCallbacksAndMessages(null);
            Finish();
        }
    }

    void Finish() {
        isScrolling = false;
        for (OnWheelScrollListener l : mListeners) l.onScrollingFinished(this);
    }
}
