package dispatch;

import java.util.Map;

/**
 * The event table of one state class: for each event name the call to run on the dispatching thread
 * (synchrony), on the main thread or on the worker thread, and a call run once on registration.
 */
public interface CallProvider {
    interface Call {
        void call(CallDispatcher callDispatcher, Object state, boolean withControl);
    }

    Call getInitCall();

    Map<String, Call> getMainThreadCalls();

    Map<String, Call> getSynchronyCalls();

    Map<String, Call> getWorkerThreadCalls();
}
