package reference;

/** A reference to a composition, handed out by Composer.getCompositionReference. */
public interface CompositionReference {
}
