/*
 * Subclasses the intent-wrapping editor builder, adding a chainable setEditorSettings that stores
 * a SettingsList in the intent the editor is started with.
 */
package ly.img.android.lannovo.ui.activity

import android.app.Activity
import ly.img.android.lannovo.backend.model.state.manager.SettingsList

    open class EditorBuilder : EditorBuilderBase {
        constructor(
            activity: Activity,
            activityClass: Class<out Activity>
        ) : super(activity, activityClass)

        /**
         * @see ly.img.android.lannovo.ui.activity.EditorBuilderBase.putSettingsList
         */
        open fun setEditorSettings(settingsList: SettingsList): EditorBuilder {
            // Any earlier SETTINGS_LIST extra is removed first, so repeated calls keep only the
            // last list.
            super.putSettingsList(settingsList)
            return this
        }

        companion object {
            private val DEFAULT_ACTIVITY: Class<out Activity> = EditorActivity::class.java
        }
    }
