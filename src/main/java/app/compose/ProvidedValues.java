package app.compose;

import persistent.PersistentMap;
import persistent.PersistentMaps;

public final class ProvidedValues {

    /**
     * A single empty map, shared by all callers and returned as a raw type.
     */
    private static final PersistentMap<CompositionLocal<Object>, ReadableState<Object>> providedValueMap =
            PersistentMaps.empty();

    public static final PersistentMap getProvidedValueMap() {
        return providedValueMap;
    }
}
