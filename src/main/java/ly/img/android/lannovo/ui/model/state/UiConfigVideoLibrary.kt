/*
 * Keeps the video clip lists in a private LockableProperty and exposes them through a read-only
 * getter. The object counts as editable only when the VIDEO_LIBRARY feature is available. It is
 * parcelable through CREATOR, which passes the Parcel on to ImglySettings.
 */
package ly.img.android.lannovo.ui.model.state

import android.os.Parcel
import android.os.Parcelable
import datasource.DataSourceIdItemList
import feature.Feature
import ly.img.android.lannovo.backend.model.constant.RevertStrategy
import ly.img.android.lannovo.backend.model.state.manager.ImglySettings
import ly.img.android.lannovo.ui.panels.item.IdentifiedOptionItem

/**
 * Settings class that holds the video clip lists of the VideoLibrary.
 */
open class UiConfigVideoLibrary(parcel: Parcel? = null) : ImglySettings(parcel) {

    /**
     * Starts as an empty list, so nothing shows until entries are added. The property is private,
     * and callers can only reach the list instance through videoClipLists.
     */
    private var videoClipListsValue: DataSourceIdItemList<IdentifiedOptionItem> by ImglySettings.LockableProperty(
        DataSourceIdItemList<IdentifiedOptionItem>(),
        DataSourceIdItemList::class.java,
        RevertStrategy.PRIMITIVE,
        true,
        arrayOf<String>(),
        null, null, null, null, null
    )

    /** The video clip lists of the VideoLibrary. */
    val videoClipLists: DataSourceIdItemList<IdentifiedOptionItem>
        get() = videoClipListsValue

    /**
     * Returns `true` if the VideoLibrary feature is available.
     */
    protected final override fun isEditable(): Boolean = hasFeature(Feature.VIDEO_LIBRARY)

    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any {
        return super.clone()
    }

    /**
     * Like UiConfigObviLix, this returns false from hasState.
     */
    override val hasState get() = false

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<UiConfigVideoLibrary> = object : Parcelable.Creator<UiConfigVideoLibrary> {
            override fun createFromParcel(source: Parcel): UiConfigVideoLibrary {
                return UiConfigVideoLibrary(source)
            }

            override fun newArray(size: Int): Array<UiConfigVideoLibrary?> {
                return arrayOfNulls(size)
            }
        }
    }
}
