package ly.img.android.lannovo.backend.model.state

import ly.img.android.lannovo.backend.model.state.manager.ImglyState

/** Keeps the views that show provided content (ImageSourceView) while they are attached. */
open class ProviderState : ImglyState() {
    /** A view showing provided content. */
    interface Listener

    private val listeners = LinkedHashSet<Listener>()

    fun addListener(listener: Listener) {
        listeners.add(listener)
    }

    fun removeListener(listener: Listener) {
        listeners.remove(listener)
    }
}
