package app.compose;

/**
 * Read-only view of a held value, extended by MutableState and DerivedState.
 */
public interface ReadableState<T> {
    /** The current value of this state holder. */
    public T getValue();
}
