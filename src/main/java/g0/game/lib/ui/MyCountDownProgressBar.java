package g0.game.lib.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ProgressBar;

/**
 * A countdown shown as a shrinking bar. It reports each tick (ms left) and the end to its
 * listener, and can be paused and continued.
 */
public class MyCountDownProgressBar extends ProgressBar {

    public interface OnCountDownListener {
        public void onTick(int msLeft);
        public void onFinish();
    }

    OnCountDownListener mListener;

    Handler mHandler = new Handler(Looper.getMainLooper());

    int mLeftMs = 0;

    int mTickMs = 1000;

    Runnable mTick = new Runnable() {
        @Override
        public void run() {
            mLeftMs = Math.max(0, mLeftMs - mTickMs);
            setProgress(mLeftMs);
            if (mLeftMs > 0) {
                mHandler.postDelayed(this, mTickMs);
                if (mListener != null) mListener.onTick(mLeftMs);
            } else if (mListener != null) {
                mListener.onFinish();
            }
        }
    };

    public MyCountDownProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnCountDownListener(OnCountDownListener listener) {
        mListener = listener;
    }

    /** The bar's picture, clipped to the time left. */
    public void setDrawable(int resId) {
        // With no secondary-progress layer, ProgressBar would clip the whole bar to the secondary progress (0).
        LayerDrawable layers = new LayerDrawable(new Drawable[]{new ColorDrawable(Color.TRANSPARENT),
                new ClipDrawable(getContext().getDrawable(resId), Gravity.LEFT, ClipDrawable.HORIZONTAL)});
        layers.setId(0, android.R.id.secondaryProgress);
        layers.setId(1, android.R.id.progress);
        setProgressDrawable(layers);
    }

    public void Start(int totalMs, int tickMs) {
        mLeftMs = totalMs;
        mTickMs = tickMs;
        setMax(totalMs);
        setProgress(totalMs);
        mHandler.removeCallbacks(mTick);
        mHandler.postDelayed(mTick, tickMs);
    }

    public void Pause() {
        mHandler.removeCallbacks(mTick);
    }

    /** Goes on after Pause; does nothing when no countdown runs. */
    public void Continue() {
        if (mLeftMs > 0) {
            mHandler.removeCallbacks(mTick);
            mHandler.postDelayed(mTick, mTickMs);
        }
    }
}
