/*
 * Static helpers that each call one Android platform constructor directly: a PrecomputedText
 * params builder from a paint, ContentInfo builders from clip data or an existing ContentInfo, and
 * insets-animation bounds.
 */
package androidx.core.util

import android.content.ClipData
import android.graphics.Insets
import android.text.PrecomputedText
import android.text.TextPaint
import android.view.ContentInfo
import android.view.WindowInsetsAnimation

object HalfKtExternalSyntheticApiModelOutline0 {
    @JvmStatic
    fun m(textPaint: TextPaint): PrecomputedText.Params.Builder {
        return PrecomputedText.Params.Builder(textPaint)
    }

    @JvmStatic
    fun m(clipData: ClipData, i: Int): ContentInfo.Builder {
        // The Int is passed unchanged as the content source.
        return ContentInfo.Builder(clipData, i)
    }

    @JvmStatic
    fun m(contentInfo: ContentInfo): ContentInfo.Builder {
        return ContentInfo.Builder(contentInfo)
    }

    @JvmStatic
    fun m(insets: Insets, insets2: Insets): WindowInsetsAnimation.Bounds {
        // Argument order matters: the first insets become the lower bound, the second the upper.
        return WindowInsetsAnimation.Bounds(insets, insets2)
    }

    @JvmStatic
    fun m() {}
}
