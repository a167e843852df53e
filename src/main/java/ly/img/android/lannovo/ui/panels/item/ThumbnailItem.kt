/*
 * An option item shown in the thumbnail layout whose image is treated as static, with constructors
 * taking an icon id, a text id and optionally an image source. It parcels no fields of its own, so
 * subclasses such as ColorFillItem write their extra fields after the superclass data.
 */
package ly.img.android.lannovo.ui.panels.item

import android.os.Parcel
import android.os.Parcelable
import ly.img.android.lannovo.backend.decoder.ImageSource
import res.LayoutResources

open class ThumbnailItem : AbstractOptionItem {

    constructor(iconId: Int, textId: Int) : super(iconId, textId)

    constructor(iconId: Int, textId: Int, imageSource: ImageSource) : super(iconId, textId, imageSource)

    constructor(parcel: Parcel) : super(parcel)

    /**
     * The item whose identifier is 6 is not selectable; every other id is selectable.
     */
    override fun isSelectable(): Boolean = identifier != 6

    /**
     * Subclasses that draw their thumbnail at runtime return false here, as ColorFillItem does.
     */
    override fun hasStaticThumbnail(): Boolean {
        return true
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
    }

    override fun getLayout(): Int = LayoutResources.thumbnailItem

    override fun describeContents(): Int {
        return 0
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<ThumbnailItem> = object : Parcelable.Creator<ThumbnailItem> {
            override fun createFromParcel(source: Parcel): ThumbnailItem {
                return ThumbnailItem(source)
            }

            override fun newArray(size: Int) = arrayOfNulls<ThumbnailItem?>(size)
        }
    }
}
