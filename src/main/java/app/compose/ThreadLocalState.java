/*
 * Stores one value per thread in a ThreadIdMap keyed by thread id. Reads go straight through the
 * AtomicReference without locking. Writes are serialised on lock and either update the current map
 * in place through trySet or publish a new map built with newWith.
 */
package app.compose;

import java.util.concurrent.atomic.AtomicReference;

import threads.ThreadIdMap;
import threads.ThreadValueMaps;

public final class ThreadLocalState<T> {

    private final AtomicReference<ThreadIdMap> threadValues =
            new AtomicReference<>(ThreadValueMaps.empty());

    private final Object lock = new Object();

    public final T getCurrent() {
        return (T) threadValues.get().get(Thread.currentThread().getId());
    }

    public final void setCurrent(T value) {
        long currentThreadId = Thread.currentThread().getId();
        synchronized (lock) {
            ThreadIdMap currentValues = threadValues.get();
            // Update in place when possible, otherwise publish a copy holding the value.
            if (!currentValues.trySet(currentThreadId, value)) {
                threadValues.set(currentValues.newWith(currentThreadId, value));
            }
        }
    }
}
