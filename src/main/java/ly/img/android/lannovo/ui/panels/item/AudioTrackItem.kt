/*
 * A selectable option item for one audio track, identified by an id and without a name, and shown
 * through AudioTrackViewHolder in the track layout. It adds no fields of its own, so parceling is
 * entirely the superclass's. Its audio asset is found by resolving its id against a ConfigLookup
 * of audio assets.
 */
package ly.img.android.lannovo.ui.panels.item

import android.os.Parcel
import android.os.Parcelable
import audiores.AudioLayouts
import config.AudioAsset
import lookup.ConfigLookup
import ly.img.android.lannovo.backend.decoder.ImageSource
import ly.img.android.lannovo.ui.viewholder.AudioTrackViewHolder

open class AudioTrackItem : IdentifiedOptionItem {

    override fun isSelectable() = true

    override fun getLayout() = AudioLayouts.trackItem

    override fun getViewHolderClass() = AudioTrackViewHolder::class.java

    /** The audio asset of this track's id. */
    fun getAudioAsset(assets: ConfigLookup<AudioAsset>): AudioAsset? = resolve(assets)

    /**
     * The name passed to the superclass is always null; only the id and the icon come from the
     * caller.
     */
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
