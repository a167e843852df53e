package ly.img.android.lannovo.backend.model.state

import android.os.Parcel
import android.os.Parcelable
import ly.img.android.lannovo.backend.layer.FocusLayer
import ly.img.android.lannovo.backend.layer.base.LayerI
import ly.img.android.lannovo.backend.model.constant.RevertStrategy

/**
 * The focus area: the renderer blurs the image outside it. The centre is relative to the image size; radius (the
 * sharp area) and height (where the blur is full) are relative to the image's shorter side; rotation is in degrees.
 */
open class FocusSettings : AbsLayerSettings {
    enum class FocusType {
        NO_FOCUS,
        RADIAL,
        MIRRORED,
        LINEAR,
        GAUSSIAN
    }

    var focusType: FocusType by LockableProperty(FocusType.NO_FOCUS, FocusType::class.java, RevertStrategy.PRIMITIVE, true,
        arrayOf("FocusSettings.TYPE"), null, null, null, null, null)

    var centerX: Float by LockableProperty(0.5f, Float::class.javaObjectType, RevertStrategy.PRIMITIVE, true,
        arrayOf("FocusSettings.BOUNDS"), null, null, null, null, null)
        private set

    var centerY: Float by LockableProperty(0.5f, Float::class.javaObjectType, RevertStrategy.PRIMITIVE, true,
        arrayOf("FocusSettings.BOUNDS"), null, null, null, null, null)
        private set

    var rotation: Float by LockableProperty(0f, Float::class.javaObjectType, RevertStrategy.PRIMITIVE, true,
        arrayOf("FocusSettings.BOUNDS"), null, null, null, null, null)
        private set

    var radius: Float by LockableProperty(0.2f, Float::class.javaObjectType, RevertStrategy.PRIMITIVE, true,
        arrayOf("FocusSettings.BOUNDS"), null, null, null, null, null)
        private set

    var height: Float by LockableProperty(0.3f, Float::class.javaObjectType, RevertStrategy.PRIMITIVE, true,
        arrayOf("FocusSettings.BOUNDS"), null, null, null, null, null)
        private set

    constructor() : super()

    protected constructor(parcel: Parcel) : super(parcel)

    override fun createLayer(): LayerI = FocusLayer(stateHandler!!)

    /** Sets the area in the order of FocusBounds.updateFromSettings. */
    fun setBounds(centerX: Float, centerY: Float, rotation: Float, radius: Float, height: Float) {
        this.centerX = centerX
        this.centerY = centerY
        this.rotation = rotation
        this.radius = radius
        this.height = height
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<FocusSettings> = object : Parcelable.Creator<FocusSettings> {
            override fun createFromParcel(source: Parcel) = FocusSettings(source)
            override fun newArray(size: Int) = arrayOfNulls<FocusSettings>(size)
        }
    }
}
