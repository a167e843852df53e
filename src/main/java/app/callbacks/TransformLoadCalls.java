/*
 * Keeps TransformSettings in step with loaded source info. The main-thread map sends
 * "LoadState.SOURCE_INFO" to onSourceInfoLoaded with the dispatcher's current LoadState, and the
 * other two maps are empty. The init call repeats that handler on the main thread when hasCall
 * reports the key. Everything is held in static fields shared by all instances.
 */
package app.callbacks;

import java.util.HashMap;
import java.util.Map;

import ly.img.android.lannovo.backend.model.state.LoadState;
import ly.img.android.lannovo.backend.model.state.TransformSettings;
import ly.img.android.lannovo.utils.ThreadUtils;

import dispatch.CallProvider;

public class TransformLoadCalls implements CallProvider {
    private static final HashMap<String, Call> synchronyCalls;
    private static final HashMap<String, Call> mainThreadCalls;
    private static final HashMap<String, Call> workerThreadCalls;
    private static Call initCall;

    static {
        synchronyCalls = new HashMap<>();

        mainThreadCalls = new HashMap<>();
        mainThreadCalls.put("LoadState.SOURCE_INFO", (callDispatcher, state, withControl)
                -> ((TransformSettings) state).onSourceInfoLoaded(callDispatcher.getState(LoadState.class)));

        workerThreadCalls = new HashMap<>();

        initCall = (callDispatcher, state, withControl) -> {
            final TransformSettings transformSettings = (TransformSettings) state;
            if (callDispatcher.hasCall("LoadState.SOURCE_INFO")) {
                ThreadUtils.runOnMainThread(new ThreadUtils.MainThreadRunnable() {
                    @Override
                    public void run() {
                        // LoadState is read inside the runnable, so the value passed is the one
                        // current when the main thread runs it, not when the init call was made.
                        transformSettings.onSourceInfoLoaded(callDispatcher.getState(LoadState.class));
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
