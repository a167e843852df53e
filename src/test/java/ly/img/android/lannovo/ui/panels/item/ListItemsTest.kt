/*
 * Checks option list items without an editor. Items built from an id give that id's title and
 * icon, and ToolOptionItem, IconOptionItem, ActivatableItem and OptionListItem come back equal
 * after a Parcel round trip. The round trip writes with writeToParcel and reads back through the
 * class's CREATOR. The second test shows that constructors given ids with no title or icon throw.
 * The context holder is set before each test.
 */
package ly.img.android.lannovo.ui.panels.item

import android.os.Parcel
import android.os.Parcelable
import appcontext.ContextHolder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import resources.R

@RunWith(RobolectricTestRunner::class)
class ListItemsTest {

    /**
     * Runs before each test, ahead of the constructors, which the tests expect to resolve titles
     * such as "Opacity".
     */
    @Before
    fun context() = ContextHolder.setContext(RuntimeEnvironment.getApplication())

    private fun <T : Parcelable> roundTrip(item: T, creator: Parcelable.Creator<T>): T {
        val parcel = Parcel.obtain()
        item.writeToParcel(parcel, 0)
        // The parcel is rewound so createFromParcel reads from the start, and it is recycled after
        // the read.
        parcel.setDataPosition(0)
        return creator.createFromParcel(parcel).also { parcel.recycle() }
    }

    @Test
    fun itemsGiveTitleAndIconOfTheirIdAndSurviveAParcel() {
        val opacity = ToolOptionItem(13)
        assertEquals("Opacity", opacity.name)
        assertEquals(R.drawable.editor_icon_option_opacity, opacity.thumbnailResId)
        val add = IconOptionItem(5)
        assertEquals("Add", add.name)
        assertEquals(R.drawable.editor_icon_option_add, add.thumbnailResId)

        val restoredOpacity = roundTrip(opacity, ToolOptionItem.CREATOR)
        assertEquals(opacity, restoredOpacity)
        // The restored item still resolves its name and icon, not only equality.
        assertEquals("Opacity", restoredOpacity.name)
        assertEquals(R.drawable.editor_icon_option_opacity, restoredOpacity.thumbnailResId)
        assertEquals(add, roundTrip(add, IconOptionItem.CREATOR))
        // The arguments are id 15, the replace string and icon, and activated true. The test
        // checks that the activated flag and the layout survive the parcel.
        val replace = ActivatableItem(15, R.string.editor_option_replace, R.drawable.editor_icon_option_replace, true)
        val restoredReplace = roundTrip(replace, ActivatableItem.CREATOR)
        assertEquals(replace, restoredReplace)
        assertTrue(restoredReplace.isActivated)
        assertEquals(replace.layout, restoredReplace.layout)
        val category = OptionListItem("personal", "Personal", null, listOf(StickerItem("a", "A", null), StickerItem("b", "B", null)))
        val restoredCategory = roundTrip(category, OptionListItem.CREATOR)
        assertEquals(category, restoredCategory)
        // The category's children come back in their original order.
        assertEquals(listOf("a", "b"), restoredCategory.children.map { it.identifier })
    }

    @Test
    fun idsWithoutTitleOrIconAreRefused() {
        // 0 has a title but no icon; 6 is outside the text design options.
        for (make in listOf({ ToolOptionItem(0) }, { ToolOptionItem(15) }, { IconOptionItem(6) })) {
            try {
                make()
                // fail() throws an AssertionError, which is not a RuntimeException. It escapes the
                // catch, so a constructor that does not throw fails the test.
                fail()
            } catch (expected: RuntimeException) {
            }
        }
    }
}
