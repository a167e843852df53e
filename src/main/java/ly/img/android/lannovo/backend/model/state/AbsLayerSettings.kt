package ly.img.android.lannovo.backend.model.state

import android.os.Parcel
import ly.img.android.lannovo.backend.layer.base.LayerI
import ly.img.android.lannovo.backend.model.state.manager.ImglySettings

/**
 * Base of the settings of one layer on the image (sticker, text design, brush); [LayerListSettings] holds them.
 */
abstract class AbsLayerSettings @JvmOverloads constructor(parcel: Parcel? = null) : ImglySettings(parcel) {

    private var layerValue: LayerI? = null

    private var inEditMode = false

    /** The layer showing these settings, made by [createLayer] on first use once a state handler is bound. */
    val layer: LayerI?
        get() {
            if (layerValue == null && stateHandler != null) layerValue = createLayer()
            return layerValue
        }

    /** Makes the layer of these settings; null for settings without one. */
    protected open fun createLayer(): LayerI? = null

    /** True while the layer is selected for editing. */
    fun isInEditMode(): Boolean = inEditMode

    /** Selects the layer for editing (it takes the gestures) or leaves editing. */
    open fun setInEditMode(inEditMode: Boolean) {
        if (this.inEditMode == inEditMode) return
        this.inEditMode = inEditMode
        layer?.let { if (inEditMode) it.onActivated() else it.onDeactivated() }
    }

    /** Sets the defaults that depend on the editor; the layer settings call it when attached. */
    open fun initSettings() {}

    /** The tool that edits this kind of layer, null if none. */
    open fun getToolId(): String? = null

    /** The tool opened when the layer is selected, null if none. */
    open fun getLayerToolId(): String? = null

    open fun getLayerScaleFactor(): Float = 1f

    /** True if another layer of this kind may be added. */
    open fun allowNew(): Boolean = true

    /** A fixed place in the layer order, null for none. */
    open fun getDefaultLayerOrderPosition(): Int? = null

    /** True for a layer that can't be moved in the order. */
    open fun isFixedLayer(): Boolean = false

    open fun getLayerType(): Int? = null

    open val isTransformable: Boolean
        get() = false

    /** The aspect (width / height) of the layer's content. */
    open fun getAspect(): Float = 1f

    open val aspectRatio: Float
        get() = getAspect()

    /** The longest text the layer takes, null for no limit. */
    open val maxTextLength: Int?
        get() = null

    /** The tool of the layer's options, null if none. */
    open val optionsKey: String?
        get() = getLayerToolId()

    open val supportsTextEditing: Boolean
        get() = false

    open val isToolAllowed: Boolean
        get() = true

    open val allowsResize: Boolean
        get() = true

    /** True for the layers the sticker feature makes. */
    open fun isStickerType(): Boolean = false

    /** Held while the layer's content is swapped for content of another kind. */
    val lock = java.util.concurrent.locks.ReentrantLock()

    /** The layer keeps showing its old content while the new one is set up in the background. */
    fun startBackgroundTransition() {
        backgroundTransition = true
    }

    fun stopBackgroundTransition() {
        backgroundTransition = false
    }

    @Volatile
    private var backgroundTransition = false

    /** The content changed its kind (a GIF replaced a still image or back): the layer is made anew on next use. */
    fun updateStickerChanged() {
        layerValue = null
        dispatchEvent("LayerListSettings.LAYER_LIST")
    }
}
