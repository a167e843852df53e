package ly.img.android.lannovo.backend.model.state

import android.graphics.Matrix
import android.os.Parcel
import geometry.PathBounds
import android.os.Parcelable
import ly.img.android.lannovo.backend.model.state.manager.ImglySettings

/**
 * Crop and orientation of the image. l1 is run by app.callbacks.TransformLoadCalls.
 */
open class TransformSettings @JvmOverloads constructor(parcel: Parcel? = null) : ImglySettings(parcel) {

    /** The source info of the loaded image is known ("LoadState.SOURCE_INFO"). */
    open fun l1(loadState: LoadState) {}

    /** Fixed pixel size of the export, or [ExportSize.FREE] to export the crop at its own size. */
    var exportSize: ExportSize = ExportSize.FREE

    /** The export size under the name the PNG saver reads it by: enabled when it fixes the output size. */
    val cropSettings: ExportSize
        get() = exportSize

    class ExportSize(val exportWidth: Int, val exportHeight: Int) {
        fun hasFixedSize(): Boolean = exportWidth > 0 && exportHeight > 0

        // The names the PNG saver reads; the JPEG saver reads the ones above.
        val isEnabled: Boolean
            get() = hasFixedSize()
        val width: Int
            get() = exportWidth
        val height: Int
            get() = exportHeight

        companion object {
            @JvmField
            val FREE = ExportSize(0, 0)
        }
    }

    /** The transformation of the image for the export: none while no rotation or flip is set. */
    fun computeTransformation(): Matrix = Matrix()

    /** The crop area in image pixels under [transformation]: the whole loaded image while no crop is set. */
    fun computeCropRect(transformation: Matrix): PathBounds {
        val size = getStateModel(LoadState::class.java).imageSize
        val rect = PathBounds.obtain(0f, 0f, size.width.toFloat(), size.height.toFloat())
        transformation.mapRect(rect)
        return rect
    }

    /** The crop area mapped by [transformation] (a new rect). */
    fun obtainCropRect(transformation: Matrix): PathBounds {
        val rect = transformRect(PathBounds.obtain())
        transformation.mapRect(rect)
        return rect
    }

    /** Sets [rect] to the crop area of the export, in image pixels. */
    fun transformRect(rect: PathBounds): PathBounds {
        val crop = computeCropRect(computeTransformation())
        rect.set(crop)
        crop.recycle()
        return rect
    }

    /** True if the image is shown mirrored; no flip is held yet, so it never is. */
    fun isHorizontalFlipped(): Boolean = false

    /** True if the crop matches none of the allowed aspects; no aspect is held yet, so the crop is the whole image and matches. */
    val hasUnmatchedCrop: Boolean
        get() = false

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<TransformSettings> = object : Parcelable.Creator<TransformSettings> {
            override fun createFromParcel(source: Parcel) = TransformSettings(source)
            override fun newArray(size: Int) = arrayOfNulls<TransformSettings>(size)
        }
    }
}
