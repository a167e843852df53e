/*
 * Holds the state shared by sprite layers: normalized position, rotation, horizontal mirroring,
 * start and end time, and color adjustments such as solid color, colorize color, opacity,
 * contrast, brightness and saturation. Color setters only mark a cached ColorMatrix dirty.
 * getColorMatrix rebuilds that matrix lazily under a lock the next time it is read, and fires
 * COLOR_FILTER at that point. Placement and color events go through notifyEvent, which sends each
 * name plainly and again with the subclass prefix returned by prefixEvent.
 */
package ly.img.android.lannovo.backend.model.state.layer

import android.graphics.Color
import android.graphics.ColorMatrix
import android.os.Parcel
import java.util.concurrent.atomic.AtomicBoolean
import ly.img.android.lannovo.backend.model.constant.RevertStrategy
import ly.img.android.lannovo.backend.model.state.AbsLayerSettings
import ly.img.android.lannovo.backend.model.state.manager.ImglySettings
import ly.img.android.lannovo.backend.model.state.manager.Settings
import ly.img.android.lannovo.utils.ColorMatrixUtils

abstract class SpriteLayerSettings constructor(parcel: Parcel? = null): AbsLayerSettings(parcel) {

    /**
     * Defaults to 0.5 on each axis; only subclasses write it, for example through configure, while
     * other code reads normalizedX and normalizedY.
     */
    protected var normalizedXValue: Double by ImglySettings.LockableProperty(
        0.5, Double::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf<String>(), null, null, null, null, null
    )
    val normalizedX: Double get() = normalizedXValue

    protected var normalizedYValue: Double by ImglySettings.LockableProperty(
        0.5, Double::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf<String>(), null, null, null, null, null
    )
    val normalizedY: Double get() = normalizedYValue

    protected var rotationValue: Float by ImglySettings.LockableProperty(
        0f, Float::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf<String>(), null, null, null, null, null
    )

    protected var hasInitialPosition: Boolean by ImglySettings.LockableProperty(
        false, Boolean::class.javaObjectType, RevertStrategy.PRIMITIVE, false, arrayOf<String>(), null, null, null, null, null
    )
    /**
     * Remains false until a subclass sets hasInitialPosition, as ObviLixLayerSettings.configure
     * does.
     */
    val isPositionInitialized: Boolean get() = hasInitialPosition

    private var solidColorValue: Int by ImglySettings.LockableProperty(
        0, Int::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf<String>(), null, null, null, null, null
    )
    /**
     * Any non-zero solid color takes precedence over the colorize color when the matrix is
     * rebuilt; 0 turns the solid mode off.
     */
    open fun setSolidColor(color: Int) {
        solidColorValue = color
        invalidateColorMatrix()
        notifyEvent("SpriteLayer.SOLID_COLOR")
    }

    open val solidColor: Int get() = solidColorValue

    private var colorizeColorValue: Int by ImglySettings.LockableProperty(
        0, Int::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf<String>(), null, null, null, null, null
    )
    /**
     * Has an effect only while the solid color is 0, because applyColorMatrix checks the solid
     * color first.
     */
    open fun setColorizeColor(color: Int) {
        colorizeColorValue = color
        invalidateColorMatrix()
        notifyEvent("SpriteLayer.COLORIZE_COLOR")
    }

    open val colorizeColor: Int get() = colorizeColorValue


    /**
     * Starts dirty so the first getColorMatrix call builds the matrix. compareAndSet lets only one
     * caller rebuild per invalidation when several threads read at once, and applyColorMatrix is
     * synchronized so the others wait until that rebuild has ended.
     */
    private val colorMatrixDirty = AtomicBoolean(true)
    /**
     * Reset and rebuilt in place by applyColorMatrix rather than replaced.
     */
    private val colorMatrixValue: ColorMatrix by ImglySettings.LockableProperty(
        ColorMatrix(), null, RevertStrategy.PRIMITIVE, true, arrayOf<String>(), null, null, null, null, null
    )
    protected open fun invalidateColorMatrix() {
        colorMatrixDirty.set(true)
    }

