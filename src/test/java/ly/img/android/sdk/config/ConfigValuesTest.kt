/*
 * Checks how config enums and Color read JSON values. Each enum constant's text is lowercase and
 * reads back to the same constant, and unknown text raises an IOException. Color.parseRaw turns
 * lists of 3 or 4 components into a packed ARGB int.
 */
package ly.img.android.sdk.config

import java.io.IOException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ConfigValuesTest {
    /**
     * Constants whose text is null are skipped; every other text must already be lowercase and
     * must map back to the identical constant. Any enum must reject "Unknown" with exactly "Cannot
     * deserialize <name>".
     */
    private fun <E> check(name: String, values: Array<E>, to: (E) -> String?, of: (String) -> E) {
        values.forEach { v -> to(v)?.let { assertEquals(it.lowercase(), it); assertSame(v, of(it)) } }
        assertEquals("Cannot deserialize $name", assertThrows(IOException::class.java) { of("Unknown") }.message)
    }

    @Test fun configEnumsTurnJsonTextIntoConstantsAndBack() {
        check("Tool", Tool.values(), Tool::toValue, Tool.Companion::forValue)
        check("TintMode", TintMode.values(), TintMode::toValue, TintMode.Companion::forValue)
        check("TextAction", TextAction.values(), TextAction::toValue, TextAction.Companion::forValue)
        check("ObvilixCanvasAction", ObvilixCanvasAction.values(), ObvilixCanvasAction::toValue, ObvilixCanvasAction.Companion::forValue)
        check("ForceTrimMode", ForceTrimMode.values(), ForceTrimMode::toValue, ForceTrimMode.Companion::forValue)
        check("ExistingTheme", ExistingTheme.values(), ExistingTheme::toValue, ExistingTheme.Companion::forValue)
        check("BrushAction", BrushAction.values(), BrushAction::toValue, BrushAction.Companion::forValue)
        check("FocusTool", FocusTool.values(), FocusTool::toValue, FocusTool.Companion::forValue)
        check("BrushCanvasAction", BrushCanvasAction.values(), BrushCanvasAction::toValue, BrushCanvasAction.Companion::forValue)
        check("CanvasAction", CanvasAction.values(), CanvasAction::toValue, CanvasAction.Companion::forValue)
        // Names of several words use underscores in their text form.
        assertSame(CanvasAction.PLAY_PAUSE, CanvasAction.forValue("play_pause"))
        assertSame(ForceTrimMode.IF_NEEDED, ForceTrimMode.forValue("if_needed"))
        assertSame(TintMode.ADJUSTMENTS, TintMode.forValue("adjustments"))
        assertEquals("adjustments", TintMode.ADJUSTMENTS.toValue())
    }

    @Test fun colorParseRawTurnsRgbAndRgbaListsIntoArgb() {
        // The value starts at 7 so that cases which leave it unchanged can be seen; the parts are
        // spread into an ArrayList.
        fun parse(vararg parts: Any) = Color().apply { value = 7; parseRaw(arrayListOf(*parts)) }.value
        // Input order is r, g, b, a; the expected ints show each part scaled by 255 and truncated,
        // so 0.5 gives 0x7f; alpha goes in the top byte, giving 0x7f ff 7f 00.
        assertEquals(0x7fff7f00, parse(1.0, 0.5, 0, 0.5f))
        // Three parts leave alpha at 0xff; integer parts are read as numbers too.
        assertEquals(0xff0000ff.toInt(), parse(0, 0.0, 1))
        assertEquals(0xffffff00.toInt(), parse(2.0, "x", 0)) // out-of-range or non-number parts give 255
        assertEquals(7, parse(1.0, 1.0)) // a wrong length keeps the value
        assertEquals(7, Color().apply { value = 7; parseRaw(listOf(1.0, 1.0, 1.0)) }.value) // not an ArrayList
    }
}
