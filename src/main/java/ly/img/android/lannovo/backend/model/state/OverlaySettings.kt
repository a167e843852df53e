/*
 * Holds the overlay image drawn over the whole image, with its blend mode and opacity, as lockable
 * values. Their PRIMITIVE strategy makes save points keep each value as it is. createLayer hands
 * the model to an OverlayLayer, which draws it. The layer is fixed, and it is editable only while
 * the product offers Feature.OVERLAY.
 */
package ly.img.android.lannovo.backend.model.state

import android.graphics.RectF
import android.os.Parcel
import android.os.Parcelable
import assets.OverlaySource
import blending.BlendMode
import feature.Feature
import ly.img.android.lannovo.backend.layer.OverlayLayer
import ly.img.android.lannovo.backend.layer.base.LayerI
import ly.img.android.lannovo.backend.model.constant.RevertStrategy

/** The overlay image drawn over the whole image, its blend mode and opacity; [OverlayLayer] draws it. */
open class OverlaySettings @JvmOverloads constructor(parcel: Parcel? = null) : AbsLayerSettings(parcel) {

    /**
     * Starts at OverlaySource.NONE. With PRIMITIVE, RevertHelper dumps and restores the value
     * itself, without a copy.
     */
    var overlaySource: OverlaySource by LockableProperty(
        OverlaySource.NONE, OverlaySource::class.java, RevertStrategy.PRIMITIVE, true, arrayOf("OverlaySettings.OVERLAY"), null, null, null, null, null
    )

    var blendMode: BlendMode by LockableProperty(
        BlendMode.NORMAL, BlendMode::class.java, RevertStrategy.PRIMITIVE, true, arrayOf("OverlaySettings.BLEND_MODE"), null, null, null, null, null
    )

    /**
     * Starts at 1, fully opaque. The boxed Float class is passed as the value type.
     */
    var opacity: Float by LockableProperty(
        1f, Float::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf("OverlaySettings.OPACITY"), null, null, null, null, null
    )

    /** The part of the overlay image drawn, relative to its size: all of it. */
    val overlayRect = RectF(0f, 0f, 1f, 1f)

    /**
     * stateHandler!! throws if the model is not yet bound, so only call this after
     * StateHandler.getStateModel has bound it.
     */
    override fun createLayer(): LayerI = OverlayLayer(stateHandler!!, this)

    override fun isFixedLayer() = true

    override fun isEditable(): Boolean = hasFeature(Feature.OVERLAY)

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<OverlaySettings> = object : Parcelable.Creator<OverlaySettings> {
            override fun createFromParcel(source: Parcel) = OverlaySettings(source)
            override fun newArray(size: Int) = arrayOfNulls<OverlaySettings>(size)
        }
    }
}
