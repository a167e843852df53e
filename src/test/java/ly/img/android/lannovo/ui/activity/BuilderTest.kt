/*
 * Checks that PhotoEditorBuilder starts PhotoEditorActivity for a result, with the settings list
 * in the intent. It also checks that the builder survives a parcel round trip, and that the
 * permission path delays the start until the grant.
 */
package ly.img.android.lannovo.ui.activity

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Parcel
import app.lannovo.LannovoStateManager
import ly.img.android.lannovo.backend.model.state.manager.SettingsList
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import permissions.PermissionRequest
import product.Product

@RunWith(RobolectricTestRunner::class)
class BuilderTest {
    /** Starts with permissions, as an editor needing them (camera, gallery) would. */
    private class PermissionBuilder(activity: Activity) : PhotoEditorBuilder(activity) {
        /**
         * Exposes the protected `startWithPermissions`, with the caller wrapped in an
         * ActivityDelegator.
         */
        fun start(activity: Activity, requestCode: Int, permissions: Array<String>) =
            startWithPermissions(ActivityDelegator(activity), requestCode, permissions)
    }

    /**
     * The settings list is nested under "BUNDLE" inside the "SETTINGS_LIST" bundle extra; `!!`
     * fails if either is missing.
     */
    private fun settingsOf(intent: Intent): SettingsList =
        intent.getBundleExtra("SETTINGS_LIST")!!.getParcelable<SettingsList>("BUNDLE")!!

    @Test
    fun builderStartsTheEditorWithTheSettingsList() {
        val caller = Robolectric.buildActivity(Activity::class.java).setup().get()
        val builder = PhotoEditorBuilder(caller).setPhotoEditorSettings(LannovoStateManager(false))
        builder.startPhotoEditor(caller, 7)
        // Robolectric removes the recorded start when it is read, so later reads see only newer
        // starts.
        val started = shadowOf(caller).nextStartedActivityForResult
        assertEquals(7, started.requestCode)
        assertEquals(PhotoEditorActivity::class.java.name, started.intent.component!!.className)
        assertEquals(Product.LANNOVO, settingsOf(started.intent).product)

        // Writes the builder, recreates it through `EditorBuilderBase.CREATOR`, and writes it
        // again. Each parcel is rewound before it is read. Reading the second one as an Intent
        // expects the builder's parcel form to begin with its intent.
        val parcel = Parcel.obtain()
        builder.writeToParcel(parcel, 0)
        parcel.setDataPosition(0)
        val again = Parcel.obtain()
        EditorBuilderBase.CREATOR.createFromParcel(parcel).writeToParcel(again, 0)
        again.setDataPosition(0)
        val restored = again.readParcelable<Intent>(Intent::class.java.classLoader)!!
        assertEquals(started.intent.component, restored.component)
        assertEquals(Product.LANNOVO, settingsOf(restored).product)

        val asking = PermissionBuilder(caller).apply { setPhotoEditorSettings(LannovoStateManager(false)) }
        // The first start recorded is the permission request, not the editor.
        asking.start(caller, 8, arrayOf(Manifest.permission.INTERNET))
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(caller).nextStartedActivityForResult.intent.action)
        val request = shadowOf(caller).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.INTERNET), request.requestedPermissions.toList())
        // Granting the permission triggers the deferred start with request code 8.
        PermissionRequest.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        assertEquals(8, shadowOf(caller).nextStartedActivityForResult.requestCode)
    }
}
