package ly.img.android.lannovo.ui.panels.item

import android.os.Parcel
import android.os.Parcelable
import audiores.AudioLayouts
import ly.img.android.lannovo.backend.decoder.ImageSource
import ly.img.android.lannovo.ui.viewholder.AudioTrackViewHolder

open class AudioTrackItem : IdentifiedOptionItem {

    override val isSelectable: Boolean
        get() = true

    override val layout: Int
        get() = AudioLayouts.trackItem

    override val viewHolderClass: Class<AudioTrackViewHolder>
        get() = AudioTrackViewHolder::class.java

    constructor(identifier: String?, iconSource: ImageSource?) : super(identifier, null, iconSource)

    protected constructor(parcel: Parcel) : super(parcel)

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<AudioTrackItem> = object : Parcelable.Creator<AudioTrackItem> {
            override fun createFromParcel(source: Parcel): AudioTrackItem {
                return AudioTrackItem(source)
            }

            override fun newArray(size: Int): Array<AudioTrackItem?> {
                return arrayOfNulls(size)
            }
        }
    }

}
