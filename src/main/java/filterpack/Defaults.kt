package filterpack

import filter.ColorFilter
import filter.FilterBase
import filter.LutFilter
import ly.img.android.lannovo.backend.decoder.ImageSource
import resources.R

/** The stock filters and their thumbnails. */
object Defaults {
    @JvmField
    val NONE_THUMBNAIL: ImageSource = ImageSource.create(R.drawable.editor_filter_none)

    /** The stock filter looks, registered with the asset config by the filter tool. */
    @JvmField
    val FILTERS: Array<FilterBase> = arrayOf(
        LutFilter("imgly_lut_mono", ImageSource.create(R.drawable.editor_lut_mono), 8, 8),
        ColorFilter("imgly_duotone_desert", 0xFFFFE0A0.toInt(), 0xFF5A2A00.toInt()),
        ColorFilter("imgly_duotone_ocean", 0xFFA0E0FF.toInt(), 0xFF002A5A.toInt())
    )
}
