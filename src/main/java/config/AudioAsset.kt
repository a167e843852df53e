/*
 * Wraps an audio source as a parcelable asset with an optional title and author, falling back to
 * the file's own metadata for display. Duration and cover are read from the source on every
 * access, with no caching; the cover needs a context from ContextHolder.
 */
package config

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import appcontext.ContextHolder
import ly.img.android.lannovo.backend.decoder.AudioSource

/**
 * An audio track that can be laid over a video.
 */
class AudioAsset @JvmOverloads constructor(
    id: String,
    val audioSource: AudioSource,
    title: String? = null,
    author: String? = null
) : Asset(id) {

    /** The given title and author; empty when none was given. */
    val title: String = title ?: ""
    val author: String = author ?: ""

    override val assetType: Class<out Asset>
        get() = AudioAsset::class.java

    /**
     * Returns the given author only, with no fallback to the file's metadata; displayArtist is the
     * form that adds that fallback.
     */
    val artist: String
        get() = author

    /** The given title, else the file's own. */
    val displayTitle: String
        get() = title.ifEmpty { audioSource.fetchMetadata().title ?: "" }

    /** The given author, else the file's artist. */
    val displayArtist: String
        get() = author.ifEmpty { audioSource.fetchMetadata().artist ?: "" }

    /**
     * A missing format or a negative duration gives 0. The division cuts off the fraction, so
     * 2_900_000_000 ns gives 2 seconds.
     */
    val durationInSeconds: Int
        get() = ((audioSource.fetchFormatInfo()?.durationInNanoseconds ?: 0L).coerceAtLeast(0L) / 1_000_000_000L).toInt()

    /** The picture embedded in the file, null if it has none. */
    val cover: Bitmap?
        get() {
            val retriever = MediaMetadataRetriever()
            return try {
                // Any RuntimeException yields null instead of propagating, including ContextHolder
                // throwing when no context is set yet. The retriever is released in every case.
                retriever.setDataSource(ContextHolder.getContext(), audioSource.uri)
                retriever.embeddedPicture?.let { BitmapFactory.decodeByteArray(it, 0, it.size) }
            } catch (e: RuntimeException) {
                null
            } finally {
                retriever.release()
            }
        }

    /**
     * Only the uri of the audio source is written. Title and author are written as stored, so an
     * empty value reads back as empty, not null.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        dest.writeParcelable(audioSource.uri, flags)
        dest.writeString(title)
        dest.writeString(author)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<AudioAsset> = object : Parcelable.Creator<AudioAsset> {
            override fun createFromParcel(source: Parcel): AudioAsset {
                val id = source.readString()!!
                val uri = source.readParcelable<Uri>(Uri::class.java.classLoader)!!
                // Arguments are evaluated left to right, so title is read before author, matching
                // the order writeToParcel uses.
                return AudioAsset(id, AudioSource(uri), source.readString(), source.readString())
            }

            override fun newArray(size: Int) = arrayOfNulls<AudioAsset>(size)
        }
    }
}
