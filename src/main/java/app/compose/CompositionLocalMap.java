package app.compose;

/** The CompositionLocal values in scope at a point of the composition. */
public interface CompositionLocalMap {
}
