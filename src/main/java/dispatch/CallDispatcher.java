package dispatch;

/**
 * What a {@link CallProvider} call may ask of the dispatcher that runs it.
 */
public interface CallDispatcher {
    interface Callback {
        void call(CallDispatcher callDispatcher, Object state);
    }

    /** True if the event was dispatched before. */
    boolean hasCall(String event);

    <T> T getState(Class<T> type);

    <S> void runCall(int id, S state, Callback callback);
}
