/*
 * A thumbnail item whose picture is drawn at runtime by tinting a base icon and an overlay icon
 * with a stored color, titled with the brush tool's color-fill title. Because hasStaticThumbnail
 * returns false, the thumbnail is built from the current color each time it is requested, and
 * setColor changes the color used by the next request. The color is parceled after the superclass
 * fields.
 */
package ly.img.android.lannovo.ui.panels.item

import android.graphics.Bitmap
import android.os.Parcel
import android.os.Parcelable
import brush.BrushToolConfig
import ly.img.android.lannovo.backend.decoder.ImageSource
import ly.img.android.lannovo.utils.ColoredBitmapSource
import resources.IconResources

class ColorFillItem : ThumbnailItem {

    private var color: Int
    private val colorFillSource = ColoredBitmapSource(
            ImageSource.create(IconResources.colorFillBase),
            ImageSource.create(IconResources.colorFillOverlay)
    )

    constructor(parcel: Parcel) : super(parcel) {
        this.color = parcel.readInt()
    }

    constructor(id: Int, color: Int) : super(id, BrushToolConfig.colorFillTitle) {
        this.color = color
    }

    override fun hasStaticThumbnail(): Boolean {
        return false
    }

    /**
     * This overrides ThumbnailItem's id check, so this item is never selectable whatever its id.
     */
    override fun isSelectable(): Boolean = false

    override fun getThumbnailBitmap(): Bitmap = getThumbnailBitmap(1)

    /**
     * Both overloads ignore the requested size and return the bitmap ColoredBitmapSource produces
     * for the current color.
     */
    override fun getThumbnailBitmap(size: Int): Bitmap {
        return colorFillSource.getColoredBitmap(color)
    }

    fun setColor(color: Int) {
        this.color = color
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeInt(color)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ColorFillItem> = object : Parcelable.Creator<ColorFillItem> {
            override fun createFromParcel(source: Parcel): ColorFillItem {
                return ColorFillItem(source)
            }

            override fun newArray(size: Int) = arrayOfNulls<ColorFillItem?>(size)
        }
    }
}
