package g0.game.lib.common;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Random;

/**
 * Small shared helpers: text, dialogs, click effects, resources, random card picks and the
 * colour modes of the puzzle's cards.
 */
public class MyTools {

    static Random mRandom = new Random();

    public static void PlayClickAlphaAnimation(View v, int durationMs) {
        AlphaAnimation anim = new AlphaAnimation(1f, 0.3f);
        anim.setDuration(durationMs);
        v.startAnimation(anim);
    }

    /** The text between the first start and the next end after it, or "" when either is missing. */
    public static String CutString2(String str, String start, String end) {
        int s = str.indexOf(start);
        int e = (s < 0) ? -1 : str.indexOf(end, s + start.length());
        return (e < 0) ? "" : str.substring(s + start.length(), e);
    }

    /** "mm:ss", e.g. 90 gives "01:30". */
    public static String getTimeDurationStr(int secs) {
        return String.format(Locale.US, "%02d:%02d", secs / 60, secs % 60);
    }

    public static void play_resid(Context context, int resId) {
        MediaPlayer mp = MediaPlayer.create(context, resId);
        mp.setOnCompletionListener(MediaPlayer::release);
        mp.start();
    }

    public static void ShowDialog1(Context context, String title, String msg) {
        new AlertDialog.Builder(context).setTitle(title).setMessage(msg)
                .setPositiveButton(android.R.string.ok, null).show();
    }

    public static void ShowDialog2(Context context, int titleResId, int msgResId) {
        ShowDialog1(context, context.getString(titleResId), context.getString(msgResId));
    }

    public static String JoinString(int[] values, String separator) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < values.length; i++) {
            sb.append(i == 0 ? "" : separator).append(values[i]);
        }
        return sb.toString();
    }

    // Dims a control while a finger is on it; returning false lets its click go on.
    static final View.OnTouchListener ClickEffect = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent ev) {
            int action = ev.getActionMasked();
            if (action == MotionEvent.ACTION_DOWN) {
                v.setAlpha(0.6f);
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                v.setAlpha(1f);
            }
            return false;
        }
    };

    public static void addClickEffectToImageView(ImageView iv) {
        addClickEffectToView(iv);
    }

    public static void addClickEffectToView(View v) {
        v.setOnTouchListener(ClickEffect);
    }

    public static int getResourceIdByName(Context context, String type, String name) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int GetPixFromDipResource(Context context, int dimenResId) {
        return context.getResources().getDimensionPixelSize(dimenResId);
    }

    /** count distinct values from min up to (not with) max, first (when not null) at index 0. */
    public static Integer[] GetRandomArray(int min, int max, int count, Integer first) {
        int[] include = (first == null) ? new int[0] : new int[]{first};
        return GetRandomArrayList(min, max - 1, count, include, null).toArray(new Integer[0]);
    }

    /** count distinct values from min to max: those of include first, then none of exclude. */
    public static List<Integer> GetRandomArrayList(int min, int max, int count, int[] include, List<Integer> exclude) {
        List<Integer> rtn = new ArrayList<Integer>();
        for (int v : include) rtn.add(v);
        List<Integer> pool = new ArrayList<Integer>();
        for (int v = min; v <= max; v++) {
            if (!rtn.contains(v) && (exclude == null || !exclude.contains(v))) pool.add(v);
        }
        Collections.shuffle(pool, mRandom);
        rtn.addAll(pool.subList(0, count - rtn.size()));
        return rtn;
    }

    /** A random value from min to max, both included. */
    public static int GetRandom(int min, int max) {
        return min + mRandom.nextInt(max - min + 1);
    }

    public static void SetImageViewToGrayscale(ImageView iv) {
        ColorMatrix cm = new ColorMatrix();
        cm.setSaturation(0);
        iv.setColorFilter(new ColorMatrixColorFilter(cm));
    }

    /** Darkens the picture toward black by amount (0 to 1). */
    public static void SetImageViewToBlack(ImageView iv, float amount) {
        ColorMatrix cm = new ColorMatrix();
        cm.setScale(1 - amount, 1 - amount, 1 - amount, 1);
        iv.setColorFilter(new ColorMatrixColorFilter(cm));
    }

    /** A white silhouette: every drawn pixel turns white, the transparent ones stay. */
    public static void SetImageViewToWhite(ImageView iv) {
        iv.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
    }

    public static Bitmap CreateContrastImage(Bitmap src, double value) {
        float c = (float) Math.pow((100 + value) / 100, 2);
        float t = 128 * (1 - c);
        ColorMatrix cm = new ColorMatrix(new float[]{c, 0, 0, 0, t, 0, c, 0, 0, t, 0, 0, c, 0, t, 0, 0, 0, 1, 0});
        return DrawOnBackground(src, null, cm);
    }

    /** The picture drawn over bg, which is stretched to the picture's size. */
    public static Bitmap ProcBitmapToSpecBG(Bitmap src, Bitmap bg) {
        return DrawOnBackground(src, bg, null);
    }

    static Bitmap DrawOnBackground(Bitmap src, Bitmap bg, ColorMatrix cm) {
        Bitmap rtn = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(rtn);
        if (bg != null) canvas.drawBitmap(bg, null, new Rect(0, 0, src.getWidth(), src.getHeight()), null);
        Paint paint = new Paint();
        if (cm != null) paint.setColorFilter(new ColorMatrixColorFilter(cm));
        canvas.drawBitmap(src, 0, 0, paint);
        return rtn;
    }
}
