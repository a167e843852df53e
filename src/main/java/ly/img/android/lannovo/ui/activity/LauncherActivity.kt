package ly.img.android.lannovo.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import app.lannovo.LannovoStateManager
import appcontext.ContextHolder
import ly.img.android.lannovo.backend.model.state.LoadSettings

/**
 * The program's start: opens the photo editor on the image in the launching intent's data and
 * finishes with the editor's result.
 */
open class LauncherActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ContextHolder.setContext(this)
        if (savedInstanceState != null) return
        val settingsList = LannovoStateManager(false)
        settingsList.getSettingsModel(LoadSettings::class.java).sourceUri = intent.data
        PhotoEditorBuilder(this).setPhotoEditorSettings(settingsList).startPhotoEditor(this, EDITOR_REQUEST)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == EDITOR_REQUEST) {
            setResult(resultCode, data)
            finish()
        }
    }

    companion object {
        const val EDITOR_REQUEST = 1
    }
}
