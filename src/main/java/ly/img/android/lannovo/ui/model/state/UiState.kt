package ly.img.android.lannovo.ui.model.state

import ly.img.android.lannovo.backend.model.state.manager.ImglyState
import panels.UiPanel
import panels.UiTitle
import registry.TypedRegistry

/**
 * UiState holds the id of the current menu state and the registries of panels and titles.
 */
class UiState : ImglyState() {

    /**
     * Stays null until setMenuState runs. Until then getTitle returns null.
     */
    private var menuStateId: String? = null

    fun getTitle(): UiTitle? {
        val id = menuStateId
        // A title is found only if one was registered under the same id as the current panel.
        return if (id == null) null else titleCache[id]
    }

    fun setMenuState(menuState: UiStateMenu) {
        // Only the panel id is kept, not the UiStateMenu, so the title is looked up again on each
        // call.
        this.menuStateId = menuState.currentPanel.id
    }

    /**
     * Both registries live in the companion, so every UiState instance shares them for the life of
     * the process.
     */
    companion object {
        // Registered titles and panels, looked up by id.
        private var titleCache = TypedRegistry(UiTitle::class.java)

        private var panelCache = TypedRegistry(UiPanel::class.java)

        /**
         * Registers a [UiPanel].
         *
         * @param panel which will be registered
         */
        @JvmStatic
        fun addPanel(panel: UiPanel): TypedRegistry<UiPanel> {
            return panelCache.register(panel)
        }

        /**
         * Registers a [UiTitle].
         *
         * @param title which will be registered
         */
        @JvmStatic
        fun addTitle(title: UiTitle): TypedRegistry<UiTitle> {
            return titleCache.register(title)
        }

        /**
         * Returns null when no panel is registered under the given id.
         */
        fun findPanel(id: String): UiPanel? {
            return panelCache[id]
        }
    }
}
