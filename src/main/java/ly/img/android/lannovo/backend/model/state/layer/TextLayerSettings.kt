package ly.img.android.lannovo.backend.model.state.layer

import android.graphics.Color
import android.graphics.Paint
import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import config.TextSettingsSnapshot
import ly.img.android.lannovo.backend.layer.TextLayerRenderer
import ly.img.android.lannovo.backend.layer.base.LayerI
import ly.img.android.lannovo.backend.model.constant.RevertStrategy
import ly.img.android.lannovo.backend.model.state.manager.ImglySettings

/**
 * A text on the image: its content ([stickerConfig]: text, font, colours, alignment) and its place (centre
 * relative to the image, rotation, and its size: the font size relative to the image's longer side).
 */
open class TextLayerSettings @Keep @JvmOverloads constructor(parcel: Parcel? = null) : SpriteLayerSettings(parcel) {

    /** A text layer showing [config]. */
    constructor(config: TextSettingsSnapshot) : this(null as Parcel?) {
        stickerConfig = config
    }

    /** The content; changed in place, [notifyConfigChanged] must follow. */
    var stickerConfig: TextSettingsSnapshot by ImglySettings.LockableProperty(
        TextSettingsSnapshot("", null, Color.WHITE, Color.TRANSPARENT, Paint.Align.CENTER), TextSettingsSnapshot::class.java,
        RevertStrategy.CLONE_REVERT, true, arrayOf("TextLayerSettings.CONFIG"), null, null, null, null, null
    )

    /** The size; negative until the text was fitted. */
    private var widthValue: Float by ImglySettings.LockableProperty(
        -1f, Float::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf<String>(), null, null, null, null, null
    )

    private var heightValue: Float by ImglySettings.LockableProperty(
        -1f, Float::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf<String>(), null, null, null, null, null
    )

    fun getConfig(): TextSettingsSnapshot = stickerConfig

    /** Announces a change made to [stickerConfig] in place ("TextLayerSettings.CONFIG"). */
    fun notifyConfigChanged() {
        dispatchEvent("TextLayerSettings.CONFIG")
    }

    fun getX(): Float = normalizedX.toFloat()

    fun getY(): Float = normalizedY.toFloat()

    fun getWidth(): Float = widthValue

    fun getHeight(): Float = heightValue

    fun getRotation(): Float = rotation

    fun getOpacity(): Float = opacity

    fun isHorizontalFlipped(): Boolean = isHorizontalMirrored

    /** True once the text was placed on the image. */
    fun isPlaced(): Boolean = isPositionInitialized

    fun setWidth(width: Float) {
        if (widthValue == width) return
        widthValue = width
        dispatchEvent("TextLayerSettings.BOUNDING_BOX")
    }

    /** Places the text: centre [x], [y] (0..1 of the image), [rotation] in degrees, size [width] and [height]. */
    fun setTransform(x: Float, y: Float, rotation: Float, width: Float, height: Float) {
        val resized = widthValue != width || heightValue != height
        normalizedXValue = x.toDouble()
        normalizedYValue = y.toDouble()
        rotationValue = rotation
        widthValue = width
        heightValue = height
        hasInitialPosition = true
        dispatchEvent("TextLayerSettings.SpriteLayer.POSITION")
        dispatchEvent("TextLayerSettings.SpriteLayer.PLACEMENT_INVALID")
        if (resized) dispatchEvent("TextLayerSettings.BOUNDING_BOX")
    }

    override fun setInEditMode(inEditMode: Boolean) {
        val changed = isInEditMode() != inEditMode
        super.setInEditMode(inEditMode)
        if (changed) dispatchEvent("TextLayerSettings.EDIT_MODE")
    }

    override fun createLayer(): LayerI = TextLayerRenderer(stateHandler!!, this)

    override fun prefixEvent(event: String): String = "TextLayerSettings.$event"

    override fun getLayerToolId(): String = "imgly_tool_text"

    override val isTransformable: Boolean
        get() = true

    override val supportsTextEditing: Boolean
        get() = true

    public override fun clone(): Any = super.clone()

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<TextLayerSettings> = object : Parcelable.Creator<TextLayerSettings> {
            override fun createFromParcel(source: Parcel) = TextLayerSettings(source)
            override fun newArray(size: Int) = arrayOfNulls<TextLayerSettings>(size)
        }
    }
}
