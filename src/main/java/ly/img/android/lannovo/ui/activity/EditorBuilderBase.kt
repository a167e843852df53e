package ly.img.android.lannovo.ui.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import broadcast.Broadcast
import ly.img.android.lannovo.backend.model.state.manager.SettingsList
import permissions.PermissionRequest

/**
 * This is the EditorBuilderBase for all Builder that should start an Editor.
 *
 * Use `EditorActivity` or one predefined Editor Builder like `PhotoEditorBuilder` to initialize.
 *
 */
abstract class EditorBuilderBase : Parcelable {

    /**
     * The intent that we a wrapping
     */
    protected val intent: Intent

    /**
     * Wrap a builder with a already created intent.
     *
     * @param intent the caller is responsible for the correct base like EditorActivity or something else
     */
    protected constructor(intent: Intent) {
        this.intent = intent
    }

    /**
     * Create a editor builder With activityClass as base editor
     *
     * @param activity      the caller should start the editor with this activity as caller context
     * @param activityClass the editor that you want to start
     * @see EditorActivity
     */
    protected constructor(activity: Activity, activityClass: Class<out Activity>) {
        intent = Intent(activity, activityClass)
    }

    /**
     * Restore the wrapped intent from a parcel
     *
     * @param parcel the parcel that holds the intent
     */
    protected constructor(parcel: Parcel) {
        // readParcelable gives null if the parcel held none, and the !! then throws. It reads back
        // the single Intent that writeToParcel writes, so both sides must stay in step.
        intent = parcel.readParcelable<Intent>(Intent::class.java.classLoader)!!
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * A concrete subclass lets create and CREATOR build the abstract base. A builder restored from
     * a parcel is always this type, whatever subclass was written.
     */
    private class IntentWrapper : EditorBuilderBase {
        constructor(parcel: Parcel) : super(parcel)
        constructor(intent: Intent) : super(intent)
    }

    /**
     * Start the defined Activity via startActivityForResult
     *
     * @param activityDelegator A cotext or a activity
     * @param requestCode       the request code that you want to check in your `onActivityResult` method
     */
    protected fun startWithPermissions(
        activityDelegator: ActivityDelegator,
        requestCode: Int,
        requestedPermissions: Array<String>,
    ) {
        // Permissions that PermissionRequest.shouldCheckPermission rejects are dropped before the
        // check, so they never hold back the start.
        val neededPermission = filterPermissions(activityDelegator.context, requestedPermissions)

        if (PermissionRequest.hasAllPermissions(activityDelegator.context, neededPermission)) {
            activityDelegator.startActivityForResult(intent, requestCode)
            return
        }

        // The editor starts only from permissionGranted. On denial the delegator is notified and
        // nothing is started.
        PermissionRequest.requestPermissions(activityDelegator, neededPermission, object : PermissionRequest.Callback {
            override fun permissionDenied() {
                activityDelegator.notifyDenied()
            }

            override fun permissionGranted() {
                // The caller's callback is notified before the editor is started.
                activityDelegator.notifyGranted()
                activityDelegator.startActivityForResult(intent, requestCode)
            }
        })
    }

    /**
     * Gets the name of the broadcast action.
     *
     * @return the name of the broadcast action or `null` if not set
     */
    open fun getBroadcastName(): String? {
        return intent.getStringExtra("BROADCAST_NAME")
    }

    /**
     * Gets the permission that is required for the broadcast.
     *
     * @return the permission if set, or null if not needed
     */
    open fun getBroadcastPermission(): String? {
        return intent.getStringExtra("BROADCAST_PERMISSION")
    }

    /**
     * Keys of the extras that this builder stores in the intent.
     *
     * @see SettingsList
     *
     * @see .putSettingsList
     */
    protected enum class IntentExtra {
        SETTINGS_LIST
    }

    /**
     * the SettingsList stored in the intent of this builder
     */
    protected open val settingsList: SettingsList
        get() {
            // getBundleExtra returns null when the extra is absent, and getSettingsFromBundle
            // passes that null on, so a builder without settings throws here.
            val bundleExtra = intent.getBundleExtra(IntentExtra.SETTINGS_LIST.name)
            return getSettingsFromBundle(bundleExtra)
                ?: throw RuntimeException("Editor Started without Intent, please use CameraPreviewBuilder or PhotoEditorBuilder")
        }

    /**
     * This will put a SettingsList into the current intent that will be used to launch any of the editors.
     * The SettingsList holds additional information to modify the style or features of the editor
     *
     * @param settingsList the settings list to pass into an editor
     *
     * @see SettingsList
     */
    protected open fun putSettingsList(settingsList: SettingsList): EditorBuilderBase {
        // The old extra is removed first, so only the newly wrapped bundle remains under this key.
        intent.removeExtra(IntentExtra.SETTINGS_LIST.name)
        // The list goes inside a Bundle under "BUNDLE". getSettingsFromBundle reads the same key,
        // so both must change together.
        intent.putExtra(IntentExtra.SETTINGS_LIST.name, wrapSettings(settingsList))
        return this
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<EditorBuilderBase> = object : Parcelable.Creator<EditorBuilderBase> {
            // Only the intent survives the round trip. Subclass state outside the intent is not
            // restored.
            override fun createFromParcel(source: Parcel): EditorBuilderBase = IntentWrapper(source)
            override fun newArray(size: Int): Array<EditorBuilderBase?> = arrayOfNulls(size)
        }

        @JvmField
        val broadcastNameKey: String = Broadcast.Keys.NAME

        @JvmField
        val broadcastPermissionKey: String = Broadcast.Keys.PERMISSION

        @JvmField
        val broadcastDataKey: String = Broadcast.Keys.DATA

        /**
         * Can be used to create a EditorBuilder with all used values from a given intent.
         *
         * @param intent given intent
         * @return new created EditorBuilder
         */
        @JvmStatic
        fun fromIntent(intent: Intent): EditorBuilderBase {
            return create(intent)
        }

        /**
         * Use this only if you know what you are doing
         */
        fun create(intent: Intent): EditorBuilderBase {
            return IntentWrapper(intent)
        }

        /**
         * Keeps only the permissions that PermissionRequest marks as to be checked.
         */
        private fun filterPermissions(context: Context, permissions: Array<String>): Array<String> {
            // Sized to the input, the largest the result can be.
            val neededPermissions = ArrayList<String>(permissions.size)

            for (permission in permissions) {
                if (PermissionRequest.shouldCheckPermission(
                        context,
                        permission
                    )
                ) {
                    neededPermissions.add(permission)
                }
            }

            return neededPermissions.toTypedArray()
        }
    }

    /**
     * Get the current settings Bundle.
     *
     * @param bundle the bundle or null
     * @return the SettingsList unwrapped, or null
     */
    protected open fun getSettingsFromBundle(bundle: Bundle?): SettingsList? {
        return bundle?.getParcelable("BUNDLE")
    }

    /**
     * Wrap a Parcelable in a Bundle
     *
     * @param object the object to wrap
     * @return a new Bundle with the given object
     */
    protected open fun wrapSettings(`object`: Parcelable): Bundle {
        val bundle = Bundle()
        // Must match the key read in getSettingsFromBundle.
        bundle.putParcelable("BUNDLE", `object`)
        return bundle
    }

    /**
     * Writes the wrapped intent to the given Parcel
     *
     * @param dest  target
     * @param flags flags
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Only the intent is written. Anything a subclass keeps outside it is lost when parcelled.
        dest.writeParcelable(intent, flags)
    }

    class ActivityDelegator {
        private val activity: Activity?
        private val fragment: android.app.Fragment?
        private val supportFragment: androidx.fragment.app.Fragment?
        private val callback: PermissionRequest.Callback?

        constructor(activity: Activity) {
            this.activity = activity
            this.fragment = null
            this.supportFragment = null
            // Set only when the activity implements PermissionRequest.Callback. Otherwise
            // notifyGranted and notifyDenied do nothing.
            this.callback = activity as? PermissionRequest.Callback
        }

        /**
         * The first of activity, fragment and support fragment that is set. A fragment not
         * attached to an activity makes this throw.
         */
        val context: Context
            get() = (activity ?: fragment?.activity ?: supportFragment?.activity)!!

        fun notifyGranted() = callback?.permissionGranted()

        fun notifyDenied() = callback?.permissionDenied()

        fun requestPermissions(permissions: Array<String>, requestCode: Int) {
            // The first non-null holder handles the call, because each call returns Unit and ends
            // the chain. This constructor always sets activity.
            activity?.requestPermissions(permissions, requestCode)
                ?: fragment?.requestPermissions(permissions, requestCode)
                ?: supportFragment!!.requestPermissions(permissions, requestCode)
        }

        fun startActivityForResult(intent: Intent, requestCode: Int) {
            activity?.startActivityForResult(intent, requestCode)
                ?: fragment?.startActivityForResult(intent, requestCode)
                ?: supportFragment!!.startActivityForResult(intent, requestCode)
        }
    }
}
