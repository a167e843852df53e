package ly.img.android.lannovo.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import app.lannovo.LannovoStateManager
import appcontext.ContextHolder
import giphy.sticker.GiphyStickerFragment
import extrastickers.ExtraStickerPack
import imglystickers.ImglyStickerPack
import ly.img.android.lannovo.backend.decoder.ImageSource
import ly.img.android.lannovo.backend.model.state.AssetConfig
import ly.img.android.lannovo.backend.model.state.LoadSettings
import ly.img.android.lannovo.backend.model.state.VideoEditorSaveSettings
import ly.img.android.lannovo.backend.model.state.manager.SettingsList
import product.Product
import vesdkstickers.VesdkStickerPack
import ly.img.android.lannovo.giphy.model.state.GiphySettings
import ly.img.android.lannovo.ui.R
import ly.img.android.lannovo.ui.model.state.UiConfigSticker
import ly.img.android.lannovo.ui.panels.item.AddPersonalStickerItem
import ly.img.android.lannovo.ui.panels.item.CustomStickerItem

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
            SettingsList(Product.VESDK).apply { setMainThreadOnly(false); getSettingsModel(VideoEditorSaveSettings::class.java) }
        } else {
            LannovoStateManager(false)
        }
        settingsList.getSettingsModel(LoadSettings::class.java).sourceUri = data
        configureStickers(settingsList)
        PhotoEditorBuilder(this).apply { setEditorSettings(settingsList) }.startPhotoEditor(this, EDITOR_REQUEST)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == EDITOR_REQUEST) {
            setResult(resultCode, data)
            finish()
        }
    }

    /**
     * The sticker tool's categories: add a personal sticker, the bundled shapes, the Giphy picker. The Giphy API key is the
     * system property giphy.apikey (none: the picker says so and loads nothing).
     */
    private fun configureStickers(settingsList: SettingsList) {
        settingsList.getSettingsModel(AssetConfig::class.java).addAssets(*(ImglyStickerPack.getStickerAssets() + ExtraStickerPack.getStickerAssets() + VesdkStickerPack.getStickerAssets()).toTypedArray())
        settingsList.getSettingsModel(UiConfigSticker::class.java).setStickerLists(listOf(
            AddPersonalStickerItem(),
            ImglyStickerPack.getStickerCategory(),
            CustomStickerItem("imgly_sticker_category_giphy", R.string.sticker_category_giphy,
                ImageSource.create(R.drawable.imgly_icon_giphy), GiphyStickerFragment::class.java),
        ))
        settingsList.getSettingsModel(GiphySettings::class.java).apiKey = System.getProperty(GIPHY_API_KEY_PROPERTY) ?: ""
    }

    companion object {
        const val EDITOR_REQUEST = 1
        const val GIPHY_API_KEY_PROPERTY = "giphy.apikey"
    }
}
