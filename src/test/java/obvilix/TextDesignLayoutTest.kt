/*
 * Tests the ObviLix text designs. Every design in the UiConfigObviLix list must lay out a text
 * inside its padding, repeat the same layout for the same seed and, across designs, change for
 * some other seed. Further tests check that inverted drawing cuts the text out of a filled colour,
 * that banderole designs mask at most one line, and that a design survives a Parcel round trip.
 * Designs are fetched from the asset config after ObviLixDefaults.addTo, and each needs the shared
 * StateHandler set on it. Each layout also needs its seed passed through notifyListeners before
 * createLayout is called.
 */
package obvilix

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import app.lannovo.LannovoStateManager
import appcontext.ContextHolder
import ly.img.android.lannovo.backend.model.state.AssetConfig
import ly.img.android.lannovo.backend.model.state.manager.StateHandler
import ly.img.android.lannovo.ui.model.state.UiConfigObviLix
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import textlayout.lines.MaskedLine
import textlayout.lines.PlainLine

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class TextDesignLayoutTest {
    /**
     * One StateHandler per test instance; the global context is set right after it is built and
     * before any design is fetched.
     */
    private val handler = StateHandler(RuntimeEnvironment.getApplication(), LannovoStateManager(false))
        .also { ContextHolder.setContext(RuntimeEnvironment.getApplication()) }

    private fun design(id: String): TextLayout {
        val assets = handler[AssetConfig::class]
        ObviLixDefaults.addTo(assets)
        // getById is force-unwrapped, so an id missing from the defaults fails the test with a
        // NullPointerException.
        return assets.getAssetList(TextLayout::class.java).getById(id)!!.also { it.setStateHandler(handler) }
    }

    /**
     * The seed reaches the design only through notifyListeners, so it has to be sent before every
     * createLayout. The width 1000 matches the bitmap width the drawing test uses.
     */
    private fun layout(design: TextLayout, seed: Long, text: String = "Summer sale today"): LayoutResult {
        design.notifyListeners(seed)
        return design.createLayout(text, 1000f)
    }

    /** What a layout is made of: each line's kind, words and height. */
    private fun shape(result: LayoutResult) =
        result.layoutLines.map { "${it.javaClass.simpleName} ${(it as? PlainLine)?.words} ${it.height}" }

    @Test
    fun layOutAText() {
        var anotherSeedDiffers = false
        for (id in handler[UiConfigObviLix::class].obviLixList.map { it.identifier }) {
            val design = design(id)
            val result = layout(design, 42)
            // A design may change the case of the words but must keep every word, in order.
            assertEquals(id, "SUMMER SALE TODAY", result.useLayoutLines.flatten().joinToString(" ").uppercase())
            // The padding is a fraction of the width. For example, a width of 1000 with left and
            // right padding of 0.1 each leaves 800 for the lines.
            val usable = result.width * (1 - result.padding.left - result.padding.right)
            for (line in result.layoutLines) {
                // The 0.5 tolerance allows for float rounding in the measured widths.
                assertTrue(id, line.height > 0 && line.width <= usable + 0.5f)
                if (line is PlainLine) assertTrue(id, line.textWidth <= line.width + 0.5f)
            }
            assertEquals(id, shape(result), shape(layout(design, 42)))
            // Across all designs, at least one seed from 1 to 10 must change some design's shape.
            // A design that ignores its seed still passes as long as another design varies.
            anotherSeedDiffers = anotherSeedDiffers || (1L..10L).any { shape(layout(design, it)) != shape(result) }
        }
        assertTrue(anotherSeedDiffers)
    }

    @Test
    fun invertedSwapsTheColours() {
        val result = layout(design(EqualWidthObviLix.EQUAL_WIDTH_NAME), 7)
        // One extra row keeps the truncated height from cutting off the last row of the drawing.
        fun draw(inverted: Boolean) = Bitmap.createBitmap(1000, result.height.toInt() + 1, Bitmap.Config.ARGB_8888)
            .also { result.draw(Canvas(it), Color.RED, inverted) }
        val plain = draw(false)
        val inverted = draw(true)
        // The padding corner is empty, the inverted one is filled with the colour.
        assertEquals(Color.TRANSPARENT, plain.getPixel(2, 2))
        assertEquals(Color.RED, inverted.getPixel(2, 2))
        // Where the text is solid it is cut out of the inverted design.
        val solid = (0 until plain.height).flatMap { y -> (0 until 1000).map { x -> x to y } }
            .filter { (x, y) -> Color.alpha(plain.getPixel(x, y)) == 255 }
        // At least 1000 fully opaque pixels, so the check that follows cannot pass on an empty
        // set.
        assertTrue(solid.size > 1000)
        // An alpha below 40, rather than 0, leaves room for antialiased text edges.
        assertTrue(solid.all { (x, y) -> Color.alpha(inverted.getPixel(x, y)) < 40 })
    }

    @Test
    fun banderoleDesignsMaskAtMostOneLine() {
        for (id in listOf(BanderoleObviLix.designId, SimpleCelebrateObviLix.SIMPLE_CELEBRATE_NAME)) {
            val design = design(id)
            val counts = (1L..30L).map { seed ->
                layout(design, seed, "one two three four five six seven eight nine ten").layoutLines.count { it is MaskedLine }
            }
            // Over 30 seeds, each design must never mask more than one line and must mask exactly
            // one line for some seed.
            assertTrue(id, counts.all { it <= 1 } && counts.any { it == 1 })
        }
        // The condensed design never masks.
        assertTrue((1L..30L).none { seed -> layout(design(CondensedBanderoleObviLix.designId), seed).layoutLines.any { it is MaskedLine } })
    }

    @Test
    fun designsRoundTripThroughAParcel() {
        val design = design(BanderoleObviLix.designId)
        val parcel = android.os.Parcel.obtain()
        parcel.writeParcelable(design, 0)
        parcel.setDataPosition(0)
        // The copy is given the handler again before it lays out anything.
        val copy = parcel.readParcelable<TextLayout>(TextLayout::class.java.classLoader)!!.also { it.setStateHandler(handler) }
        assertEquals(design.getIdentifier(), copy.getIdentifier())
        assertEquals(shape(layout(design, 3)), shape(layout(copy, 3)))
        // A non-empty layout makes the shape comparison above meaningful, instead of comparing two
        // empty lists.
        assertNotEquals(0, layout(copy, 3).layoutLines.size)
    }
}
