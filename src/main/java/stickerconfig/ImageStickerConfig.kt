package stickerconfig

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import config.Asset
import ly.img.android.lannovo.backend.decoder.ImageSource

/**
 * An image sticker: its [source] image and which colour options the sticker tool offers for it ([optionMode]).
 */
open class ImageStickerConfig @JvmOverloads constructor(
    id: String,
    val source: ImageSource,
    val optionMode: OptionMode = OptionMode.TINT_AND_INK,
) : Asset(id) {

    /** The colour options of a sticker. */
    enum class OptionMode { NO_OPTIONS, TINT_AND_INK, SOLID_STICKER, COLORIZED_STICKER, ADJUSTMENT_OPTIONS }

    override val assetType: Class<out Asset>
        get() = ImageStickerConfig::class.java

    val uri: Uri?
        get() = source.uri

    /** Stickers of several variants say how many. */
    open val variantCount: Int
        get() = 1

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        dest.writeParcelable(source, flags)
        dest.writeInt(optionMode.ordinal)
    }

    override fun equals(other: Any?) = other is ImageStickerConfig && other.id == id && other.source == source

    override fun hashCode() = id.hashCode()

    companion object {
        /** The colour options of personal stickers. */
        @JvmStatic
        var defaultOptions = OptionMode.TINT_AND_INK

        /** A personal sticker from an image the user picked. */
        @JvmStatic
        fun fromUri(uri: Uri) = ImageStickerConfig(uri.toString(), ImageSource.create(uri), defaultOptions)

        /** A sticker of an image given by a custom sticker picker. */
        @JvmStatic
        fun fromImageSource(source: ImageSource) =
            ImageStickerConfig(source.uri?.toString() ?: "imgly_sticker_res_${source.resourceId}", source)

        @JvmField
        val CREATOR: Parcelable.Creator<ImageStickerConfig> = object : Parcelable.Creator<ImageStickerConfig> {
            override fun createFromParcel(source: Parcel) = ImageStickerConfig(
                source.readString()!!,
                source.readParcelable(ImageSource::class.java.classLoader)!!,
                OptionMode.values()[source.readInt()],
            )

            override fun newArray(size: Int) = arrayOfNulls<ImageStickerConfig>(size)
        }
    }
}
