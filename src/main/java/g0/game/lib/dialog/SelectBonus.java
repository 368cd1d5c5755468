/*
 * Draws three bonuses on construction by shuffling 1, 2 and 3 and multiplying each by the level's
 * PuzzleMode. ShowDialog puts them behind three "?" buttons, and the first button pressed fixes
 * the pick and shows its value. The listener hears which position was picked, and later that the
 * dialog closed. After that, getSelectBonus returns the value.
 */
package g0.game.lib.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import java.util.List;

import g0.game.lib.app.LevelData;
import g0.game.lib.common.MyTools;

/**
 * The bonus offered for a solved level: three face-down choices, worth 1, 2 and 3 times the
 * level's box count in a random order. One pick reveals its bonus.
 */
public class SelectBonus {

    public interface OnBonusEventListener {
        public void onItemClick(int pos);
        public void onDialogClose();
    }

    Context mContext;

    /**
     * One bonus per button, indexed by the button's position.
     */
    int[] aryBonus = new int[3];

    /**
     * Stays 0 until the first pick; a nonzero value makes later clicks do nothing.
     */
    int SelectBonus = 0;

    OnBonusEventListener mListener;

    public SelectBonus(Context context, LevelData level) {
        mContext = context;
        // A random order of 1, 2 and 3 with nothing included or excluded: with order [2, 3, 1] and
        // PuzzleMode 4, the buttons hold 8, 12 and 4.
        List<Integer> order = MyTools.GetRandomArrayList(1, aryBonus.length, aryBonus.length, new int[0], null);
        for (int i = 0; i < aryBonus.length; i++) {
            aryBonus[i] = order.get(i) * level.PuzzleMode;
        }
    }

    public void setOnBonusEventListener(OnBonusEventListener listener) {
        mListener = listener;
    }

    public int getSelectBonus() {
        return SelectBonus;
    }

    public void ShowDialog() {
        LinearLayout llChoices = new LinearLayout(mContext);
        for (int i = 0; i < aryBonus.length; i++) {
            final int pos = i;
            final Button btnChoice = new Button(mContext);
            btnChoice.setText("?");
            btnChoice.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (SelectBonus != 0) return;
                    SelectBonus = aryBonus[pos];
                    btnChoice.setText("+" + SelectBonus);
                    // The listener gets only the position; the value is read through
                    // getSelectBonus.
                    if (mListener != null) mListener.onItemClick(pos);
                }
            });
            llChoices.addView(btnChoice, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        }
        new AlertDialog.Builder(mContext).setTitle("Pick a bonus").setView(llChoices)
                .setPositiveButton("Close", null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // Runs however the dialog goes away, whether by Close, the back key or a
                        // touch outside it, and whether or not a bonus was picked.
                        if (mListener != null) mListener.onDialogClose();
                    }
                }).show();
    }
}
