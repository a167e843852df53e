package app.compose;

/** A part of the composition that can be composed again on its own. */
public interface RecomposeScope {
}
