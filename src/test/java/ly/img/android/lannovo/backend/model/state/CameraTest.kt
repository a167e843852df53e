/*
 * Exercises the camera models through StateHandler instances built on the application context.
 * CameraState's HDR, flash and facing are read back by a fresh handler. CameraSettings survives a
 * parcel round trip through its SettingsList. takePicture picks its output from the output type: a
 * generated camera_*.jpg file, the user's uri, or a new gallery entry named from outputName.
 */
package ly.img.android.lannovo.backend.model.state

import android.app.Activity
import android.net.Uri
import android.os.Parcel
import android.provider.MediaStore
import appcontext.ContextHolder
import camera.CameraFacing
import camera.FlashMode
import ly.img.android.lannovo.backend.model.state.manager.SettingsList
import ly.img.android.lannovo.backend.model.state.manager.StateHandler
import ly.img.android.lannovo.ui.activity.EditorTesting
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import output.OutputType
import product.Product
import java.io.File

@RunWith(RobolectricTestRunner::class)
class CameraTest {
    @Before
    fun context() = ContextHolder.setContext(RuntimeEnvironment.getApplication())

    /**
     * Each call gives a new handler; passing the same list lets later handlers see models set
     * through earlier ones.
     */
    private fun handler(list: SettingsList = SettingsList(Product.LANNOVO)) = StateHandler(RuntimeEnvironment.getApplication(), list)

    @Test
    fun cameraStateKeepsHdrFlashAndFacingAndFiresEvents() {
        val state = handler()[CameraState::class]
        // Defaults before any change: HDR off, flash AUTO, back camera.
        assertFalse(state.isHdrEnabled)
        assertEquals(FlashMode.AUTO, state.flashMode)
        assertEquals(CameraFacing.BACK, state.cameraFacing)
        val events = ArrayList<String>()
        // The callback receives event names in the order the setters fire them.
        state.addCallback { events += it }

        state.setHdrEnabled(true)
        state.setFlashMode(FlashMode.OFF)
        state.setCameraFacing(CameraFacing.FRONT)

        assertEquals(listOf("CameraState.HDR_MODE", "CameraState.FLASH_MODE", "CameraState.CAMERA_FACE_SWITCH"), events)
        // Kept in the preferences: the next session's state reads them back.
        val next = handler()[CameraState::class]
        assertTrue(next.isHdrEnabled)
        assertEquals(FlashMode.OFF, next.flashMode)
        assertEquals(CameraFacing.FRONT, next.cameraFacing)
    }

    @Test
    fun cameraSettingsRoundTripThroughAParcel() {
        val list = SettingsList(Product.LANNOVO)
        val uri = Uri.parse("content://media/external/images/media/7")
        handler(list)[CameraSettings::class].apply {
            doOpenEditorAfterCapture = false
            outputFolder = "Camera"
            outputName = "shot"
            // outputUri and outputType are set by name through EditorTesting.setValue instead of
            // through properties.
            EditorTesting.setValue(this, "outputUri", uri)
            EditorTesting.setValue(this, "outputType", OutputType.USER_URI)
        }
        // CameraState is requested on the same list before parcelling, so the check below shows it
        // is left out of the parcel rather than never asked for.
        handler(list)[CameraState::class]

        val parcel = Parcel.obtain()
        parcel.writeParcelable(list, 0)
        parcel.setDataPosition(0)
        // readParcelable needs a class loader that can find SettingsList.
        val restored = parcel.readParcelable<SettingsList>(SettingsList::class.java.classLoader)!!
        parcel.recycle()

        // The camera state lives in the preferences, not in the parcel.
        assertFalse(restored.getModels().any { it is CameraState })
        val settings = handler(restored)[CameraSettings::class]
        assertFalse(settings.doOpenEditorAfterCapture)
        assertEquals("Camera", settings.outputFolder)
        assertEquals("shot", settings.outputName)
        assertEquals(uri, settings.outputUri)
        assertEquals(OutputType.USER_URI, settings.outputType)
    }

    @Test
    fun takePictureGoesWhereTheOutputTypeSays() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val handler = handler()
        val state = handler[CameraState::class]
        val settings = handler[CameraSettings::class]
        var result = ""

        // With the output type left as it starts, the picture goes to a generated file named
        // camera_*.jpg.
        state.takePicture(activity, { result = "error" }, { result = "success" })
        assertEquals("success", result)
        assertTrue(File(state.outputUri!!.path!!).name.matches(Regex("camera_.*\\.jpg")))

        val uri = Uri.parse("content://media/external/images/media/7")
        EditorTesting.setValue(settings, "outputUri", uri)
        EditorTesting.setValue(settings, "outputType", OutputType.USER_URI)
        result = ""
        // Under USER_URI, outputUri is expected back unchanged.
        state.takePicture(activity, { result = "error" }, { result = "success" })
        assertEquals("success", result)
        assertEquals(uri, state.outputUri)

        EditorTesting.setValue(settings, "outputType", OutputType.GALLERY_URI)
        // The colon is not kept: "a:b" is expected to become the display name a_b.jpg.
        settings.outputName = "a:b"
        result = ""
        state.takePicture(activity, { result = "error" }, { result = "success" })
        assertEquals("success", result)
        // Robolectric's shadow resolver records every insert; the last is the gallery entry just
        // made.
        val insert = shadowOf(activity.contentResolver).insertStatements.last()
        assertEquals("a_b.jpg", insert.contentValues.getAsString(MediaStore.MediaColumns.DISPLAY_NAME))
        // The entry goes into the external images collection.
        assertEquals(insert.uri, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
    }
}
