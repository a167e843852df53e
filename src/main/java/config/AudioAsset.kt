package config

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import ly.img.android.lannovo.backend.decoder.AudioSource

/**
 * An audio track that can be laid over a video.
 */
class AudioAsset @JvmOverloads constructor(
    id: String,
    val audioSource: AudioSource?,
    val title: String? = null,
    val author: String? = null
) : Asset(id) {

    override val assetType: Class<out Asset>
        get() = AudioAsset::class.java

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        dest.writeParcelable(audioSource?.uri, flags)
        dest.writeString(title)
        dest.writeString(author)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<AudioAsset> = object : Parcelable.Creator<AudioAsset> {
            override fun createFromParcel(source: Parcel): AudioAsset {
                val id = source.readString()!!
                val uri = source.readParcelable<Uri>(Uri::class.java.classLoader)
                return AudioAsset(id, uri?.let { AudioSource(it) }, source.readString(), source.readString())
            }

            override fun newArray(size: Int) = arrayOfNulls<AudioAsset>(size)
        }
    }
}
