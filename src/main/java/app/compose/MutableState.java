package app.compose;

/**
 * Adds setValue to ReadableState so holders can also be written.
 */
public interface MutableState<T> extends ReadableState<T> {
    /** The current value of this state holder. */
    @Override
    public T getValue();

    /** Sets the current value of this state holder. */
    public void setValue(T value);
}
