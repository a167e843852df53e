package ly.img.android.lannovo.ui.activity

import android.app.Activity
import app.lannovo.LannovoStateManager

/**
 * This is the Builder for the PhotoEditorActivity. The PhotoEditor is the implementation of the EditorActivity and supports the photo modifying.
 */
open class PhotoEditorBuilder : EditorBuilder {
    /**
     * Create a new `PhotoEditorBuilder` with defined PhotoEditorActivity.
     *
     * @param activity      the caller should start the editor with this activity as caller context
     * @param activityClazz the editor that you want to start, PhotoEditorActivity by default
     * @see EditorActivity
     */
    constructor(activity: Activity, activityClazz: Class<out Activity> = DEFAULT_ACTIVITY) : super(
        activity,
        activityClazz
    )

    /**
     * Start the defined Photo Editor Activity via startActivityForResult
     *
     * @see .setPhotoEditorSettings
     *
     * @param context     A cotext or a activity
     * @param requestCode the request code that you want to check in your `onActivityResult` method
     */
    open fun startPhotoEditor(context: Activity, requestCode: Int) {
        // Passes no permissions, so filterPermissions yields an empty array. Grant and denial
        // reach the activity only if it implements PermissionRequest.Callback.
        startWithPermissions(ActivityDelegator(context), requestCode, arrayOf())
    }

    /**
     * This will put a LannovoStateManager into the current intent that will be used to launch the PhotoEditor.
     * The LannovoStateManager holds additional information to modify the style or features of the editor
     *
     * @param settingsList the settings list to pass into the PhotoEditor
     * @see LannovoStateManager
     */
    open fun setPhotoEditorSettings(settingsList: LannovoStateManager): PhotoEditorBuilder {
        // A LannovoStateManager is stored like any SettingsList, under the SETTINGS_LIST extra. It
        // returns this builder so chained calls keep the PhotoEditorBuilder type.
        super.setEditorSettings(settingsList)
        return this
    }

    /**
     * Default Values
     */
    companion object {
        /**
         * The Default Editor for the photo editor
         */
        @JvmField
        val DEFAULT_ACTIVITY: Class<out Activity> = PhotoEditorActivity::class.java
    }
}
