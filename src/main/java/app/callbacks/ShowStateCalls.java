/*
 * Connects EditorShowState to revert, transform and size events, and places each key on a thread.
 * A revert is handled synchronously, flips and rotations on the main thread, and size or
 * source-info changes on a worker thread. Each handler casts the state and reads the current
 * TransformSettings or LoadState from the dispatcher. The init call checks each key with hasCall
 * and runs the matching handler for any key present. Maps and the init call are static and shared
 * by all instances.
 */
package app.callbacks;

import java.util.HashMap;
import java.util.Map;

import ly.img.android.lannovo.backend.model.state.EditorShowState;
import ly.img.android.lannovo.backend.model.state.LoadState;
import ly.img.android.lannovo.backend.model.state.TransformSettings;
import ly.img.android.lannovo.utils.ThreadUtils;

import dispatch.CallDispatcher;
import dispatch.CallProvider;

public class ShowStateCalls implements CallProvider {
    /**
     * Used by both the synchronous revert handler and the init call, which pass it to runCall with
     * the value 30 instead of calling onTransformationReverted directly.
     */
    private static final CallDispatcher.Callback revertCall = (callDispatcher, state) -> {
        ((EditorShowState) state).onTransformationReverted();
    };

    private static final HashMap<String, Call> synchronyCalls = new HashMap<>();
    private static final HashMap<String, Call> mainThreadCalls;
    private static final HashMap<String, Call> workerThreadCalls;
    private static Call initCall;

    static {
        synchronyCalls.put("TransformSettings.STATE_REVERTED", (callDispatcher, state, withControl) -> {
            callDispatcher.runCall(30, (EditorShowState) state, revertCall);
        });

        mainThreadCalls = new HashMap<>();
        // Flip and rotation both reread the whole TransformSettings, so either key leads to the
        // same onTransformationChanged update.
        mainThreadCalls.put("TransformSettings.HORIZONTAL_FLIP", (callDispatcher, state, withControl) -> {
            ((EditorShowState) state).onTransformationChanged(
                    callDispatcher.getState(TransformSettings.class));
        });
        mainThreadCalls.put("TransformSettings.ROTATION", (callDispatcher, state, withControl) -> {
            ((EditorShowState) state).onTransformationChanged(
                    callDispatcher.getState(TransformSettings.class));
        });

        workerThreadCalls = new HashMap<>();
        // Size changes and newly loaded source info both recompute the size from the current
        // LoadState.
        workerThreadCalls.put("EditorShowState.CHANGE_SIZE", (callDispatcher, state, withControl) -> {
            ((EditorShowState) state).onSizeChanged(callDispatcher.getState(LoadState.class));
        });
        workerThreadCalls.put("LoadState.SOURCE_INFO", (callDispatcher, state, withControl) -> {
            ((EditorShowState) state).onSizeChanged(callDispatcher.getState(LoadState.class));
        });

        initCall = (callDispatcher, state, withControl) -> {
            final EditorShowState showState = (EditorShowState) state;
            // Either transform key triggers a single combined update, so onTransformationChanged
            // runs only once even when both keys are present.
            if (callDispatcher.hasCall("TransformSettings.ROTATION")
                    || callDispatcher.hasCall("TransformSettings.HORIZONTAL_FLIP")) {
                ThreadUtils.runOnMainThread(new ThreadUtils.MainThreadRunnable() {
                    @Override
                    public void run() {
                        showState.onTransformationChanged(callDispatcher.getState(TransformSettings.class));
                    }
                });
            }
            if (callDispatcher.hasCall("EditorShowState.CHANGE_SIZE")
                    || callDispatcher.hasCall("LoadState.SOURCE_INFO")) {
                // Called directly on the thread that runs the init call rather than posted to
                // another thread.
                showState.onSizeChanged(callDispatcher.getState(LoadState.class));
            }
            if (callDispatcher.hasCall("TransformSettings.STATE_REVERTED")) {
                callDispatcher.runCall(30, showState, revertCall);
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
