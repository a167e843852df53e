package state;

/** An object whose reads a DerivedState depends on. */
public interface StateObject {
}
