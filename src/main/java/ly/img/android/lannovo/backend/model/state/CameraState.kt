/*
 * Holds the camera screen's state: HDR, flash mode and lens facing are read from and written to
 * preference wrappers, and each setter stores its value before dispatching its own event name. The
 * fire* methods only dispatch named events. takePicture chooses an output Uri from CameraSettings
 * and reports the result through one of two callbacks. The state reports itself as not persistent
 * and is rebuilt from a Parcel through CREATOR.
 */
package ly.img.android.lannovo.backend.model.state

import android.app.Activity
import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import camera.CameraFacing
import camera.FlashMode
import output.ImageFormat
import output.OutputType
import java.io.File
import java.io.IOException
import ly.img.android.lannovo.backend.model.state.manager.ImglySettings
import ly.img.android.lannovo.utils.BooleanPref
import ly.img.android.lannovo.utils.EnumPref
import ly.img.android.lannovo.utils.ImageSaver
import ly.img.android.lannovo.utils.PrefKeys

open class CameraState : ImglySettings {

  companion object {

    @JvmField
    val CREATOR: Parcelable.Creator<CameraState> = object : Parcelable.Creator<CameraState> {
      override fun createFromParcel(source: Parcel) = CameraState(source)
      override fun newArray(size: Int) = arrayOfNulls<CameraState>(size)
    }
  }

  /**
   * Each key pairs its enum name with a default, so HDR_ON becomes a PrefKey named "HDR_ON" whose
   * default is false.
   */
  private enum class CameraStateKey(value: Any) : PrefKeys.PrefKeyProvider {
    HDR_ON(false),
    FLASH_MODE(FlashMode.AUTO),
    CAMERA_FACING(CameraFacing.BACK);

    override val prefKey = PrefKeys.PrefKey(name, value)
  }

  private val hdrPref = BooleanPref(CameraStateKey.HDR_ON)

  open val isHdrEnabled: Boolean
    get() = hdrPref.get()

  /**
   * The value is written before the event is dispatched, so listeners of HDR_MODE that read
   * isHdrEnabled get the new value.
   */
  open fun setHdrEnabled(enabled: Boolean) {
    hdrPref.set(enabled)
    dispatchEvent("CameraState.HDR_MODE")
  }

  private val flashModePref = EnumPref<FlashMode>(CameraStateKey.FLASH_MODE)

  open val flashMode: FlashMode
    get() = flashModePref.get()

  open fun setFlashMode(flashMode: FlashMode) {
    flashModePref.set(flashMode)
    dispatchEvent("CameraState.FLASH_MODE")
  }

  private val cameraFacingPref = EnumPref<CameraFacing>(CameraStateKey.CAMERA_FACING)

  open val cameraFacing: CameraFacing
    get() = cameraFacingPref.get()

  open fun setCameraFacing(cameraFacing: CameraFacing) {
    cameraFacingPref.set(cameraFacing)
    dispatchEvent("CameraState.CAMERA_FACE_SWITCH")
  }

  @JvmOverloads
  constructor(parcel: Parcel? = null) : super(parcel)

  override fun isPersistent(): Boolean = false

  @Throws(CloneNotSupportedException::class)
  override fun clone(): Any = super.clone()


  open fun firePhotoRollOpen() = dispatchEvent("CameraState.PHOTO_ROLL_OPEN")
  open fun fireIsReady() = dispatchEvent("CameraState.IS_READY")

  open fun firePhotoRollCanceled() = dispatchEvent("CameraState.PHOTO_ROLL_CANCELED")
  open fun fireFilterPanelOpen() = dispatchEvent("CameraState.FILTER_PANEL_OPEN")
  open fun fireFilterPanelClose() = dispatchEvent("CameraState.FILTER_PANEL_CLOSE")

  open fun firePictureTake() = dispatchEvent("CameraState.PICTURE_TAKE")
  open fun firePictureTaken() = dispatchEvent("CameraState.PICTURE_TAKEN")


  var outputUri: Uri? = null
  override fun describeContents() = 0
  /**
   * Picks the output Uri from settings.outputType. TEMP makes a "camera_*.jpg" temp file.
   * USER_URI takes settings.outputUri as given.
   */
  open fun takePicture(activity: Activity, onError: () -> Unit, onSuccess: () -> Unit) {
    val settings = getStateModel(CameraSettings::class)
    // TEMP, USER_URI and GALLERY_URI each lead to exactly one callback; any other output type runs
    // neither callback and leaves outputUri as it was.
    when (settings.outputType) {
      OutputType.TEMP -> {
        try {
          // createTempFile puts the file in the default temporary directory, with a generated
          // middle part between "camera_" and ".jpg"; on an IOException outputUri keeps its
          // previous value before onError runs.
          outputUri = Uri.fromFile(File.createTempFile("camera_", ".jpg"))
          onSuccess()
        } catch (exception: IOException) {
          exception.printStackTrace()
          onError()
        }
      }
      OutputType.USER_URI -> {
        outputUri = settings.outputUri
        onSuccess()
      }
      OutputType.GALLERY_URI -> {
        // A null outputFolder becomes "". A null outputName falls back to the current epoch
        // millis as the file name.
        ImageSaver.createGalleryUri(activity,
            ImageFormat.IMAGE_JPEG,
            settings.outputFolder ?: "",
            SaveSettings.getFileNameFormatter()(settings.outputName
                ?: System.currentTimeMillis().toString())) {
          // The Uri arrives through ImageSaver's lambda, so outputUri is set and a callback runs
          // only when that lambda is invoked.
          outputUri = it
          if (outputUri == null) onError() else onSuccess()
        }
      }
      else -> Unit
    }
  }
}
