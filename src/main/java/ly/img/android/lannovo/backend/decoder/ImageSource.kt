package ly.img.android.lannovo.backend.decoder

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.content.Context
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.RectF
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.StateListDrawable
import android.media.ExifInterface
import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import android.util.Size
import appcontext.ContextHolder
import java.io.FileNotFoundException
import java.io.IOException

/**
 * An image given by a drawable resource or by a Uri; it is read only when it is drawn.
 */
class ImageSource private constructor(val resourceId: Int, val uri: Uri?) : Parcelable {

    /** The image's size in pixels, read from its header and turned by its EXIF orientation; 0 x 0 when it can't be read. */
    val size: Size
        get() {
            val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
            decode(options)
            val size = Size(maxOf(options.outWidth, 0), maxOf(options.outHeight, 0))
            return if (rotation % 180 == 0) size else Size(size.height, size.width)
        }

    /** Degrees the EXIF orientation turns the stored pixels by clockwise to stand upright (0 without one). */
    private val rotation: Int
        get() = try {
            uri?.let { ContextHolder.getContext().contentResolver.openInputStream(it)?.use { stream -> ExifInterface(stream) } }
                ?.getAttributeInt(ExifInterface.TAG_ORIENTATION, 1)
                .let { when (it) { ExifInterface.ORIENTATION_ROTATE_90 -> 90; ExifInterface.ORIENTATION_ROTATE_180 -> 180; ExifInterface.ORIENTATION_ROTATE_270 -> 270; else -> 0 } }
        } catch (e: IOException) {
            0
        }

    /** The file format read from the image's header. */
    fun getImageFormat(): ImageFileFormat {
        val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        decode(options)
        return ImageFileFormat.fromMimeType(options.outMimeType)
    }

    /**
     * Decodes the image, subsampled by powers of two while it stays at least [width] x [height]
     * (-1: full size); [exact] scales the result to fit inside them.
     */
    fun getBitmap(width: Int, height: Int, exact: Boolean): Bitmap? {
        val full = size
        var sample = 1
        if (width > 0 && height > 0) {
            while (full.width / (sample * 2) >= width && full.height / (sample * 2) >= height) sample *= 2
        }
        val bitmap = decode(BitmapFactory.Options().apply { inSampleSize = sample })?.let {
            if (rotation == 0) it else Bitmap.createBitmap(it, 0, 0, it.width, it.height, Matrix().apply { postRotate(rotation.toFloat()) }, true)
        } ?: return null
        if (!exact || width <= 0 || height <= 0) return bitmap
        val scale = minOf(width / bitmap.width.toFloat(), height / bitmap.height.toFloat())
        return Bitmap.createScaledBitmap(bitmap, maxOf(1, (bitmap.width * scale).toInt()), maxOf(1, (bitmap.height * scale).toInt()), true)
    }

    @Transient
    private var context: Context? = null

    /** The context the image is read through (the app's context without one). */
    fun setContext(context: Context) {
        this.context = context
    }

    fun hasResourceId(): Boolean = resourceId != 0

    /** True for a drawable resource with states (a selector). */
    val isStateful: Boolean
        get() = hasResourceId() && (context ?: ContextHolder.getContext()).getDrawable(resourceId) is StateListDrawable

    /** True for a drawable resource that can be shown as it is. */
    val isStaticImage: Boolean
        get() = hasResourceId() && !isStateful

    /** The image as a drawable. */
    val drawable: Drawable?
        get() = getBitmap()?.let { BitmapDrawable((context ?: ContextHolder.getContext()).resources, it) }

    /** The drawable resource with its states; [size] is the size it is shown at. */
    fun createStateListDrawable(size: Size): Drawable? = (context ?: ContextHolder.getContext()).getDrawable(resourceId)

    /** As [getBitmap] for a view in [drawableState]; a bitmap has no states. */
    fun getBitmap(width: Int, height: Int, exact: Boolean, drawableState: IntArray): Bitmap? = getBitmap(width, height, exact)

    /** The part [region] of the image drawn over [destination] (both in the same pixels), [region]'s size. */
    fun getBitmap(destination: RectF, region: RectF): Bitmap? {
        val full = getBitmap() ?: return null
        val bitmap = Bitmap.createBitmap(maxOf(1, Math.round(region.width())), maxOf(1, Math.round(region.height())), Bitmap.Config.ARGB_8888)
        Canvas(bitmap).apply { translate(-region.left, -region.top) }.drawBitmap(full, null, destination, null)
        return bitmap
    }

    /** The whole image at full size. */
    fun getBitmap(): Bitmap? = getBitmap(-1, -1, false)

    private fun decode(options: BitmapFactory.Options): Bitmap? {
        val context = context ?: ContextHolder.getContext()
        return if (uri != null) {
            try {
                context.contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, options) }
            } catch (e: FileNotFoundException) {
                null
            }
        } else {
            BitmapFactory.decodeResource(context.resources, resourceId, options)
        }
    }

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(resourceId)
        dest.writeParcelable(uri, flags)
    }


    override fun equals(other: Any?) = other is ImageSource && other.resourceId == resourceId && other.uri == uri

    override fun hashCode() = 31 * resourceId + (uri?.hashCode() ?: 0)

    companion object {
        @JvmStatic
        fun create(resourceId: Int) = ImageSource(resourceId, null)

        @JvmStatic
        fun create(uri: Uri) = ImageSource(0, uri)

        @JvmField
        val CREATOR: Parcelable.Creator<ImageSource> = object : Parcelable.Creator<ImageSource> {
            override fun createFromParcel(source: Parcel) =
                ImageSource(source.readInt(), source.readParcelable(Uri::class.java.classLoader))
            override fun newArray(size: Int) = arrayOfNulls<ImageSource>(size)
        }
    }
}
