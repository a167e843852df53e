package ly.img.android.lannovo.utils

import android.media.ExifInterface
import java.io.IOException

/** Reads EXIF data of image files. */
object ExifUtils {
    /** Degrees the EXIF orientation of the image at [path] turns it by clockwise to stand upright (0 without one or unreadable). */
    @JvmStatic
    fun getRotation(path: String): Float = try {
        when (ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
            ExifInterface.ORIENTATION_ROTATE_90 -> 90f
            ExifInterface.ORIENTATION_ROTATE_180 -> 180f
            ExifInterface.ORIENTATION_ROTATE_270 -> 270f
            else -> 0f
        }
    } catch (e: IOException) {
        0f
    }
}
