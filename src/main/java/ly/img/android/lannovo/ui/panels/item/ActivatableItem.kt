/*
 * A tool item with an icon that also carries an on/off activated flag. The flag survives parceling
 * and is copied onto the bound view's isActivated state. The flag is written after the superclass
 * fields and read back in the same order by the parcel constructor, so both must stay in step with
 * IconToolItem's own parcel layout.
 */
package ly.img.android.lannovo.ui.panels.item

import android.os.Parcel
import android.os.Parcelable
import android.view.View
import ly.img.android.lannovo.backend.decoder.ImageSource
import res.LayoutResources

open class ActivatableItem : IconToolItem {

    private var activated: Boolean

    protected constructor(parcel: Parcel) : super(parcel) {
        // Any stored value other than 1 reads as false, and writeToParcel only ever stores 1 or 0.
        activated = parcel.readInt() == 1
    }

    constructor(identifier: Int, layout: Int, iconId: Int, isActive: Boolean = false,
                defaultId: Int = LayoutResources.activatableItem)
            : super(identifier, layout, ImageSource.create(iconId), true, defaultId) {
        activated = isActive
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeInt(if (activated) 1 else 0)
    }

    override fun onBind(item: View) {
        super.onBind(item)

        item.isActivated = activated
    }

    var isActivated: Boolean
        get() = activated
        set(activated) {
            this.activated = activated
        }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<ActivatableItem> = object : Parcelable.Creator<ActivatableItem> {
            override fun createFromParcel(source: Parcel): ActivatableItem {
                return ActivatableItem(source)
            }

            override fun newArray(size: Int) = arrayOfNulls<ActivatableItem?>(size)
        }
    }

}
