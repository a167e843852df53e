package ly.img.android.lannovo.ui.model.state

import android.graphics.Color
import ly.img.android.lannovo.backend.model.state.manager.ImglyState

/** The text tool's memory: the colours last chosen, given to the next new text. */
class UiStateText : ImglyState() {
    var lastForegroundColor: Int = Color.WHITE

    var lastBackgroundColor: Int = Color.TRANSPARENT
}
