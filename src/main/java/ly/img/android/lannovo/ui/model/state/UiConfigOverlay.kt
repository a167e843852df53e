/*
 * Holds two lists for the overlay tool as lockable settings properties: overlay items linked by id
 * to the images in OVERLAYS, and blend mode items. Both lists are filled in each new instance, and
 * the CREATOR restores them from a parcel.
 */
package ly.img.android.lannovo.ui.model.state

import android.os.Parcel
import android.os.Parcelable
import assets.OverlaySource
import blending.BlendMode
import ly.img.android.lannovo.backend.decoder.ImageSource
import ly.img.android.lannovo.backend.model.constant.RevertStrategy
import ly.img.android.lannovo.backend.model.state.manager.ImglySettings
import ly.img.android.lannovo.ui.panels.item.BlendModeItem
import ly.img.android.lannovo.ui.panels.item.OverlayItem
import ly.img.android.lannovo.utils.DataSourceArrayList
import resources.R

/** The overlays the overlay tool lists (the stock ones in [OVERLAYS]) and the blend modes it offers. */
open class UiConfigOverlay @JvmOverloads constructor(parcel: Parcel? = null) : ImglySettings(parcel) {

    /**
     * Three entries by default; only the two non-none ids have an image in OVERLAYS.
     */
    val overlayList: DataSourceArrayList<OverlayItem> by LockableProperty(
        DataSourceArrayList<OverlayItem>().apply {
            // The "none" entry reuses OverlaySource.NONE for both its id and its image.
            add(OverlayItem(OverlaySource.NONE.id, R.string.editor_overlay_none, OverlaySource.NONE.imageSource))
            add(OverlayItem("imgly_overlay_light", R.string.editor_overlay_light, ImageSource.create(R.drawable.editor_overlay_light)))
            add(OverlayItem("imgly_overlay_grid", R.string.editor_overlay_grid, ImageSource.create(R.drawable.editor_overlay_grid)))
        },
        DataSourceArrayList::class.java, RevertStrategy.NONE, true, arrayOf(), null, null, null, null, null
    )

    /**
     * Nine blend modes are listed, in the order shown; each item pairs a label string with a
     * BlendMode constant.
     */
    val blendModeList: DataSourceArrayList<BlendModeItem> by LockableProperty(
        DataSourceArrayList<BlendModeItem>().apply {
            // The first entry is NORMAL.
            add(BlendModeItem(R.string.editor_blend_normal, BlendMode.NORMAL))
            add(BlendModeItem(R.string.editor_blend_multiply, BlendMode.MULTIPLY))
            add(BlendModeItem(R.string.editor_blend_overlay, BlendMode.OVERLAY))
            add(BlendModeItem(R.string.editor_blend_screen, BlendMode.SCREEN))
            add(BlendModeItem(R.string.editor_blend_lighten, BlendMode.LIGHTEN))
            add(BlendModeItem(R.string.editor_blend_darken, BlendMode.DARKEN))
            add(BlendModeItem(R.string.editor_blend_soft_light, BlendMode.SOFT_LIGHT))
            add(BlendModeItem(R.string.editor_blend_hard_light, BlendMode.HARD_LIGHT))
            add(BlendModeItem(R.string.editor_blend_color_burn, BlendMode.COLOR_BURN))
        },
        DataSourceArrayList::class.java, RevertStrategy.NONE, true, arrayOf(), null, null, null, null, null
    )

    /**
     * Adding a stock overlay needs an OverlayItem in overlayList and an OverlaySource here under
     * the same id.
     */
    companion object {
        /** The stock overlay images, registered with the asset config by the overlay tool. */
        @JvmField
        val OVERLAYS: Array<OverlaySource> = arrayOf(
            OverlaySource("imgly_overlay_light", ImageSource.create(R.drawable.editor_overlay_light)),
            OverlaySource("imgly_overlay_grid", ImageSource.create(R.drawable.editor_overlay_grid))
        )

        // Restores the config from a parcel through the parcel constructor.
        @JvmField
        val CREATOR: Parcelable.Creator<UiConfigOverlay> = object : Parcelable.Creator<UiConfigOverlay> {
            override fun createFromParcel(source: Parcel) = UiConfigOverlay(source)
            override fun newArray(size: Int) = arrayOfNulls<UiConfigOverlay>(size)
        }
    }
}
