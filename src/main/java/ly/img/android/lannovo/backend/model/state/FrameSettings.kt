/*
 * Keeps the frame's source, blend mode and opacity as lockable properties, which undo keeps by
 * value, each tagged with its own event name. It ties them to a fixed layer that is made on first
 * use. createLayer passes this settings object to FrameLayer, so the layer works from these
 * values. It relies on the bound state handler that AbsLayerSettings.layer checks for before
 * calling it.
 */
package ly.img.android.lannovo.backend.model.state

import android.os.Parcel
import android.os.Parcelable
import assets.FrameSource
import blending.BlendMode
import feature.Feature
import ly.img.android.lannovo.backend.layer.FrameLayer
import ly.img.android.lannovo.backend.layer.base.LayerI
import ly.img.android.lannovo.backend.model.constant.RevertStrategy

/** The frame drawn around the crop, its blend mode and opacity; [FrameLayer] draws it. */
open class FrameSettings @JvmOverloads constructor(parcel: Parcel? = null) : AbsLayerSettings(parcel) {

    var frameSource: FrameSource by LockableProperty(
        FrameSource.NONE, FrameSource::class.java, RevertStrategy.PRIMITIVE, true, arrayOf("FrameSettings.FRAME_CONFIG"), null, null, null, null, null
    )

    var frameBlendMode: BlendMode by LockableProperty(
        BlendMode.NORMAL, BlendMode::class.java, RevertStrategy.PRIMITIVE, true, arrayOf("FrameSettings.BLEND_MODE"), null, null, null, null, null
    )

    /**
     * Starts at 1f. Float::class.javaObjectType passes java.lang.Float, not the primitive float
     * class.
     */
    var frameOpacity: Float by LockableProperty(
        1f, Float::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf("FrameSettings.OPACITY"), null, null, null, null, null
    )

    override fun createLayer(): LayerI = FrameLayer(stateHandler!!, this)

    /**
     * Returning true makes LayerListSettings.bringToFront leave this layer where it is in the
     * order.
     */
    override fun isFixedLayer() = true

    /** The frame tool edits this layer (its gestures move the crop while that tool is open). */
    override fun getLayerToolId() = "imgly_tool_frame"

    override fun isEditable(): Boolean = hasFeature(Feature.FRAME)

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<FrameSettings> = object : Parcelable.Creator<FrameSettings> {
            override fun createFromParcel(source: Parcel) = FrameSettings(source)
            override fun newArray(size: Int) = arrayOfNulls<FrameSettings>(size)
        }
    }
}
