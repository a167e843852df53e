package app.compose;

public final class CompositionUtils {
    /**
     * Returns the composite key hash of the given [Composer].
     */
    public static final int getCompositionKeyHash(Composer composer, int flags) {
        // Ignores flags and reads the hash straight from the composer.
        return composer.getCompositeKeyHash();
    }

    /** Returns the currently active [RecomposeScope] and records it as used. */
    public static final RecomposeScope requireRecomposeScope(Composer composer, int flags) {
        RecomposeScope scope = composer.currentRecomposeScope();
        if (scope == null) {
            // Throws when no scope is active, so call this only during composition.
            throw new IllegalStateException("no recompose scope found");
        } else {
            composer.recordUsed(scope);
            return scope;
        }
    }

    /**
     * Always throws; it never returns normally.
     */
    public static final void invalidApplier() {
        throw new IllegalStateException("Invalid applier");
    }

    /**
     * Returns the [CompositionLocalMap] of the given [Composer], read inside its own group.
     */
    public static final CompositionLocalMap currentCompositionLocals(Composer composer, int flags) {
        // This fixed key names the group; the start and end calls must stay paired to keep group
        // nesting balanced.
        composer.startGroup(-1359198498);
        CompositionLocalMap localMap = composer.getCompositionLocalScope();
        composer.endGroup();
        return localMap;
    }
}
