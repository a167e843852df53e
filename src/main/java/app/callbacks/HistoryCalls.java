/*
 * Connects HistoryState to source changes: the main-thread map sends the "LoadSettings.SOURCE" key
 * to onSourceChanged, and the synchrony and worker maps stay empty. The init call takes the
 * dispatcher and state and, when hasCall reports that key, runs the same onSourceChanged on the
 * main thread once. All maps and the init call live in static fields, so every instance returns
 * the same objects.
 */
package app.callbacks;

import java.util.HashMap;
import java.util.Map;

import ly.img.android.lannovo.backend.model.state.HistoryState;
import ly.img.android.lannovo.utils.ThreadUtils;

import dispatch.CallProvider;

public class HistoryCalls implements CallProvider {
    private static final HashMap<String, Call> synchronyCalls;
    private static final HashMap<String, Call> mainThreadCalls;
    private static final HashMap<String, Call> workerThreadCalls;
    private static Call initCall;

    static {
        synchronyCalls = new HashMap<>();

        mainThreadCalls = new HashMap<>();
        mainThreadCalls.put("LoadSettings.SOURCE", (callDispatcher, state, withControl) -> {
            ((HistoryState) state).onSourceChanged();
        });

        workerThreadCalls = new HashMap<>();

        initCall = (callDispatcher, state, withControl) -> {
            final HistoryState historyState = (HistoryState) state;
            if (callDispatcher.hasCall("LoadSettings.SOURCE")) {
                // Posted through ThreadUtils so onSourceChanged runs on the main thread, the same
                // thread that mainThreadCalls uses for this key.
                ThreadUtils.runOnMainThread(new ThreadUtils.MainThreadRunnable() {
                    @Override
                    public void run() {
                        historyState.onSourceChanged();
                    }
                });
            }
        };
    }

    @Override
    public Call getInitCall() {
        return initCall;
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
