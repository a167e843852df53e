/*
 * Defines a selectable panel item identified only by its name: equality and hash code both use the
 * name, and parceling writes just the name and rebuilds the item from it.
 */
package ly.img.android.lannovo.ui.widgets

import android.os.Parcel
import android.os.Parcelable

import layouts.ItemLayouts

import ly.img.android.lannovo.ui.panels.item.PanelItem

internal class NamedItem(name: String) : PanelItem(name) {
    override fun getLayout(): Int = ItemLayouts.namedItem

    override fun isSelectable(): Boolean {
        return true
    }

    override fun equals(other: Any?): Boolean {
        return name == (other as? NamedItem)?.name
    }

    override fun hashCode(): Int {
        return name.hashCode()
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(name)
    }

    companion object CREATOR : Parcelable.Creator<NamedItem> {
        override fun createFromParcel(parcel: Parcel): NamedItem {
            // A null string read from the parcel becomes an empty name.
            return NamedItem(parcel.readString() ?: "")
        }

        override fun newArray(size: Int): Array<NamedItem?> {
            return arrayOfNulls(size)
        }
    }
}
