/*
 * Draws the final certificate tile of a level map on top of LevelItem_Base. Init inflates
 * level_item_final into the tile and fills it. setLevelNo and SetLineVisibled always blank the
 * number and hide the connection lines. SetLevelImage reads ItemData's state: FINAL_OFF shows the
 * logo in grayscale, and FINAL_ON shows it in its original colors with a repeating scale
 * animation. The animation is kept in aFinal so onWindowFocusChanged can stop it while the window
 * loses focus and restart it when focus returns.
 */
package g0.game.lib.ui;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import g0.game.lib.R;
import g0.game.lib.app.GlobalVariable;
import g0.game.lib.app.LevelDataBase;
import g0.game.lib.common.MyTools;

public class LevelItem_final extends LevelItem_Base {

    /**
     * Zero keeps whatever logo image the layout already holds; SetLevelImage then only switches
     * its grayscale or original coloring.
     */
    public int FinalLogoResId = 0;

    RelativeLayout rlLevelIcon;

    Animation aFinal;

    public GlobalVariable gv;

    public LevelItem_final(Context context) {
        super(context);
        // The cast only succeeds when the application object is a GlobalVariable; any other
        // application class throws ClassCastException here.
        gv= (GlobalVariable) context.getApplicationContext();
        // Init runs inside the constructor, so flItem and its child views exist before any setter
        // looks them up with findViewById.
        Init();
    }

    @Override
    public void Init() {
        HeightFactor = 1.05f;
        flItem = (FrameLayout) View.inflate(mContext, R.layout.level_item_final, null);
        flItem.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        addView(flItem);
    }

    //通關證書不顯示關卡資訊
    @Override
    public void setLevelNo(String pLevelNo) {
        TextView tvLevelNo = (TextView) findViewById(R.id.tvLevelNo);
        tvLevelNo.setText("");
    }

    @Override
    public void SetLineColor() {
        ImageView ivLineTop = (ImageView) findViewById(R.id.v_line_top);
        ImageView ivLineBottom = (ImageView) findViewById(R.id.v_line_bottom);
        ImageView ivLineLeft = (ImageView) findViewById(R.id.h_line_left);
        ImageView ivLineRight = (ImageView) findViewById(R.id.h_line_right);
        // Only LOCK gets the lock drawables; every other state gets the normal ones.
        // SetLineVisibled keeps all four views invisible, so these images stay set but unseen.
        if (ItemData.getLevelState() == LevelDataBase.LevelState.LOCK) {
            ivLineTop.setImageResource(R.drawable.dot_line_v_lock);
            ivLineBottom.setImageResource(R.drawable.dot_line_v_lock);
            ivLineLeft.setImageResource(R.drawable.dot_line_h_l_lock);
            ivLineRight.setImageResource(R.drawable.dot_line_h_r_lock);
        } else {
            ivLineTop.setImageResource(R.drawable.dot_line_v);
            ivLineBottom.setImageResource(R.drawable.dot_line_v);
            ivLineLeft.setImageResource(R.drawable.dot_line_h_l);
            ivLineRight.setImageResource(R.drawable.dot_line_h_r);
        }
    }

    @Override
    public void SetLineVisibled(boolean isLine_L, boolean isLine_R, boolean isLine_T, boolean isLine_B) {
        View ivLineTop = findViewById(R.id.v_line_top);
        View ivLineBottom = findViewById(R.id.v_line_bottom);
        View ivLineLeft = findViewById(R.id.h_line_left);
        View ivLineRight = findViewById(R.id.h_line_right);

        //通關證書不顯示關卡連接線
        ivLineTop.setVisibility(View.INVISIBLE);
        ivLineBottom.setVisibility(View.INVISIBLE);
        ivLineLeft.setVisibility(View.INVISIBLE);
        ivLineRight.setVisibility(View.INVISIBLE);
    }

    @Override
    public void SetLevelImage() {
        // Resource id 0 clears any background so that only the icon views show.
        flItem.setBackgroundResource(0);
        ImageView ivLevelBg = (ImageView) findViewById(R.id.ivLevelBg);
        ImageView ivLevelLogo = (ImageView) findViewById(R.id.ivLevelLogo);
        rlLevelIcon = (RelativeLayout) findViewById(R.id.rlLevelIcon);

        //stop animation
        rlLevelIcon.clearAnimation();
        aFinal = null;

        // Only FINAL_OFF and FINAL_ON change the images; any other state keeps the images already
        // set, with the background cleared and the animation stopped.
        switch (ItemData.getLevelState()) {
            case FINAL_OFF:
                ivLevelBg.setVisibility(View.INVISIBLE);
                if (FinalLogoResId != 0)
                    ivLevelLogo.setImageResource(FinalLogoResId);
                MyTools.SetImageViewToGrayscale(ivLevelLogo);
                break;
            case FINAL_ON:
                ivLevelBg.setImageResource(4);
                if (FinalLogoResId != 0)
                    ivLevelLogo.setImageResource(FinalLogoResId);
                // Restores normal coloring, because the same view may have been grayscaled by an
                // earlier FINAL_OFF call.
                MyTools.SetImageViewToOrg(ivLevelLogo);

                // The animation is stored so onWindowFocusChanged can restart it. Only the
                // FINAL_ON branch sets it; every other state leaves it cleared.
                aFinal= MyTools.addScaleAnimation(mContext, rlLevelIcon, 500L, 1.05f);
                break;
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // rlLevelIcon is null until SetLevelImage has run, and aFinal is null outside
            // FINAL_ON, so only an animated FINAL_ON tile restarts.
            if (rlLevelIcon != null && aFinal !=null) {
                rlLevelIcon.clearAnimation();
                rlLevelIcon.startAnimation(aFinal);
                Log.d("FocusChanged_final", ":TRUE");
            }
        } else {
            if (rlLevelIcon != null) {
                // aFinal is kept, so the next focus gain can start it again.
                rlLevelIcon.clearAnimation();
            }
            Log.d("FocusChanged_final", "FALSE");
        }
    }
}
