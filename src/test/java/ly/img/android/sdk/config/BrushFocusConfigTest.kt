/*
 * Checks that Focus and Brush configuration objects write their values into the settings models of
 * a state manager. Focus items are matched by id. Brush defaults go to BrushSettings, while
 * limits, colours and action lists go to UiConfigBrush. Each applyOn call replaces the earlier
 * list contents instead of appending to them.
 */
package ly.img.android.sdk.config

import app.lannovo.LannovoStateManager
import appcontext.ContextHolder
import ly.img.android.lannovo.backend.model.state.BrushSettings
import ly.img.android.lannovo.ui.model.state.UiConfigBrush
import ly.img.android.lannovo.ui.model.state.UiConfigFocus
import ly.img.android.lannovo.ui.panels.item.ColorPickerItem
import ly.img.android.lannovo.ui.panels.item.AbstractOptionItem
import ly.img.android.lannovo.ui.panels.item.SpacerItem
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class BrushFocusConfigTest {
    @Test
    fun brushAndFocusConfigsApplyTheirValues() {
        // The context is set before LannovoStateManager is built, because the models it creates
        // use it.
        ContextHolder.setContext(RuntimeEnvironment.getApplication())
        val settings = LannovoStateManager(false)
        val focusItems = settings.getSettingsModel(UiConfigFocus::class.java).focusItems
        // The default focus list holds five items with ids 0 to 4.
        assertEquals(listOf(0, 1, 2, 3, 4), focusItems.map { it.getId() })

        Focus().apply { items = arrayOf(FocusTool.LINEAR, FocusTool.RADIAL) }.applyOn(settings)
        // LINEAR and RADIAL give ids 3 and 1 in the configured order, with id 0 leading even
        // though NONE was not listed.
        assertEquals(listOf(0, 3, 1), focusItems.map { it.getId() })
        Focus().apply { items = arrayOf(FocusTool.GAUSSIAN, FocusTool.NONE) }.applyOn(settings)
        // When NONE is listed, id 0 sits only where it appears, after GAUSSIAN (4), so the earlier
        // list is replaced.
        assertEquals(listOf(4, 0), focusItems.map { it.getId() })

        Brush().apply {
            defaultSize = 0.08f; defaultHardness = 0.3f; minimumSize = 0.02f; maximumSize = 0.2f; minimumHardness = 0.1f; maximumHardness = 0.9f
            defaultColor = Color().apply { value = 0x11223344 }
            colors = arrayOf(ColorPalette().apply { name = "Red"; color = Color().apply { value = 0xFFFF0000.toInt() } })
            actions = arrayOf(BrushAction.SIZE, BrushAction.COLOR)
            canvasActions = arrayOf(BrushCanvasAction.UNDO, BrushCanvasAction.DELETE)
        }.applyOn(settings)
        val ui = settings.getSettingsModel(UiConfigBrush::class.java)
        val brush = settings.getSettingsModel(BrushSettings::class.java)
        // The default size and hardness land in BrushSettings; the four limits land in
        // UiConfigBrush.
        assertEquals(listOf(0.08f, 0.3f, 0.02f, 0.2f, 0.1f, 0.9f), listOf(brush.brushSize, brush.brushHardness, ui.minimumSize, ui.maximumSize, ui.minimumHardness, ui.maximumHardness))
        assertEquals(0x11223344, ui.getDefaultBrushColor())
        // Actions SIZE and COLOR show up as option ids 5 and 4, in the configured order.
        assertEquals(listOf(5, 4), ui.optionList.map { it.getId() })
        // The quick list mixes in SpacerItems, so they are dropped before the canvas actions UNDO
        // and DELETE are compared as ids 7 and 3.
        assertEquals(listOf(7, 3), ui.quickOptionList.filter { it !is SpacerItem }.map { (it as AbstractOptionItem).getId() })
        // The colour list starts with a picker entry, followed by one entry per configured palette
        // colour.
        assertEquals(listOf(true, false), ui.getColorList().map { it is ColorPickerItem })
        assertEquals(0xFFFF0000.toInt(), ui.getColorList()[1].getColor().toArgb())
    }
}
