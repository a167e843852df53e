package config

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import ly.img.android.lannovo.backend.decoder.AudioSource

/**
 * An audio track that can be laid over a video.
 */
class AudioAsset(id: String, val audioSource: AudioSource?) : Asset(id) {

    override val assetType: Class<out Asset>
        get() = AudioAsset::class.java

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        dest.writeParcelable(audioSource?.uri, flags)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<AudioAsset> = object : Parcelable.Creator<AudioAsset> {
            override fun createFromParcel(source: Parcel): AudioAsset {
                val id = source.readString()!!
                val uri = source.readParcelable<Uri>(Uri::class.java.classLoader)
                return AudioAsset(id, uri?.let { AudioSource(it) })
            }

            override fun newArray(size: Int) = arrayOfNulls<AudioAsset>(size)
        }
    }
}
