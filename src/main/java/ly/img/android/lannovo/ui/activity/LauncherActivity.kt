package ly.img.android.lannovo.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import app.lannovo.LannovoStateManager
import appcontext.ContextHolder
import ly.img.android.lannovo.backend.model.state.LoadSettings
import ly.img.android.lannovo.backend.model.state.VideoEditorSaveSettings
import ly.img.android.lannovo.backend.model.state.manager.SettingsList
import product.Product

/**
 * The program's start: opens the editor on the image or video in the launching intent's data and
 * finishes with the editor's result.
 */
open class LauncherActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ContextHolder.setContext(this)
        if (savedInstanceState != null) return
        val data = intent.data
        // A video (its data's type video/*) opens the same editor on a video settings list.
        val settingsList = if ((intent.type ?: data?.let(contentResolver::getType))?.startsWith("video/") == true) {
            SettingsList(Product.VESDK).apply { a1(false); getSettingsModel(VideoEditorSaveSettings::class.java) }
        } else {
            LannovoStateManager(false)
        }
        settingsList.getSettingsModel(LoadSettings::class.java).sourceUri = data
        PhotoEditorBuilder(this).apply { setEditorSettings(settingsList) }.startPhotoEditor(this, EDITOR_REQUEST)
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
