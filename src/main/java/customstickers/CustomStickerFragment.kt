package customstickers

import androidx.fragment.app.Fragment

/** A sticker picker the sticker tool hosts for a custom sticker item; it hands picks to its listener. */
abstract class CustomStickerFragment : Fragment() {
    protected var listener: CustomStickerListener? = null
        private set

    fun setListener(listener: CustomStickerListener?) {
        this.listener = listener
    }

    /** The sticker tool is closing. */
    open fun onPanelDetach() {}
}