    /**
     * Rebuilds first if any setter or saveState has marked the matrix dirty since the last read.
     */
    open fun getColorMatrix(): ColorMatrix {
        applyColorMatrix()
        return colorMatrixValue
    }

    private var opacityValue: Float by ImglySettings.LockableProperty(
        1f, Float::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf<String>(), null, null, null, null, null
    )
    /**
     * Sends no event itself; listeners learn of the change only through the COLOR_FILTER event
     * when the matrix is next rebuilt.
     */
    fun setOpacity(value: Float) {
        opacityValue = value
        invalidateColorMatrix()
    }

    @get:JvmName("opacity") val opacity get() = opacityValue

    private var contrastValue: Float by ImglySettings.LockableProperty(
        0f, Float::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf<String>(), null, null, null, null, null
    )
    fun setContrast(value: Float) {
        contrastValue = value
        invalidateColorMatrix()
    }

    val contrast get() = contrastValue

    private var brightnessValue: Float by ImglySettings.LockableProperty(
        0f, Float::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf<String>(), null, null, null, null, null
    )
    fun setBrightness(value: Float) {
        brightnessValue = value
        invalidateColorMatrix()
    }

    val brightness get() = brightnessValue

    private var saturationValue: Float by ImglySettings.LockableProperty(
        0f, Float::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf<String>(), null, null, null, null, null
    )
    fun setSaturation(value: Float) {
        saturationValue = value
        invalidateColorMatrix()
    }

    val saturation get() = saturationValue

    private var horizontalMirrored: Boolean by ImglySettings.LockableProperty(
        false, Boolean::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf<String>(), null, null, null, null, null
    )

    open val isHorizontalMirrored get() = horizontalMirrored

    var startTimeInNano: Long by ImglySettings.LockableProperty(
        0L, Long::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf("SpriteLayer.START_TIME"), null, null, null, null, null
    )

    private var endTimeInNanoValue: Long by ImglySettings.LockableProperty(
        -1L, Long::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf("SpriteLayer.END_TIME"), null, null, null, null, null
    )

    /**
     * A value of 0 or less makes endTimeInNano return its fixed fallback instead of the stored
     * value.
     */
    fun setEndTimeInNano(timeInNano: Long) {
        endTimeInNanoValue = timeInNano
    }

    // A non positive end time means the layer is shown until the end.
    val endTimeInNano get() = if (endTimeInNanoValue > 0) endTimeInNanoValue else 4611686018427387903L

    /**
     * Open so subclasses can return a derived rotation, while rotation always returns the stored
     * value.
     */
    open val resolveRotation get() = rotationValue

    @get:JvmName("rotation") val rotation: Float get() = rotationValue

    open fun withRotation(rotation: Float): SpriteLayerSettings {
        setRotation(rotation)
        return this
    }

    fun setRotation(rotation: Float) {
        rotationValue = rotation
        notifyEvent("SpriteLayer.POSITION")
        notifyEvent("SpriteLayer.PLACEMENT_INVALID")
    }

    open fun flipHorizontal(): SpriteLayerSettings {
        horizontalMirrored = !isHorizontalMirrored
        notifyEvent("SpriteLayer.FLIP_HORIZONTAL")
        notifyEvent("SpriteLayer.PLACEMENT_INVALID")
        return this
    }

    /**
     * A vertical flip is expressed as a 180 degree turn plus a horizontal mirror; for example,
     * rotation 90 becomes 270, and 270 becomes 90 because 450 % 360 is 90.
     */
    open fun flipVertical(): SpriteLayerSettings {
        rotationValue = (rotationValue + 180) % 360
        horizontalMirrored = !isHorizontalMirrored
        notifyEvent("SpriteLayer.FLIP_VERTICAL")
        notifyEvent("SpriteLayer.PLACEMENT_INVALID")
        return this
    }

    // Dispatches the event as is and, if it differs, also with the layer specific prefix.
    private fun notifyEvent(suffix: String) {
        super.dispatchEvent(suffix)
        prefixEvent(suffix).let { if (it != suffix) super.dispatchEvent(it) }
    }

    abstract fun prefixEvent(event: String): String

