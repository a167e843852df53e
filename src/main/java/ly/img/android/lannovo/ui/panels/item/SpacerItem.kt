/*
 * A non-selectable blank item whose width in pixels comes from a dp size, plus a helper that lays
 * several groups of option items into one list. The display density is read at construction from
 * the context held by ContextHolder, so that context must be set before any spacer is created or
 * restored from a parcel. addSpacedGroups pads shorter groups with spacers and puts a
 * SpaceFillItem between neighbouring groups.
 */
package ly.img.android.lannovo.ui.panels.item

import android.os.Parcel
import android.os.Parcelable
import kotlin.math.max
import ly.img.android.lannovo.ui.adapter.ItemListAdapter
import ly.img.android.lannovo.ui.viewholder.SpaceFillViewHolder
import ly.img.android.lannovo.utils.DataSourceArrayList
import appcontext.ContextHolder
import res.LayoutResources
import units.SmartResources

open class SpacerItem : AbstractOptionItem {

    private var size = 1

    private val density: Float

    override fun isSelectable() = false

    open val pixelSize: Int
        get() = SmartResources.dpToPixel(size * density)

    override fun getLayout() = LayoutResources.spacerItem

    override fun getViewHolderClass(): Class<out ItemListAdapter.ViewHolder<*, *>>? = SpaceFillViewHolder::class.java

    protected constructor(parcel: Parcel) : super(parcel) {
        size = parcel.readInt()
        density = ContextHolder.getContext().resources.displayMetrics.density
    }

    constructor(size: Int = defaultSize) : super(-1) {
        this.size = size
        density = ContextHolder.getContext().resources.displayMetrics.density
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeInt(size)
    }

    override fun equals(other: Any?) = this === other

    override fun hashCode() = size * 31 + density.hashCode()

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<SpacerItem> = object : Parcelable.Creator<SpacerItem> {
            override fun createFromParcel(source: Parcel): SpacerItem {
                return SpacerItem(source)
            }

            override fun newArray(size: Int) = arrayOfNulls<SpacerItem?>(size)
        }

        @JvmField
        var defaultSize = 48

        /**
         * Fills [list] with the items of all [groups]. Shorter groups are padded with
         * [SpacerItem]s so that the groups are aligned around the center group,
         * `null` items become spacers of [spacing] and the groups are separated by a [SpaceFillItem].
         */
        fun <T : AbstractOptionItem> addSpacedGroups(spacing: Int = defaultSize, list: DataSourceArrayList<in AbstractOptionItem>,
                                            groups: List<List<T?>>) {
            // longestRow is the largest group size. center is the middle index and is a whole
            // number only for an odd group count: 3 groups give 1.0, while 2 groups give 0.5, so
            // neither group matches it.
            val longestRow = groups.fold(initial = 0) { acc, groupData -> max(acc, groupData.size) }
            val center = (groups.size - 1) / 2f

            // The target list is cleared first, so any previous contents are dropped.
            list.clear()
            groups.forEachIndexed { index, groupData ->
                var spaceNeeded = (longestRow - groupData.size) * spacing
                if (spaceNeeded >= 1) {
                    // Groups right of center are padded before their items and groups left of
                    // center after them, which pushes each group toward the middle. The center
                    // group gets half of its padding before its items and half after.
                    when {
                        index.toFloat() == center -> {
                            // The center group gets only half of the space on each side.
                            spaceNeeded /= 2
                            list.add(SpacerItem(spaceNeeded))
                        }
                        index > center -> {
                            if (spaceNeeded >= 1) {
                                list.add(SpacerItem(spaceNeeded))
                            }
                        }
                    }
                }

                // Add the group's items in to the main list.
                groupData.forEach { if (it == null) list.add(SpacerItem(spacing)) else list.add(it) }

                if (spaceNeeded >= 1) {
                    when {
                        // The halved value is reused here, so with an odd need such as 3 each side
                        // gets 1 and one unit is lost to integer division.
                        index.toFloat() == center -> list.add(SpacerItem(spaceNeeded))

                        index < center -> if (spaceNeeded >= 1) {
                            list.add(SpacerItem(spaceNeeded))
                        }
                    }
                }
                // If there is another group add a [SpaceFillItem] after the current group.
                if (index < groups.size - 1) {
                    // Each separator is a SpaceFillItem with numerator 1, and none is added after
                    // the last group.
                    list.add(SpaceFillItem(1))
                }
            }
        }
    }
}
