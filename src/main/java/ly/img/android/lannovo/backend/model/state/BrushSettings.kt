package ly.img.android.lannovo.backend.model.state

import android.graphics.Color
import android.os.Parcel
import android.os.Parcelable
import brush.BrushInfo
import brush.Painting
import feature.Feature
import ly.img.android.lannovo.backend.layer.BrushLayer
import ly.img.android.lannovo.backend.layer.base.BaseLayer
import ly.img.android.lannovo.backend.model.constant.RevertStrategy
import ly.img.android.lannovo.backend.model.state.manager.ImglySettings
import ly.img.android.lannovo.backend.model.state.manager.StateHandler

/**
 * Settings of a brush layer. The tool counts as editable only when Feature.BRUSH is available.
 */
open class BrushSettings : AbsLayerSettings {

    var brushSize: Float by ImglySettings.LockableProperty(
            0.05F,
            Float::class.javaObjectType,
            RevertStrategy.NONE,
            false,
            arrayOf("BrushSettings.SIZE"),
            null,
            null,
            null,
            null,
            null
    )
    var brushHardness: Float by ImglySettings.LockableProperty(
            0.5F,
            Float::class.javaObjectType,
            RevertStrategy.NONE,
            false,
            arrayOf("BrushSettings.HARDNESS"),
            null,
            null,
            null,
            null,
            null
    )
    /**
     * Null means no color was chosen. Readers should go through brushColorOrDefault.
     */
    private var brushColorValue: Int? by ImglySettings.LockableProperty<Int?>(
            null,
            Int::class.javaObjectType,
            RevertStrategy.NONE,
            false,
            arrayOf("BrushSettings.COLOR"),
            null,
            null,
            null,
            null,
            null
    )

    var painting: Painting by ImglySettings.LockableProperty(
            Painting(),
            Painting::class.java,
            RevertStrategy.REVERTIBLE_INTERFACE,
            true,
            arrayOf<String>(),
            null,
            null,
            null,
            null,
            null
    )
        private set

    companion object {
        /**
         * All instances share this value and read it on every access of brushColorOrDefault.
         * Changing it also changes the color reported by settings that never had their own color.
         */
        @JvmField
        var defaultColor = Color.WHITE

        @JvmField
        val CREATOR: Parcelable.Creator<BrushSettings> = object : Parcelable.Creator<BrushSettings> {
            override fun createFromParcel(source: Parcel) = BrushSettings(source)

            override fun newArray(size: Int): Array<BrushSettings?> = arrayOfNulls(size)
        }
    }

    /**
     * Only the no-arg constructor assigns a fresh Painting through the setter. The parcel
     * constructor leaves painting to super(parcel).
     */
    constructor() : super() {
        painting = Painting()
    }

    protected constructor(parcel: Parcel) : super(parcel)

    val brushColorOrDefault: Int
        get() = if (brushColorValue == null) defaultColor else brushColorValue!!

    open fun hasBrushColor(): Boolean {
        return brushColorValue != null
    }

    final override fun isEditable(): Boolean {
        return hasFeature(Feature.BRUSH)
    }

    /** Touches paint only while the brush is editable. */
    val isAvailable: Boolean
        get() = isEditable()

    fun setBrushColor(intColor: Int) {
        brushColorValue = intColor
    }

    override val hasState: Boolean
        get() = painting.paintChunks.let {
            // The chunk list is read under its lock. unlock sits in finally, so the lock is
            // released even if size() throws. hasState is true once at least one chunk exists.
            it.lock()
            try {
                it.size() > 0
            } finally {
                it.unlock()
            }
        }

    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any {
        return super.clone()
    }

    fun createBrushInfo(): BrushInfo {
        // The color resolves through brushColorOrDefault, so settings without a color of their own
        // still yield defaultColor.
        return BrushInfo(brushSize, brushHardness, brushColorOrDefault)
    }

    override fun getToolId(): String? {
        return "imgly_tool_brush"
    }

    override fun getLayerScaleFactor(): Float {
        return 1.0F
    }

    override fun allowNew(): Boolean {
        return true
    }

    override fun getDefaultLayerOrderPosition(): Int? {
        return 2
    }

    override fun createLayer(): BaseLayer? {
        // This needs an attached state handler. If it is called earlier, the !! throws a
        // NullPointerException.
        return BrushLayer(stateHandler!!, this)
    }

    override fun onAttached(stateHandler: StateHandler) {
        super.onAttached(stateHandler)
        initSettings()
    }
}
