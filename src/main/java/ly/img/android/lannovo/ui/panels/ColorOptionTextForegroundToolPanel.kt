/*
 * Offers textConfig's foreground color list, shows the current text layer's foreground color, and
 * stores each pick in uiStateText and on that layer.
 */
package ly.img.android.lannovo.ui.panels

import androidx.annotation.Keep

import ly.img.android.lannovo.backend.model.state.manager.StateHandler
import ly.img.android.lannovo.ui.panels.item.ColorItem

open class ColorOptionTextForegroundToolPanel @Keep constructor(stateHandler: StateHandler) : ColorOptionTextToolPanel(stateHandler) {

  override fun getColor(): Int {
    // Reports 0 when no text layer is selected.
    return currentTextLayerSettings?.stickerConfig?.foregroundColor ?: 0
  }

  override fun getColorList(): ArrayList<ColorItem> = textConfig.foregroundColorList

  override fun setColor(color: Int) {
    // The pick is remembered even without a text layer, and notifyConfigChanged reports the
    // change.
    uiStateText.lastForegroundColor = color

    currentTextLayerSettings?.let {
      it.stickerConfig.foregroundColor = color
      it.notifyConfigChanged()
    }
  }

  companion object {
    /**
     * Tool id of this panel.
     */
    const val TOOL_ID = "imgly_tool_text_foreground_color"
  }

}
