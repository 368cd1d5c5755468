/*
 * Calls each overload of HalfKtExternalSyntheticApiModelOutline0.m under Robolectric. Where a
 * builder comes back, it builds it and checks that the result hands back the value passed in.
 */
package androidx.core.util;

import static org.junit.Assert.assertEquals;

import android.content.ClipData;
import android.graphics.Insets;
import android.text.TextPaint;
import android.view.ContentInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HalfKtExternalSyntheticApiModelOutline0Test {

    @Test
    public void eachCallGivesAWorkingPlatformBuilder() {
        TextPaint paint = new TextPaint();
        assertEquals(paint, HalfKtExternalSyntheticApiModelOutline0.m(paint).build().getTextPaint());
        ClipData clip = ClipData.newPlainText("word", "cat");
        ContentInfo info = HalfKtExternalSyntheticApiModelOutline0.m(clip, ContentInfo.SOURCE_APP).build();
        assertEquals(clip, info.getClip());
        assertEquals(ContentInfo.SOURCE_APP, HalfKtExternalSyntheticApiModelOutline0.m(info).build().getSource());
        Insets lower = Insets.of(1, 2, 3, 4);
        assertEquals(lower, HalfKtExternalSyntheticApiModelOutline0.m(lower, Insets.NONE).getLowerBound());
        // The no-argument call has no assertion, so the test only needs it to return without
        // throwing.
        HalfKtExternalSyntheticApiModelOutline0.m();
    }
}
