package ly.img.android.sdk.config

import app.lannovo.LannovoStateManager
import appcontext.ContextHolder
import ly.img.android.lannovo.ui.model.state.UiConfigFocus
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class BrushFocusConfigTest {
    @Test
    fun brushAndFocusConfigsApplyTheirValues() {
        ContextHolder.setContext(RuntimeEnvironment.getApplication())
        val settings = LannovoStateManager(false)
        val focusItems = settings.getSettingsModel(UiConfigFocus::class.java).focusItems
        assertEquals(listOf(0, 1, 2, 3, 4), focusItems.map { it.getId() })

        Focus().apply { items = arrayOf(FocusTool.LINEAR, FocusTool.RADIAL) }.applyOn(settings)
        assertEquals(listOf(0, 3, 1), focusItems.map { it.getId() })
        Focus().apply { items = arrayOf(FocusTool.GAUSSIAN, FocusTool.NONE) }.applyOn(settings)
        assertEquals(listOf(4, 0), focusItems.map { it.getId() })
    }
}
