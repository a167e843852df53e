package ly.img.android.lannovo.backend.model.state

import android.graphics.Matrix
import android.os.Parcel
import geometry.PathBounds
import android.os.Parcelable
import config.CropAsset
import ly.img.android.lannovo.backend.model.constant.RevertStrategy
import ly.img.android.lannovo.backend.model.state.manager.ImglySettings
import kotlin.math.abs

/**
 * Crop (in image pixels), crop aspect, rotation and flip of the image. onSourceInfoLoaded is run by app.callbacks.TransformLoadCalls.
 */
open class TransformSettings @JvmOverloads constructor(parcel: Parcel? = null) : ImglySettings(parcel) {

    /** The source info of the loaded image is known ("LoadState.SOURCE_INFO"). */
    open fun onSourceInfoLoaded(loadState: LoadState) {}

    /** Fixed pixel size of the export, or [ExportSize.FREE] to export the crop at its own size. */
    var exportSize: ExportSize = ExportSize.FREE

    class ExportSize(val exportWidth: Int, val exportHeight: Int) {
        fun hasFixedSize(): Boolean = exportWidth > 0 && exportHeight > 0

        companion object {
            @JvmField
            val FREE = ExportSize(0, 0)
        }
    }

    // The crop in image pixels; right <= left stands for no crop (the whole image).
    private var cropLeft: Float by LockableProperty(0f, Float::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf("TransformSettings.CROP_RECT"), null, null, null, null, null)
    private var cropTop: Float by LockableProperty(0f, Float::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf("TransformSettings.CROP_RECT"), null, null, null, null, null)
    private var cropRight: Float by LockableProperty(0f, Float::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf("TransformSettings.CROP_RECT"), null, null, null, null, null)
    private var cropBottom: Float by LockableProperty(0f, Float::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf("TransformSettings.CROP_RECT"), null, null, null, null, null)

    /** Id of the crop aspect asset the crop keeps, null for a free crop. */
    var aspectId: String? by LockableProperty(null, String::class.java, RevertStrategy.PRIMITIVE, true, arrayOf("TransformSettings.ASPECT"), null, null, null, null, null)
        private set

    /** Rotation of the image in degrees, clockwise. */
    var rotation: Float by LockableProperty(0f, Float::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf("TransformSettings.ROTATION"), null, null, null, null, null)

    private var horizontalFlip: Boolean by LockableProperty(false, Boolean::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf("TransformSettings.HORIZONTAL_FLIP"), null, null, null, null, null)

    fun isHorizontalFlipped(): Boolean = horizontalFlip

    fun setHorizontalFlipped(flipped: Boolean) {
        horizontalFlip = flipped
    }

    private fun imageBounds(): PathBounds {
        val size = getStateModel(LoadState::class.java).imageSize
        return PathBounds.obtain(0f, 0f, size.width.toFloat(), size.height.toFloat())
    }

    /** The crop in image pixels (the whole image while none is set); the caller recycles it. */
    fun cropRect(): PathBounds = if (cropRight > cropLeft) PathBounds.obtain(cropLeft, cropTop, cropRight, cropBottom) else imageBounds()

    /** Sets the crop, in image pixels. */
    var cropRect: PathBounds
        get() = cropRect()
        set(rect) {
            cropLeft = rect.left
            cropTop = rect.top
            cropRight = rect.right
            cropBottom = rect.bottom
        }

    /** Keeps the crop at [asset]'s aspect: the largest crop of that aspect centred in the image; a free crop (or null) keeps the crop as it is. */
    fun setAspect(asset: CropAsset?) {
        aspectId = if (asset == null || asset.isFreeCrop()) null else asset.id
        if (asset == null || asset.isFreeCrop()) return
        val image = imageBounds()
        val crop = PathBounds.generateCenteredRect(asset.aspectRatio(), 1.0, image.width().toDouble(), image.height().toDouble())
        cropRect = crop
        crop.recycle()
        image.recycle()
    }

    /** The transformation of the image for the export: the rotation and flip about the crop centre. */
    fun computeTransformation(): Matrix {
        val crop = cropRect()
        val matrix = Matrix()
        matrix.postScale(if (horizontalFlip) -1f else 1f, 1f, crop.centerX(), crop.centerY())
        matrix.postRotate(rotation, crop.centerX(), crop.centerY())
        crop.recycle()
        return matrix
    }

    /** The crop area in image pixels under [transformation]. */
    fun computeCropRect(transformation: Matrix): PathBounds {
        val rect = cropRect()
        transformation.mapRect(rect)
        return rect
    }

    /** The crop at [zoom] (image pixels scaled by it); the caller recycles it. */
    fun cropRectOf(zoom: Float): PathBounds = cropRect().also { it.set(it.left * zoom, it.top * zoom, it.right * zoom, it.bottom * zoom) }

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

    /** True if the crop's aspect matches none of the crop aspects (a free crop among them matches any). */
    val hasUnmatchedCrop: Boolean
        get() {
            val assets = getStateModel(AssetConfig::class.java).getAssetList(CropAsset::class.java)
            val crop = cropRect()
            val ratio = crop.width() / crop.height().toDouble()
            crop.recycle()
            return assets.none { it.isFreeCrop() || abs(it.aspectRatio() - ratio) < 0.01 }
        }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<TransformSettings> = object : Parcelable.Creator<TransformSettings> {
            override fun createFromParcel(source: Parcel) = TransformSettings(source)
            override fun newArray(size: Int) = arrayOfNulls<TransformSettings>(size)
        }
    }
}
