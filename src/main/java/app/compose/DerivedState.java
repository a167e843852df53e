/*
 * Readable state that also exposes its recorded value and its dependency set.
 */
package app.compose;

import java.util.Set;

import state.StateObject;

public interface DerivedState<T> extends ReadableState<T> {

    public  T getRecordedValue();

    public  Set<StateObject> getDependencies();
}
