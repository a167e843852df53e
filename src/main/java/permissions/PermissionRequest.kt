package permissions

import android.content.Context
import android.content.pm.PackageManager
import ly.img.android.lannovo.ui.activity.EditorBuilderBase

/**
 * Runtime permission requests: checks, asks through an activity and hands the answer to a [Callback]
 * once the activity forwards its onRequestPermissionsResult.
 */
object PermissionRequest {
    @JvmField
    val MEDIA_PERMISSIONS = arrayOf("android.permission.READ_MEDIA_IMAGES", "android.permission.READ_MEDIA_VIDEO")

    interface Callback {
        fun permissionGranted()
        fun permissionDenied()
    }

    private val pending = HashMap<Int, Callback>()
    private var nextCode = 0x4D00

    @JvmStatic
    fun hasAllPermissions(context: Context, permissions: Array<String>) =
        permissions.all { context.checkSelfPermission(it) == PackageManager.PERMISSION_GRANTED }

    /** Only permissions the app declares in its manifest can be granted, so only those are checked. */
    @JvmStatic
    fun shouldCheckPermission(context: Context, permission: String): Boolean {
        val info = context.packageManager.getPackageInfo(context.packageName, PackageManager.GET_PERMISSIONS)
        return info.requestedPermissions?.contains(permission) == true
    }

    @JvmStatic
    fun requestPermissions(delegator: EditorBuilderBase.ActivityDelegator, permissions: Array<String>, callback: Callback) {
        val code = nextCode++
        pending[code] = callback
        delegator.requestPermissions(permissions, code)
    }

    @JvmStatic
    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        val callback = pending.remove(requestCode) ?: return
        if (grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }) {
            callback.permissionGranted()
        } else {
            callback.permissionDenied()
        }
    }
}
