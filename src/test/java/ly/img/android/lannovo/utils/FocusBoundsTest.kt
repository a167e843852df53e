/*
 * Tests the mapping between image space and screen space for focus bounds. A transformation matrix
 * and an image size are set first. Values are then written from one side, either relative image
 * values or screen positions and sizes, and read back from the other. Relative sizes here are
 * measured against 800, the height of the 1000 by 800 image. Setters that take NaN leave that
 * coordinate or value unchanged.
 */
package ly.img.android.lannovo.utils

import geometry.Matrix
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FocusBoundsTest {
    @Test
    fun focusBoundsMapsBetweenImageAndScreenAndBack() {
        // Image point (x, y) lands on screen at (2x + 10, 2y + 20), so the scale is applied before
        // the shift.
        val toScreen = Matrix().apply { setScale(2f, 2f); postTranslate(10f, 20f) }
        val bounds = FocusBounds.obtain()
        bounds.updateTransformation(toScreen, 1000, 800)
        // Centre 0.5, 0.25 of 1000 by 800 is (500, 200), which maps to (1010, 420); radius 0.1 ×
        // 800 = 80 image pixels, doubled to 160; height 0.2 × 800 = 160, doubled to 320.
        bounds.updateFromSettings(0.5f, 0.25f, 30f, 0.1f, 0.2f)
        assertEquals(floatArrayOf(1010f, 420f, 160f, 320f, 30f).toList(), listOf(bounds.centerX, bounds.centerY, bounds.radius, bounds.height, bounds.rotation))

        // Screen (110, 220) goes back through the inverse to image (50, 100), which gives 50/1000
        // = 0.05 and 100/800 = 0.125; radius 40 / 2 = 20 gives 20/800 = 0.025, and height 100 / 2
        // = 50 gives 0.0625.
        bounds.setDestinationPosition(110f, 220f)
        bounds.radius = 40f
        bounds.height = 100f
        assertEquals(floatArrayOf(0.05f, 0.125f, 0.025f, 0.0625f).toList(), listOf(bounds.relativeCenterX, bounds.relativeCenterY, bounds.relativeRadius, bounds.relativeHeight))

        // A new transformation maps the kept image values anew; a mirroring one turns the rotation the other way.
        bounds.updateTransformation(Matrix().apply { setScale(-1f, 1f) }, 1000, 800)
        // The kept image centre (50, 100) maps to (-50, 100); radius 20 is unscaled; the earlier
        // 30° becomes 180 − 30 = 150°.
        assertEquals(floatArrayOf(-50f, 100f, 20f, 150f).toList(), listOf(bounds.centerX, bounds.centerY, bounds.radius, bounds.rotation))
        bounds.recycle()

        // A radius without a width: the larger of both takes it (documented example).
        val plain = FocusBounds.obtain()
        // A null matrix leaves positions unmapped, so the destination equals the source: 0.5 ×
        // 1000 = 500 and 0.5 × 800 = 400, with radius 0.1 × 800 = 80.
        plain.updateTransformation(null, 1000.0, 800.0)
        plain.setSourceScaledFull(0.5, 0.5, 0.1, Double.NaN, 0f)
        assertEquals(floatArrayOf(500f, 400f, 80f).toList(), listOf(plain.destinationX(), plain.destinationY(), plain.destinationRadius()))
    }

    @Test
    fun oneCoordinateGivenKeepsTheOther() {
        val bounds = FocusBounds()
        bounds.updateTransformation(Matrix().apply { setScale(2f, 2f) }, 1000.0, 800.0)
        bounds.setSourceScaledFull(0.5, 0.25, Double.NaN, Double.NaN, Float.NaN) // source 500, 200: destination 1000, 400
        // Only x is given: destination x becomes 300 and y keeps 400, so the source becomes (150,
        // 200) under the scale of 2.
        bounds.setDestinationFull(300f, Float.NaN, Float.NaN, Float.NaN, Float.NaN)
        assertEquals(listOf(300f, 400f, 150f, 200f), listOf(bounds.destinationX(), bounds.destinationY(), bounds.sourceRawX(), bounds.sourceRawY()))

        bounds.setDestinationPosition(600f, 1000f) // source 300, 500
        // Source x becomes 0.1 × 1000 = 100 and y keeps 500; the destination follows as (200,
        // 1000).
        bounds.setSourceScaledFull(0.1, Double.NaN, Double.NaN, Double.NaN, Float.NaN)
        assertEquals(listOf(100f, 500f, 200f, 1000f), listOf(bounds.sourceRawX(), bounds.sourceRawY(), bounds.destinationX(), bounds.destinationY()))
    }
}
