/*
 * Runs one play screen through Host for a set time, then walks every window root. It prints each
 * root's visible texts and renders the root into a PNG numbered in window order. Old start-*
 * images are removed first, so the numbered set matches this run.
 */
package g1.game.lib;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: runs the screen under Robolectric, the host here. Run as the README says:
 * mvn -q test -Dtest=Start -DPackIdx=0 -DLevelPos=0 -DAutoTestFlag=false -Dseconds=5
 * It prints the texts that the screen and each open dialog show and writes target/start-N.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void run() throws Exception {
        for (File old : new File("target").listFiles((dir, name) -> name.startsWith("start-"))) old.delete();
        // Integer.getInteger reads -D system properties with a default. Boolean.getBoolean is true
        // only when the property is "true", ignoring case.
        Host host = new Host(Integer.getInteger("PackIdx", 0), Integer.getInteger("LevelPos", 0), Boolean.getBoolean("AutoTestFlag"));
        // Host steps in 16 ms frames while t < ms, so 5 seconds runs 313 frames and moves the
        // clock 5008 ms.
        host.step(Integer.getInteger("seconds", 5) * 1000);
        // host.activity may be a later screen that Host followed. LevelPos is zero-based, so 0
        // prints level 1.
        System.out.println("Screen: level " + (host.activity.getIntent().getIntExtra("LevelPos", 0) + 1));
        int n = 0;
        for (String name : WindowManagerGlobal.getInstance().getViewRootNames()) {
            View root = WindowManagerGlobal.getInstance().getRootView(name);
            System.out.println("== window " + n + ": " + name);
            PrintTexts(root);
            Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(b));
            try (FileOutputStream out = new FileOutputStream("target/start-" + n++ + ".png")) {
                b.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
    }

    static void PrintTexts(View v) {
        // isShown is false if this view or any ancestor is not visible, so hidden subtrees are
        // skipped whole.
        if (!v.isShown()) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) System.out.println("  " + ((TextView) v).getText());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) PrintTexts(((ViewGroup) v).getChildAt(i));
        }
    }
}
