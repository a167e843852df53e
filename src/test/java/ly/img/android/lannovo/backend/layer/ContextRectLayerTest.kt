/*
 * Checks that computeCenteredRect puts the largest square that fits inside a context rect at its
 * centre.
 */
package ly.img.android.lannovo.backend.layer

import android.graphics.RectF
import ly.img.android.lannovo.ui.activity.EditorTesting
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ContextRectLayerTest {
    @Test
    fun placeholderSquareFitsInsideTheContextRectCentred() {
        val layer = ContextRectLayer(EditorTesting.followIntoEditor(EditorTesting.launcher()).stateHandler)
        // For 1000 x 500 the side is 500, and the left edge is (1000 - 500) / 2 = 250.
        val rect = layer.computeCenteredRect(RectF(0f, 0f, 1000f, 500f))
        assertEquals(listOf(250f, 0f, 750f, 500f), listOf(rect.left, rect.top, rect.right, rect.bottom))
    }
}
