package ly.img.android.lannovo.backend.model.state

import android.os.Parcel
import android.os.Parcelable
import ly.img.android.lannovo.backend.decoder.ImageSource
import ly.img.android.lannovo.backend.model.constant.RevertStrategy
import ly.img.android.lannovo.backend.model.state.manager.ImglySettings
import ly.img.android.lannovo.utils.MathUtils

/**
 * Settings of a watermark image.
 */
open class WatermarkSettings : ImglySettings {

  /**
   * A null parcel gives the defaults: no image, size 0.2, inset 0.05, TOP_RIGHT.
   */
  constructor(parcel: Parcel? = null) : super(parcel)

  /**
   * The alignment of the watermark.
   */
  enum class Alignment {
    /**
     * Aligns the watermark to the center.
     */
    CENTER,

    /**
     * Aligns the watermark to the top-left corner.
     */
    TOP_LEFT,

    /**
     * Aligns the watermark to the top-right corner.
     */
    TOP_RIGHT,

    /**
     * Aligns the watermark to the bottom-left corner.
     */
    BOTTOM_LEFT,

    /**
     * Aligns the watermark to the bottom-right corner.
     */
    BOTTOM_RIGHT
  }

  /**
   * The current watermark image
   */
  var image by ImglySettings.LockableProperty<ImageSource?>(
    null, ImageSource::class.java, RevertStrategy.PRIMITIVE, true, arrayOf("WatermarkSettings.IMAGE"), null, null, null, null, null
  )

  /**
   * Renamed accessors keep the JVM names of this property from clashing with the public
   * getSizeValue and setSizeValue.
   */
  @get:JvmName("readSizeValue")
  @set:JvmName("writeSizeValue")
  private var sizeValue by ImglySettings.LockableProperty(
    0.2f, Float::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf("WatermarkSettings.SIZE"), null, null, null, null, null
  )

  /**
   * Renamed for the same reason as sizeValue, next to getInsetValue and setInsetValue.
   */
  @get:JvmName("readInsetValue")
  @set:JvmName("writeInsetValue")
  private var insetValue by ImglySettings.LockableProperty(
    0.05f, Float::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf("WatermarkSettings.INSET"), null, null, null, null, null
  )

  /**
   * The alignment of the watermark image.
   */
  var alignment by ImglySettings.LockableProperty(
    Alignment.TOP_RIGHT, Alignment::class.java, RevertStrategy.PRIMITIVE, true, arrayOf("WatermarkSettings.ALIGNMENT"), null, null, null, null, null
  )

  /**
   * Bounds used by the clamping setters.
   */
  private object Constants {
    const val SIZE_MIN = 0F
    const val SIZE_MAX = 1F
    const val INSET_MIN = 0F
    const val INSET_MAX = 0.5F
  }

  /**
   * Sets the size value, clamped between [Constants.SIZE_MIN] and [Constants.SIZE_MAX].
   */
  fun setSizeValue(value: Float) {
    // For example, 1.5 is stored as 1.0 and -0.1 is stored as 0.0.
    sizeValue = MathUtils.clamp(value, Constants.SIZE_MIN, Constants.SIZE_MAX)
  }

  /**
   * The size value, between [Constants.SIZE_MIN] and [Constants.SIZE_MAX].
   */
  fun getSizeValue(): Float = sizeValue

  /**
   * Sets the inset value, clamped between [Constants.INSET_MIN] and [Constants.INSET_MAX].
   */
  fun setInsetValue(value: Float) {
    // For example, 0.8 is stored as 0.5 and -0.2 is stored as 0.0.
    insetValue = MathUtils.clamp(value, Constants.INSET_MIN, Constants.INSET_MAX)
  }

  /**
   * The inset value, between [Constants.INSET_MIN] and [Constants.INSET_MAX].
   */
  fun getInsetValue(): Float = insetValue

  /**
   * Made public so callers can copy the settings; the copy comes from the superclass clone.
   */
  @Throws(CloneNotSupportedException::class)
  public override fun clone(): Any {
    return super.clone()
  }

  companion object {
    @JvmField
    val CREATOR = object : Parcelable.Creator<WatermarkSettings> {
      override fun createFromParcel(source: Parcel): WatermarkSettings = WatermarkSettings(source)
      override fun newArray(size: Int): Array<WatermarkSettings?> = arrayOfNulls(size)
    }
  }
}
