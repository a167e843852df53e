/*
 * Holds one shared, empty persistent map from composition locals to readable states, returned by a
 * raw-typed getter.
 */
package app.compose;

import kotlinx.collections.immutable.PersistentMap;
import kotlinx.collections.immutable.ExtensionsKt;

public final class ProvidedValues {

    private static final PersistentMap<CompositionLocal<Object>, ReadableState<Object>> providedValueMap =
            ExtensionsKt.persistentMapOf();

    public static final PersistentMap getProvidedValueMap() {
        return providedValueMap;
    }
}
