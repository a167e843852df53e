/*
 * A non-selectable spacer whose pixel size is a fraction of a value set later through setRatio,
 * rather than a fixed dp size. It reuses SpacerItem's layout and view holder. reset returns it to
 * a ratio of 1/1 with value 0, so its pixelSize is 0 until setRatio is called.
 */
package ly.img.android.lannovo.ui.panels.item

import android.os.Parcel
import android.os.Parcelable
import ly.img.android.lannovo.ui.adapter.ItemListAdapter
import ly.img.android.lannovo.ui.viewholder.SpaceFillViewHolder
import res.LayoutResources

class SpaceFillItem : SpacerItem {

    var numerator = 1
        private set
    private var denominator = 1
    private var value = 0

    override fun isSelectable() = false

    override val pixelSize: Int
        get() = value * numerator / denominator

    override fun getLayout() = LayoutResources.spacerItem

    override fun getViewHolderClass(): Class<out ItemListAdapter.ViewHolder<*, *>>? = SpaceFillViewHolder::class.java

    protected constructor(parcel: Parcel) : super(parcel)

    constructor(numerator: Int) : super(-1) {
        this.numerator = numerator
    }

    fun setRatio(value: Int, denominator: Int) {
        this.value = value
        this.denominator = denominator
    }

    fun reset() {
        numerator = 1
        denominator = 1
        value = 0
    }

    /**
     * Equality is by identity, so two fill items with the same ratio remain distinct entries.
     */
    override fun equals(other: Any?) = this === other

    override fun hashCode(): Int {
        var result = super.hashCode()
        result = result * 31 + numerator
        result = result * 31 + denominator
        result = result * 31 + value
        return result
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SpaceFillItem> = object : Parcelable.Creator<SpaceFillItem> {
            override fun createFromParcel(source: Parcel): SpaceFillItem {
                return SpaceFillItem(source)
            }

            override fun newArray(size: Int) = arrayOfNulls<SpaceFillItem?>(size)
        }
    }
}
