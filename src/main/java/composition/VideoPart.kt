package composition

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import ly.img.android.lannovo.backend.decoder.VideoSource

/** A video to add to the composition: its source and the part of it used (a non-positive duration: all of it). */
class VideoPart @JvmOverloads constructor(val source: VideoSource, val startOffset: Long = 0L, val duration: Long = -1L) : Parcelable {
    constructor(uri: Uri) : this(VideoSource(uri))

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeParcelable(source.sourceAsUri, flags)
        dest.writeLong(startOffset)
        dest.writeLong(duration)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<VideoPart> = object : Parcelable.Creator<VideoPart> {
            override fun createFromParcel(source: Parcel) =
                VideoPart(VideoSource(source.readParcelable(Uri::class.java.classLoader)!!), source.readLong(), source.readLong())
            override fun newArray(size: Int) = arrayOfNulls<VideoPart>(size)
        }
    }
}
