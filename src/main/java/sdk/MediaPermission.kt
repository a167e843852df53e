package sdk

import appcontext.ContextHolder
import permissions.PermissionRequest

/** The API 33 media read permissions, asked for only when the app declares them and lacks them. */
object MediaPermission {
    @JvmStatic
    fun isRequired(): Boolean {
        val context = ContextHolder.getContext()
        val declared = PermissionRequest.MEDIA_PERMISSIONS.filter { PermissionRequest.shouldCheckPermission(context, it) }
        return declared.isNotEmpty() && !PermissionRequest.hasAllPermissions(context, declared.toTypedArray())
    }
}
