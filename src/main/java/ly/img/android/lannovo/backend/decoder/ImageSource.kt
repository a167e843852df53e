package ly.img.android.lannovo.backend.decoder

import android.net.Uri

/**
 * An image given by a drawable resource or by a Uri; it is read only when it is drawn.
 */
class ImageSource private constructor(val resourceId: Int, val uri: Uri?) {

    override fun equals(other: Any?) = other is ImageSource && other.resourceId == resourceId && other.uri == uri

    override fun hashCode() = 31 * resourceId + (uri?.hashCode() ?: 0)

    companion object {
        @JvmStatic
        fun create(resourceId: Int) = ImageSource(resourceId, null)

        @JvmStatic
        fun create(uri: Uri) = ImageSource(0, uri)
    }
}
