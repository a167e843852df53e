/*
 * Pairs a list of frame items, which the tool shows, with FRAMES, which supplies the matching
 * frame images. The two are linked only by string id. The list starts with a "none" entry, which
 * has no counterpart in FRAMES.
 */
package ly.img.android.lannovo.ui.model.state

import android.os.Parcel
import android.os.Parcelable
import assets.FrameSource
import ly.img.android.lannovo.backend.decoder.ImageSource
import ly.img.android.lannovo.backend.model.constant.RevertStrategy
import ly.img.android.lannovo.backend.model.state.manager.ImglySettings
import ly.img.android.lannovo.ui.panels.item.FrameItem
import ly.img.android.lannovo.utils.DataSourceArrayList
import resources.R

/** The frames the frame tool lists (the stock ones in [FRAMES]). */
open class UiConfigFrame @JvmOverloads constructor(parcel: Parcel? = null) : ImglySettings(parcel) {

    /**
     * Three entries by default: none, dark and light.
     */
    val frameList: DataSourceArrayList<FrameItem> by LockableProperty(
        DataSourceArrayList<FrameItem>().apply {
            // The "none" entry takes FrameSource.NONE's id and borrows the filter-none drawable as
            // its icon.
            add(FrameItem(FrameSource.NONE.id, R.string.editor_frame_none, ImageSource.create(R.drawable.editor_filter_none)))
            add(FrameItem("imgly_frame_dark", R.string.editor_frame_dark, ImageSource.create(R.drawable.editor_frame_dark)))
            add(FrameItem("imgly_frame_light", R.string.editor_frame_light, ImageSource.create(R.drawable.editor_frame_light)))
        },
        DataSourceArrayList::class.java, RevertStrategy.NONE, true, arrayOf(), null, null, null, null, null
    )

    /**
     * The ids in FRAMES match the two non-none entries of frameList. A new stock frame needs an
     * item in frameList and a FrameSource here under the same id.
     */
    companion object {
        /** The stock frame images, registered with the asset config by the frame tool. */
        @JvmField
        val FRAMES: Array<FrameSource> = arrayOf(
            FrameSource("imgly_frame_dark", ImageSource.create(R.drawable.editor_frame_dark)),
            FrameSource("imgly_frame_light", ImageSource.create(R.drawable.editor_frame_light))
        )

        // Restores the config from a parcel through the parcel constructor.
        @JvmField
        val CREATOR: Parcelable.Creator<UiConfigFrame> = object : Parcelable.Creator<UiConfigFrame> {
            override fun createFromParcel(source: Parcel) = UiConfigFrame(source)
            override fun newArray(size: Int) = arrayOfNulls<UiConfigFrame>(size)
        }
    }
}
