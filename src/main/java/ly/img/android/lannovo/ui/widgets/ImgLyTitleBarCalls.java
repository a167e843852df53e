package ly.img.android.lannovo.ui.widgets;

import java.util.HashMap;
import java.util.Map;

import dispatch.CallProvider;

/**
 * The title bar's event table: it shows the title of the tool on top whenever the tool stack changes,
 * and the current one when it registers.
 */
public class ImgLyTitleBarCalls implements CallProvider {
    private static final Map<String, Call> synchronyCalls = new HashMap<>();
    private static final Map<String, Call> mainThreadCalls = new HashMap<>();
    private static final Map<String, Call> workerThreadCalls = new HashMap<>();

    static {
        synchronyCalls.put("UiStateMenu.TOOL_STACK_CHANGED", (dispatcher, state, withControl) -> ((ImgLyTitleBar) state).refreshTitleAnimated());
    }

    @Override
    public Call getInitCall() {
        return (dispatcher, state, withControl) -> ((ImgLyTitleBar) state).refreshTitle();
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
