/*
 * A selectable option item that groups audio track items under one id and name, holding them in a
 * DataSourceArrayList. The constructor without an icon uses the default group icon and layout,
 * while the one taking an icon source uses the icon layout. The chosen layout is parceled together
 * with the tracks, so a restored item keeps it. The parcel order is the superclass fields, then
 * the track list, then the layout.
 */
package ly.img.android.lannovo.ui.panels.item

import android.os.Parcel
import android.os.Parcelable
import audiores.AudioIcons
import audiores.AudioLayouts
import config.ConfigItem
import lookup.ConfigLookup
import ly.img.android.lannovo.backend.decoder.ImageSource
import ly.img.android.lannovo.utils.DataSourceArrayList

open class AudioTrackGroupItem : IdentifiedOptionItem {

    val tracks: DataSourceArrayList<AudioTrackItem>
    private val layout: Int

    constructor(id: String, name: String, data: List<AudioTrackItem>) : super(id, name,
        ImageSource.create(AudioIcons.defaultGroupIcon)) {
        tracks = DataSourceArrayList()
        tracks.setItems(data)
        layout = AudioLayouts.defaultGroupItem
    }

    constructor(id: String, name: String, iconSource: ImageSource?, data: List<AudioTrackItem>) : super(id, name,
        iconSource) {
        tracks = DataSourceArrayList()
        tracks.setItems(data)
        layout = AudioLayouts.iconGroupItem
    }

    protected constructor(parcel: Parcel) : super(parcel) {
        // The track list is read back as a single Parcelable and cast, with the AudioTrackItem
        // class loader handed to readParcelable; the non-null assertion throws if the parcel holds
        // null at this position.
        @Suppress("UNCHECKED_CAST")
        this.tracks = parcel.readParcelable<Parcelable>(
            AudioTrackItem::class.java.classLoader
        )!! as DataSourceArrayList<AudioTrackItem>
        // Must be read after the track list because writeToParcel writes the layout last.
        layout = parcel.readInt()
    }

    override fun isSelectable() = true

    override fun getLayout() = layout

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeParcelable(tracks, flags)
        dest.writeInt(layout)
    }

    override fun <T : ConfigItem> resolve(configMap: ConfigLookup<T>): T {

        return super.resolve(configMap)
    }

    override fun equals(other: Any?): Boolean {
        // Two groups are equal only when both their ids and their track lists match. hashCode uses
        // the tracks alone, which stays consistent because equal groups always have equal track
        // lists.
        return other is AudioTrackGroupItem && identifier == other.identifier && tracks == other.tracks
    }

    override fun hashCode(): Int {
        return tracks.hashCode()
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<AudioTrackGroupItem> = object : Parcelable.Creator<AudioTrackGroupItem> {
            override fun createFromParcel(source: Parcel): AudioTrackGroupItem {
                return AudioTrackGroupItem(source)
            }

            override fun newArray(size: Int): Array<AudioTrackGroupItem?> {
                return arrayOfNulls(size)
            }
        }
    }
}
