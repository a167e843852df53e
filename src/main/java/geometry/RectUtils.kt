/*
 * Builds an android Rect from its four edge coordinates in one call.
 */
package geometry

import android.graphics.Rect

/** Rect helpers. */
object RectUtils {
    @JvmStatic
    fun createRect(left: Int, top: Int, right: Int, bottom: Int) = Rect(left, top, right, bottom)
}
