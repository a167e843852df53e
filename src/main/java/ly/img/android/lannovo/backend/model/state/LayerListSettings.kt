package ly.img.android.lannovo.backend.model.state

import android.os.Parcel
import android.os.Parcelable
import ly.img.android.lannovo.backend.model.constant.RevertStrategy
import ly.img.android.lannovo.backend.model.state.manager.ImglySettings
import ly.img.android.lannovo.backend.model.state.manager.Settings

/**
 * The layers placed on the image.
 */
open class LayerListSettings @JvmOverloads constructor(parcel: Parcel? = null) : ImglySettings(parcel) {

    /** The layers on the image, in drawing order (the last is drawn on top); each keeps its own undo dump. */
    private val layers: ArrayList<AbsLayerSettings> by ImglySettings.LockableProperty(
        ArrayList<AbsLayerSettings>(), ArrayList::class.java, RevertStrategy.SETTINGS_LIST_REVERT, true, arrayOf<String>(),
        null, null, null, null, null
    )

    /** The layer being edited, null while none is. */
    var selectedLayer: AbsLayerSettings? = null
        private set

    /** The layers in drawing order (a copy). */
    fun getLayerSettingsList(): List<AbsLayerSettings> = synchronized(layers) { ArrayList(layers) }

    /** Selects [layer] (null: none) and tells the editor ("LayerListSettings.SELECTED_LAYER") when it changes. */
    fun setSelected(layer: AbsLayerSettings?) {
        if (selectedLayer === layer) return
        selectedLayer?.setInEditMode(false)
        selectedLayer = layer
        layer?.setInEditMode(true)
        dispatchEvent("LayerListSettings.SELECTED_LAYER")
    }

    /** Puts [layer] on top of the others, bound to this editor's state handler with its layer made ("LayerListSettings.ADD_LAYER"). */
    fun addLayer(layer: AbsLayerSettings) {
        attach(layer)
        synchronized(layers) { layers.add(layer) }
        dispatchEvent("LayerListSettings.ADD_LAYER")
        dispatchEvent("LayerListSettings.LAYER_LIST")
    }

    /** Takes [layer] off the image; a selected layer is deselected first ("LayerListSettings.REMOVE_LAYER"). */
    fun removeLayer(layer: AbsLayerSettings) {
        if (selectedLayer === layer) setSelected(null)
        val removed = synchronized(layers) { layers.remove(layer) }
        if (removed) {
            dispatchEvent("LayerListSettings.REMOVE_LAYER")
            dispatchEvent("LayerListSettings.LAYER_LIST")
        }
    }

    /** Moves [layer] on top of the others ("LayerListSettings.BRING_TO_FRONT"); a fixed layer stays. */
    fun bringToFront(layer: AbsLayerSettings) {
        if (layer.isFixedLayer()) return
        val moved = synchronized(layers) {
            if (layers.lastOrNull() === layer || !layers.remove(layer)) false else layers.add(layer)
        }
        if (moved) {
            dispatchEvent("LayerListSettings.BRING_TO_FRONT")
            dispatchEvent("LayerListSettings.LAYER_LIST")
        }
    }

    /** Binds the layers of the list to this editor's state handler before the editor shows them. */
    fun prepareLayers() {
        for (layer in getLayerSettingsList()) attach(layer)
    }

    private fun attach(layer: AbsLayerSettings) {
        val handler = stateHandler ?: return
        if (layer.stateHandler == null) {
            layer.bind(handler)
            layer.onAttached(handler)
            layer.updateLocks()
        }
        layer.layer
    }

    override fun revertState(saveState: Settings.SaveState): Boolean {
        val reverted = super.revertState(saveState)
        val selected = selectedLayer
        if (selected != null && synchronized(layers) { selected !in layers }) setSelected(null)
        if (reverted) dispatchEvent("LayerListSettings.LAYER_LIST")
        return reverted
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<LayerListSettings> = object : Parcelable.Creator<LayerListSettings> {
            override fun createFromParcel(source: Parcel) = LayerListSettings(source)
            override fun newArray(size: Int) = arrayOfNulls<LayerListSettings>(size)
        }
    }
}
