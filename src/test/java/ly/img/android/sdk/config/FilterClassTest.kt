/*
 * Checks that a filter configuration replaces the filter list of a state manager. The list is
 * rebuilt with a "none" entry first, each category in its configured order, and its items inside a
 * folder item. Colour filter items are registered as assets, and a category without an identifier
 * makes applyOn throw.
 */
package ly.img.android.sdk.config

import app.lannovo.LannovoStateManager
import appcontext.ContextHolder
import filter.ColorFilter
import filter.FilterBase
import ly.img.android.lannovo.ui.model.state.UiConfigFilter
import ly.img.android.lannovo.ui.panels.item.FilterFolderItem
import ly.img.android.lannovo.ui.panels.item.IdentifiedOptionItem
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class FilterClassTest {
    @Test
    fun categoriesReplaceTheListAndOneWithoutIdFails() {
        ContextHolder.setContext(RuntimeEnvironment.getApplication())
        val settings = LannovoStateManager(false)
        val own = FilterCategoryClass().apply {
            identifier = "mine"; name = "Mine"
            items = arrayOf(
                FilterItem().apply { identifier = "imgly_lut_mono" },
                FilterItem().apply { identifier = "tint"; lightColor = Color().apply { value = -1 }; darkColor = Color().apply { value = -16777216 } })
        }
        // The existing duotone category is kept by identifier and its name is overridden with
        // "Two".
        FilterClass().apply { categories = arrayOf(FilterCategoryClass().apply { identifier = "imgly_filter_category_duotone"; name = "Two" }, own) }.applyOn(settings)

        val list = settings.getSettingsModel(UiConfigFilter::class.java).filterList
        // A "none" filter leads the configured categories.
        assertEquals(listOf("imgly_filter_none", "imgly_filter_category_duotone", "mine"), list.map { (it as IdentifiedOptionItem).getIdentifier() })
        assertEquals("Two", list[1].name)
        assertEquals(listOf("imgly_lut_mono", "tint"), (list[2] as FilterFolderItem).itemList.map { (it as IdentifiedOptionItem).getIdentifier() })
        // The "tint" item, with light and dark colours, becomes a ColorFilter asset keeping the
        // light colour -1.
        assertEquals(-1, (settings.assetConfig.getAsset(FilterBase::class.java, "tint") as ColorFilter).lightColor)

        val noId = FilterClass().apply { categories = arrayOf(FilterCategoryClass()) }
        // The failure propagates out of Configuration.applyOn with this exact message.
        assertEquals("Filter category must have an id", assertThrows(RuntimeException::class.java) { Configuration().apply { filter = noId }.applyOn(settings) }.message)
        // The list fetched at 520 now holds one entry, so the list was changed in place before the
        // exception.
        assertEquals(1, list.size)
    }
}
