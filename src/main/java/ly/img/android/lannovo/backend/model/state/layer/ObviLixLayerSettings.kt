/*
 * Stores the settings for one square, non-resizable sprite layer built from a TextLayout config, a
 * text of at most 12 characters, a seed, a color, padding and an inverted flag, on top of the
 * position, rotation and color state it inherits from SpriteLayerSettings. Most values are held
 * through ImglySettings.LockableProperty delegates. Setters that change layout dispatch events
 * under the "ObviLixLayerSettings." prefix, which is also what prefixEvent adds. createLayer hands
 * this object to an ObviLixLayer, which needs the state handler attached and usually reads
 * requireStickerConfig, so a config must be set first.
 */
package ly.img.android.lannovo.backend.model.state.layer

import android.graphics.Color
import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import feature.Feature
import ly.img.android.lannovo.backend.layer.ObviLixLayer
import ly.img.android.lannovo.backend.layer.base.Layer
import ly.img.android.lannovo.backend.model.constant.RevertStrategy
import ly.img.android.lannovo.backend.model.state.manager.ImglySettings
import obvilix.TextLayout
import ly.img.android.lannovo.utils.MathUtils

open class ObviLixLayerSettings @Keep constructor(parcel: Parcel? = null): SpriteLayerSettings(parcel) {
    /**
     * Delegates to the primary constructor with no parcel, then stores the config directly, so no
     * CONFIG event is dispatched here, unlike setStickerConfig.
     */
    @Keep
    constructor(stickerConfig: TextLayout): this() {
        stickerConfigValue = stickerConfig
    }

    /**
     * Raw size, written by configure and setSizeWithPosition; getClampedSize bounds it and getSize
     * scales it by padding.
     */
    private var sizeValue: Double by ImglySettings.LockableProperty(
        0.75, Double::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf<String>(), null, null, null, null, null
    )

    var padding: Double by ImglySettings.LockableProperty(
        0.1, Double::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf("ObviLixLayerSettings.PADDING"), null, null, null, null, null
    )

    private var isObviLixInverted: Boolean by ImglySettings.LockableProperty(
        false, Boolean::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf<String>(), null, null, null, null, null
    )
    /**
     * Only the setter dispatches INVERT; the stored flag behind it never sends that event itself.
     */
    var isInverted: Boolean
        get() = isObviLixInverted
        set(value) {
            isObviLixInverted = value
            dispatchEvent("ObviLixLayerSettings.INVERT")
        }

    private var stickerConfigValue: TextLayout? by ImglySettings.LockableProperty<TextLayout?>(
        null, TextLayout::class.java, RevertStrategy.CLONE_REVERT, true, arrayOf<String>(), null, null, null, null, null
    )
    /**
     * Throws a NullPointerException through !! when neither the TextLayout constructor nor
     * setStickerConfig has set a config.
     */
    val requireStickerConfig: TextLayout get() = stickerConfigValue!!

    var text: String by ImglySettings.LockableProperty(
        "", String::class.java, RevertStrategy.PRIMITIVE, true, arrayOf<String>(), null, null, null, null, null
    )

    /**
     * The default is taken from System.nanoTime() when each instance is created, so two new layers
     * normally start with different seeds; outside code changes it only through setSeed.
     */
    var seed: Long by ImglySettings.LockableProperty(
        System.nanoTime(), Long::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf<String>(), null, null, null, null, null
    )
        private set

    var color: Int by ImglySettings.LockableProperty(
        Color.WHITE, Int::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf("ObviLixLayerSettings.COLOR"), null, null, null, null, null
    )

    /**
     * Starts below zero, so isAutoSized is true until setAutoSize stores a value of zero or more.
     */
    private var autoSizeValue = -1.0

    /**
     * Sets position, size and rotation in one step and marks the position as initialized, so
     * isPositionInitialized becomes true. Only the prefixed event names are dispatched here, while
     * setRotation in the base class also sends the plain ones.
     */
    open fun configure(normalizedX: Double, normalizedY: Double, rotation: Float, size: Double): ObviLixLayerSettings {
        hasInitialPosition = true
        normalizedXValue = normalizedX
        normalizedYValue = normalizedY
        this.sizeValue = size
        this.rotationValue = rotation

        dispatchEvent("ObviLixLayerSettings.SpriteLayer.POSITION")
        dispatchEvent("ObviLixLayerSettings.SpriteLayer.PLACEMENT_INVALID")
        return this
    }

    fun setSeed(seed: Long?) {
        this.seed = seed!!
        dispatchEvent("ObviLixLayerSettings.SEED")
    }

    fun setStickerConfig(value: TextLayout) {
        stickerConfigValue = value
        dispatchEvent("ObviLixLayerSettings.CONFIG")
    }

    fun setSizeWithPosition(value: Double) {
        sizeValue = value
        dispatchEvent("ObviLixLayerSettings.SpriteLayer.POSITION")
        dispatchEvent("ObviLixLayerSettings.SpriteLayer.PLACEMENT_INVALID")
    }

    override fun createLayer(): Layer = ObviLixLayer(stateHandler!!, this)

    /**
     * Bounds the raw size by the shared companion limits; for example, 3.0 becomes 2.5 and 0.01
     * becomes 0.05.
     */
    fun getClampedSize(): Double = MathUtils.clamp(sizeValue, minSizeValue, maxSizeValue)

    override fun prefixEvent(event: String): String = "ObviLixLayerSettings.$event"

    /**
     * With the defaults, padding 0.1 times size 0.75 gives 0.075.
     */
    fun getSize(): Double {
        return padding * sizeValue
    }

    // Stores the value as padding relative to the current size.
    fun setSize(value: Double) {
        // For example, setSize(0.15) at size 0.75 stores padding 0.2, so getSize returns 0.15
        // again.
        padding = value / sizeValue
    }

    fun setAutoSize(value: Double) {
        autoSizeValue = value
    }

    val isAutoSized: Boolean
        get() = autoSizeValue < 0

    public override fun clone(): Any {
        return super.clone()
    }

    override val maxTextLength: Int?
        get() = 12

    override val optionsKey: String
        get() = "imgly_tool_text_design_options"
    /** The editor opens the options tool of a selected layer under this name. */
    override fun getLayerToolId(): String = optionsKey
    override val aspectRatio: Float
        get() = 1f
    override val supportsTextEditing: Boolean
        get() = true
    /**
     * Declared final, so subclasses cannot widen access beyond the TEXT_DESIGN feature check.
     */
    final override val isToolAllowed: Boolean
        get() = hasFeature(Feature.TEXT_DESIGN)
    override val allowsResize: Boolean
        get() = false

    //<editor-fold desc="Companion" defaultstate="collapsed">
    companion object {
        /**
         * Mutable and shared by every instance; changing either limit alters getClampedSize for
         * all layers.
         */
        @JvmField
        var minSizeValue = 0.05
        @JvmField
        var maxSizeValue = 2.5

        @Suppress("UNUSED")
        @JvmField
        val CREATOR: Parcelable.Creator<ObviLixLayerSettings> = object : Parcelable.Creator<ObviLixLayerSettings> {
            // Rebuilds the settings through the parcel constructor, which SpriteLayerSettings and
            // AbsLayerSettings receive in turn.
            override fun createFromParcel(source: Parcel): ObviLixLayerSettings {
                return ObviLixLayerSettings(source)
            }

            override fun newArray(size: Int): Array<ObviLixLayerSettings?> {
                return arrayOfNulls(size)
            }
        }
    }
    //</editor-fold>
}
