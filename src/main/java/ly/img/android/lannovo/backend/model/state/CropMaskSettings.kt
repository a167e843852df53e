/*
 * Stores one crop corner radius as an Int delegated to LockableProperty, with default 0,
 * RevertStrategy.PRIMITIVE and the single event name CropMaskSettings.RADIUS.
 */
package ly.img.android.lannovo.backend.model.state

import android.os.Parcel
import android.os.Parcelable
import ly.img.android.lannovo.backend.model.constant.RevertStrategy
import ly.img.android.lannovo.backend.model.state.manager.ImglySettings

open class CropMaskSettings : ImglySettings {
  companion object {

    @JvmField
    val CREATOR: Parcelable.Creator<CropMaskSettings> = object : Parcelable.Creator<CropMaskSettings> {
      override fun createFromParcel(source: Parcel) = CropMaskSettings(source)
      override fun newArray(size: Int) = arrayOfNulls<CropMaskSettings>(size)
    }
  }

  /**
   * The property is private and exposed only through maskRadius, which reads and writes it without
   * a range check, so a value of 150 is stored as given.
   */
  private var radius: Int by LockableProperty(
      0,
      Int::class.javaObjectType,
      RevertStrategy.PRIMITIVE,
      true,
      arrayOf("CropMaskSettings.RADIUS"),
      null, null, null, null, null)

  /** The radius of the crop's corners in percent of half its shorter side: 0 none, 100 a round crop. */
  var maskRadius: Int
    get() = radius
    set(value) {
      radius = value
    }


  @JvmOverloads
  constructor(parcel: Parcel? = null) : super(parcel)

  @Throws(CloneNotSupportedException::class)
  override fun clone(): Any = super.clone()

}
