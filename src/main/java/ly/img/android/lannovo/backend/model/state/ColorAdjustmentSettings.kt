/*
 * Keeps twelve color adjustment values. Each is a Float delegated to LockableProperty with a
 * default, RevertStrategy.PRIMITIVE, and two event names: one for the value itself and the shared
 * ColorAdjustmentSettings.PREVIEW_DIRTY. reset writes the defaults back through the same
 * delegates, and isEditable ties editing to the ADJUSTMENTS feature. Instances are copied with
 * clone or rebuilt from a Parcel through CREATOR.
 */
package ly.img.android.lannovo.backend.model.state

import android.os.Parcel
import android.os.Parcelable
import feature.Feature
import ly.img.android.lannovo.backend.model.constant.RevertStrategy
import ly.img.android.lannovo.backend.model.state.manager.ImglySettings

open class ColorAdjustmentSettings : ImglySettings {
  companion object {

    /**
     * CREATOR calls the protected Parcel constructor, so restoring from a Parcel goes through it
     * rather than through a public constructor.
     */
    @JvmField
    val CREATOR: Parcelable.Creator<ColorAdjustmentSettings> = object : Parcelable.Creator<ColorAdjustmentSettings> {
      override fun createFromParcel(source: Parcel) = ColorAdjustmentSettings(source)
      override fun newArray(size: Int) = arrayOfNulls<ColorAdjustmentSettings>(size)
    }
  }

  /**
   * Gamma is the only value whose default is 1; the other eleven start at 0, and reset restores
   * these same numbers.
   */
  var gamma: Float by LockableProperty(
      1f,
      Float::class.javaObjectType,
      RevertStrategy.PRIMITIVE,
      true,
      arrayOf("ColorAdjustmentSettings.GAMMA", "ColorAdjustmentSettings.PREVIEW_DIRTY"),
      null, null, null, null, null)


  var blacks: Float by LockableProperty(
      0f,
      Float::class.javaObjectType,
      RevertStrategy.PRIMITIVE,
      true,
      arrayOf("ColorAdjustmentSettings.BLACKS", "ColorAdjustmentSettings.PREVIEW_DIRTY"),
      null, null, null, null, null)

  var whites: Float by LockableProperty(
      0f,
      Float::class.javaObjectType,
      RevertStrategy.PRIMITIVE,
      true,
      arrayOf("ColorAdjustmentSettings.WHITES", "ColorAdjustmentSettings.PREVIEW_DIRTY"),
      null, null, null, null, null)

  var shadow: Float by LockableProperty(
      0f,
      Float::class.javaObjectType,
      RevertStrategy.PRIMITIVE,
      true,
      arrayOf("ColorAdjustmentSettings.SHADOW", "ColorAdjustmentSettings.PREVIEW_DIRTY"),
      null, null, null, null, null)


  var clarity: Float by LockableProperty(
      0f,
      Float::class.javaObjectType,
      RevertStrategy.PRIMITIVE,
      true,
      arrayOf("ColorAdjustmentSettings.CLARITY", "ColorAdjustmentSettings.PREVIEW_DIRTY"),
      null, null, null, null, null)


  var exposure: Float by LockableProperty(
      0f,
      Float::class.javaObjectType,
      RevertStrategy.PRIMITIVE,
      true,
      arrayOf("ColorAdjustmentSettings.EXPOSURE", "ColorAdjustmentSettings.PREVIEW_DIRTY"),
      null, null, null, null, null)

  var contrast: Float by LockableProperty(
      0f,
      Float::class.javaObjectType,
      RevertStrategy.PRIMITIVE,
      true,
      arrayOf("ColorAdjustmentSettings.CONTRAST", "ColorAdjustmentSettings.PREVIEW_DIRTY"),
      null, null, null, null, null)

  var highlight: Float by LockableProperty(
      0f,
      Float::class.javaObjectType,
      RevertStrategy.PRIMITIVE,
      true,
      arrayOf("ColorAdjustmentSettings.HIGHLIGHT", "ColorAdjustmentSettings.PREVIEW_DIRTY"),
      null, null, null, null, null)

  var sharpness: Float by LockableProperty(
      0f,
      Float::class.javaObjectType,
      RevertStrategy.PRIMITIVE,
      true,
      arrayOf("ColorAdjustmentSettings.SHARPNESS", "ColorAdjustmentSettings.PREVIEW_DIRTY"),
      null, null, null, null, null)

  var saturation: Float by LockableProperty(
      0f,
      Float::class.javaObjectType,
      RevertStrategy.PRIMITIVE,
      true,
      arrayOf("ColorAdjustmentSettings.SATURATION", "ColorAdjustmentSettings.PREVIEW_DIRTY"),
      null, null, null, null, null)

  var brightness: Float by LockableProperty(
      0f,
      Float::class.javaObjectType,
      RevertStrategy.PRIMITIVE,
      true,
      arrayOf("ColorAdjustmentSettings.BRIGHTNESS", "ColorAdjustmentSettings.PREVIEW_DIRTY"),
      null, null, null, null, null)


  var temperature: Float by LockableProperty(
      0f,
      Float::class.javaObjectType,
      RevertStrategy.PRIMITIVE,
      true,
      arrayOf("ColorAdjustmentSettings.TEMPERATURE", "ColorAdjustmentSettings.PREVIEW_DIRTY"),
      null, null, null, null, null)

  /**
   * The public no-argument constructor gives an instance with every value at its default.
   */
  constructor() : super()

  /**
   * Declared final so subclasses cannot widen editing beyond what hasFeature(Feature.ADJUSTMENTS)
   * allows.
   */
  final override fun isEditable(): Boolean = hasFeature(Feature.ADJUSTMENTS)
  @Throws(CloneNotSupportedException::class)
  override fun clone(): Any = super.clone()
  protected constructor(parcel: Parcel) : super(parcel)


  /**
   * Each assignment goes through its property's setter, and so through LockableProperty, not
   * around it. A reset is therefore handled the same way as twelve separate assignments, one per
   * property, in the order written. Values already at their default are assigned again as well.
   */
  fun reset() {
    gamma = 1f
    blacks = 0f
    whites = 0f
    shadow = 0f

    clarity = 0f

    exposure = 0f
    contrast = 0f
    highlight = 0f

    sharpness = 0f
    saturation = 0f
    brightness = 0f
    temperature = 0f
  }
}
