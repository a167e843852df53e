package ly.img.android.lannovo.ui.panels.item

import android.os.Parcel
import android.os.Parcelable
import ly.img.android.lannovo.backend.decoder.ImageSource
import res.FocusResources

/**
 * A focus type of the focus tool; its id is the index of the type in FocusSettings.FocusType
 * (0 none, 1 radial, 2 mirrored, 3 linear, 4 gaussian), which also picks its title and icon.
 */
open class FocusOptionItem : ThumbnailItem {

    constructor(id: Int) : super(id, FocusResources.TITLES[id], ImageSource.create(FocusResources.ICONS[id]))

    protected constructor(parcel: Parcel) : super(parcel)

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<FocusOptionItem> = object : Parcelable.Creator<FocusOptionItem> {
            override fun createFromParcel(source: Parcel) = FocusOptionItem(source)

            override fun newArray(size: Int) = arrayOfNulls<FocusOptionItem?>(size)
        }
    }
}
