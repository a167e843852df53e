package ly.img.android.lannovo.backend.model.state

import ly.img.android.lannovo.backend.model.state.manager.ImglyState

/**
 * The provider of the live values smart stickers show (date, time). It runs while the editor is in
 * the foreground.
 */
open class SmartStickerConfig : ImglyState() {

    @Volatile
    var isProviderRunning = false
        private set

    fun startProvider() {
        isProviderRunning = true
    }

    fun stopProvider() {
        isProviderRunning = false
    }
}