    /**
     * Marks the matrix dirty after the parent saves, so the next getColorMatrix rebuilds it from
     * the stored values.
     */
    override fun saveState(saveState: Settings.SaveState) {
        super.saveState(saveState)
        invalidateColorMatrix()
    }

    /**
     * Writes go through setColorizeColor, so the matrix is invalidated and the event is sent as
     * with a direct call.
     */
    open var resolveColorizeColor: Int
        get() = colorizeColor
        set(value) {
            setColorizeColor(value)
        }

    public override fun clone(): Any {
        return super.clone()
    }

    /**
     * Runs the rebuild only for the caller that flips the dirty flag from true to false. Matrices
     * are chained with postConcat, so each later one acts on the result of the earlier ones: solid
     * or colorize first, then base, saturation, contrast, brightness, opacity and overlay.
     */
    @Synchronized
    protected open fun applyColorMatrix() {
        if (colorMatrixDirty.compareAndSet(true, false)) {
            colorMatrixValue.reset()
            when {
                // Desaturates, then replaces each of R, G and B with a constant offset from the
                // solid color, and scales alpha. For example, 0x80FF0000 gives offsets 255, 0 and
                // 0 and an alpha factor of 128/255, about 0.5, so every pixel turns red at about
                // half its alpha.
                solidColorValue != 0 -> {
                    val red = Color.red(solidColorValue).toFloat()
                    val green = Color.green(solidColorValue).toFloat()
                    val blue = Color.blue(solidColorValue).toFloat()
                    val alpha = Color.alpha(solidColorValue) / 255f

                    colorMatrixValue.apply {
                        val solidMatrix = ColorMatrix()
                        solidMatrix.setSaturation(0f)
                        solidMatrix.postConcat(
                            ColorMatrix(
                                floatArrayOf(
                                    0f, 0f, 0f, 0f, red,
                                    0f, 0f, 0f, 0f, green,
                                    0f, 0f, 0f, 0f, blue,
                                    0f, 0f, 0f, alpha, 0f
                                )
                            )
                        )
                        postConcat(solidMatrix)
                    }
                }
                // Converts to gray, then scales each channel by the color's component divided by
                // 255. For example, with color 0xFF0000FF a gray value of 200 becomes R 0, G 0, B
                // 200.
                colorizeColorValue != 0 -> {
                    val red = Color.red(colorizeColorValue) / 255f
                    val green = Color.green(colorizeColorValue) / 255f
                    val blue = Color.blue(colorizeColorValue) / 255f
                    val alpha = Color.alpha(colorizeColorValue) / 255f

                    colorMatrixValue.apply {
                        val colorMatrix = ColorMatrix()
                        colorMatrix.setSaturation(0f)
                        colorMatrix.postConcat(
                            ColorMatrix(
                                floatArrayOf(
                                    red, 0f, 0f, 0f, 0f,
                                    0f, green, 0f, 0f, 0f,
                                    0f, 0f, blue, 0f, 0f,
                                    0f, 0f, 0f, alpha, 0f
                                )
                            )
                        )
                        postConcat(colorMatrix)
                    }

                }
            }
            // Base and overlay are applied only when set, around the user adjustments.
            baseColorMatrix?.let { colorMatrixValue.postConcat(it) }
            colorMatrixValue.postConcat(ColorMatrixUtils.saturation(saturationValue))
            colorMatrixValue.postConcat(ColorMatrixUtils.contrast(contrastValue))
            colorMatrixValue.postConcat(ColorMatrixUtils.brightness(brightnessValue))
            colorMatrixValue.postConcat(ColorMatrixUtils.opacity(opacityValue))
            overlayColorMatrix?.let { colorMatrixValue.postConcat(it) }
            // Sent from inside the lazy rebuild, so this event fires when the matrix is read, not
            // when a setter runs.
            notifyEvent("SpriteLayer.COLOR_FILTER")
        }
    }

    /**
     * Writes go through setSolidColor, so the matrix is invalidated and the SOLID_COLOR event is
     * sent.
     */
    open var resolveSolidColor: Int
        get() = solidColor
        set(value) {
            setSolidColor(value)
        }

    private var baseColorMatrix: ColorMatrix? = null
    private var overlayColorMatrix: ColorMatrix? = null

    companion object
}
