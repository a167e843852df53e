/*
 * Sticker color panel that reads and writes the solid color of the current sticker settings.
 */
package ly.img.android.lannovo.ui.panels

import androidx.annotation.Keep

import ly.img.android.lannovo.backend.model.state.manager.StateHandler

open class ColorOptionStickerTintToolPanel @Keep constructor(
stateHandler: StateHandler
) : ColorOptionStickerToolPanel(stateHandler) {

  /**
   * Reports 0 when there are no sticker settings.
   */
  override fun getColor(): Int = stickerSettings?.solidColor ?: 0

  override fun setColor(color: Int){
    stickerSettings?.setSolidColor(color)
  }

  companion object
}
