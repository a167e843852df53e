package app.compose;

/** A key whose value is provided to a part of the composition. */
public interface CompositionLocal<T> {
}
