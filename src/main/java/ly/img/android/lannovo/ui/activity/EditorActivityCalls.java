package ly.img.android.lannovo.ui.activity;

import java.util.HashMap;
import java.util.Map;

import dispatch.CallDispatcher;
import dispatch.CallProvider;
import ly.img.android.lannovo.backend.model.state.AbsLayerSettings;
import ly.img.android.lannovo.backend.model.state.LayerListSettings;
import ly.img.android.lannovo.ui.model.state.UiConfigMainMenu;
import ly.img.android.lannovo.ui.model.state.UiStateMenu;

/**
 * The editor activity's event table: the menu's accept, close and tool changes drive the export,
 * the close flow and the forced-tool sequence; export start/end hide and show the menu; a broken
 * source shows the error alert.
 */
public class EditorActivityCalls implements CallProvider {
    private static final Map<String, Call> synchronyCalls = new HashMap<>();
    private static final Map<String, Call> mainThreadCalls = new HashMap<>();
    private static final Map<String, Call> workerThreadCalls = new HashMap<>();

    static {
        synchronyCalls.put("UiStateMenu.CLOSE_CLICKED", (dispatcher, state, withControl) -> ((EditorActivity) state).onCloseClicked());
        synchronyCalls.put("UiStateMenu.ACCEPT_CLICKED", (dispatcher, state, withControl) -> ((EditorActivity) state).startExportIfValid());
        synchronyCalls.put("UiStateMenu.LEAVE_TOOL", (dispatcher, state, withControl) -> ((EditorActivity) state).showNextTool());
        synchronyCalls.put("UiStateMenu.ENTER_TOOL", (dispatcher, state, withControl) -> {
            clearSelectionForOtherTool(dispatcher, (EditorActivity) state);
            showFirstTool(dispatcher, (EditorActivity) state);
        });
        mainThreadCalls.put("EditorSaveState.EXPORT_START", (dispatcher, state, withControl) -> ((EditorActivity) state).hideMenu());
        mainThreadCalls.put("EditorSaveState.EXPORT_DONE", (dispatcher, state, withControl) -> ((EditorActivity) state).showMenu());
        mainThreadCalls.put("LayerListSettings.SELECTED_LAYER", (dispatcher, state, withControl) -> ((EditorActivity) state).openLayerTool(dispatcher.getState(LayerListSettings.class)));
        mainThreadCalls.put("LoadState.SOURCE_IS_BROKEN", (dispatcher, state, withControl) -> ((EditorActivity) state).showErrorAlert());
        mainThreadCalls.put("LoadState.SOURCE_INFO", (dispatcher, state, withControl) -> ((EditorActivity) state).warnIfVideoTooShort());
    }

    /**
     * A tool of the main menu other than the selected layer's own tool leaves the layer: the selection is cleared.
     * The selected layer stays selected back in the main menu, in its own tool and in the tools opened from there.
     */
    private static void clearSelectionForOtherTool(CallDispatcher dispatcher, EditorActivity activity) {
        UiStateMenu menu = dispatcher.getState(UiStateMenu.class);
        LayerListSettings layers = dispatcher.getState(LayerListSettings.class);
        AbsLayerSettings selected = layers.getSelectedLayer();
        String toolId = menu.getCurrentToolId();
        if (selected == null || toolId == null || toolId.equals(selected.getLayerToolId())) return;
        if (dispatcher.getState(UiConfigMainMenu.class).getToolList().findById(toolId) != null) activity.clearLayerSelection(layers);
    }

    /** Once the main tool shows (at registration, or when it is entered at the start), the first forced tool opens. */
    private static void showFirstTool(CallDispatcher dispatcher, EditorActivity activity) {
        UiStateMenu menu = dispatcher.getState(UiStateMenu.class);
        if (menu.getMainToolId().equals(menu.getCurrentToolId())) activity.showNextTool();
    }

    @Override
    public Call getInitCall() {
        return (dispatcher, state, withControl) -> showFirstTool(dispatcher, (EditorActivity) state);
    }

    @Override
    public Map<String, Call> getMainThreadCalls() {
        return mainThreadCalls;
    }

    @Override
    public Map<String, Call> getSynchronyCalls() {
        return synchronyCalls;
    }

    @Override
    public Map<String, Call> getWorkerThreadCalls() {
        return workerThreadCalls;
    }
}
