package ly.img.android.lannovo.backend.model.state

import android.os.Parcel
import android.os.Parcelable
import export.ExportFormat
import ly.img.android.lannovo.backend.model.constant.RevertStrategy
import ly.img.android.lannovo.backend.model.state.manager.ImglySettings
import media.ImageSize

/**
 * Container class that holds important values for exporting a video.
 */
open class VideoEditorSaveSettings : SaveSettings{
  /**
   * Sets the output format of the export from the given [exportFormat].
   */
  fun setExportFormat(exportFormat: ExportFormat){
    // Only the output format of the given format is applied.
    setOutputFormat(exportFormat.outputFormat)
  }

  /**
   * A null parcel gives the default values; CREATOR passes its source parcel here.
   */
  constructor(parcel: Parcel? = null) : super(parcel)

  /**
   * Video bit rate used to export
   */
  var bitRate: Int by ImglySettings.LockableProperty(
    -1, Int::class.javaObjectType, RevertStrategy.NONE, true, arrayOf<String>(), null, null, null, null, null
  )

  /**
   * Bits per pixel used to export, `null` if not set.
   */
  var bitsPerPixel: Float? by ImglySettings.LockableProperty(
    null, Float::class.javaObjectType, RevertStrategy.NONE, true, arrayOf<String>(), null, null, null, null, null
  )

  /**
   * Target video resolution used to export
   */
  var exportSize: ImageSize by ImglySettings.LockableProperty(
    DEFAULT_EXPORT_SIZE, ImageSize::class.java, RevertStrategy.NONE, true, arrayOf<String>(), null, null, null, null, null
  )

  /**
   * The custom frame rate for the video, `-1` by default.
   */
  val exportFrameRate: Int by ImglySettings.LockableProperty(
    -1, Int::class.javaObjectType, RevertStrategy.NONE, true, arrayOf<String>(), null, null, null, null, null
  )

  /**
   * The I_FRAME_INTERVAL for the video in seconds.
   */
  var iFrameIntervalInSeconds: Int by ImglySettings.LockableProperty(
    2, Int::class.javaObjectType, RevertStrategy.NONE, true, arrayOf<String>(), null, null, null, null, null
  )
    /**
     * Readable from outside but writable only inside this class; the default interval is 2
     * seconds.
     */
    private set

  /**
   * Whether fast trimming may be used in the export.
   */
  var allowFastTrim: Boolean by ImglySettings.LockableProperty(
    false, Boolean::class.javaObjectType, RevertStrategy.NONE, true, arrayOf<String>(), null, null, null, null, null
  )

  /**
   * Whether orientation matrix metadata may be written to the export.
   */
  var allowOrientationMatrixMetadata: Boolean by ImglySettings.LockableProperty(
    false, Boolean::class.javaObjectType, RevertStrategy.NONE, true, arrayOf<String>(), null, null, null, null, null
  )

  /**
   * Made public so callers can copy the settings; the copy comes from the superclass clone.
   */
  @Throws(CloneNotSupportedException::class)
  public override fun clone(): Any {
    return super.clone()
  }

  companion object {

    /**
     * The default export size.
     */
    @JvmField
    val DEFAULT_EXPORT_SIZE: ImageSize = ImageSize.DEFAULT

    @JvmField
    val CREATOR = object : Parcelable.Creator<VideoEditorSaveSettings> {
      override fun createFromParcel(source: Parcel): VideoEditorSaveSettings = VideoEditorSaveSettings(source)
      override fun newArray(size: Int): Array<VideoEditorSaveSettings?> = arrayOfNulls(size)
    }
  }
}
