package ly.img.android.lannovo.backend.model.state

import android.os.Parcel
import android.os.Parcelable
import ly.img.android.lannovo.backend.model.state.manager.ImglySettings

/**
 * The layers placed on the image.
 */
open class LayerListSettings @JvmOverloads constructor(parcel: Parcel? = null) : ImglySettings(parcel) {

    /** The layers on the image, in drawing order. */
    private val layers = ArrayList<AbsLayerSettings>()

    /** The layer being edited, null while none is. */
    var selectedLayer: AbsLayerSettings? = null
        private set

    fun getSelected(): AbsLayerSettings? = selectedLayer

    /** Selects [layer] (null: none) and tells the editor ("LayerListSettings.SELECTED_LAYER") when it changes. */
    fun setSelected(layer: AbsLayerSettings?) {
        if (selectedLayer === layer) return
        selectedLayer = layer
        dispatchEvent("LayerListSettings.SELECTED_LAYER")
    }

    /** Binds the layers of the list to this editor's state handler before the editor shows them. */
    fun prepareLayers() {
        val handler = stateHandler ?: return
        for (layer in layers) {
            if (layer.stateHandler == null) {
                layer.bind(handler)
                layer.onAttached(handler)
            }
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<LayerListSettings> = object : Parcelable.Creator<LayerListSettings> {
            override fun createFromParcel(source: Parcel) = LayerListSettings(source)
            override fun newArray(size: Int) = arrayOfNulls<LayerListSettings>(size)
        }
    }
}
