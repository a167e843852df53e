package app.compose;

/** A value handed to a CompositionLocal by Composer.startProvideValues. */
public interface ProvidedValue<T> {
}
