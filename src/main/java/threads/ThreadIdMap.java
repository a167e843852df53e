package threads;

import java.util.Arrays;

/**
 * Values by thread id. The set of ids is fixed: trySet replaces the value of a known id in place,
 * newWith copies the map with one more id.
 */
public final class ThreadIdMap {
    private final long[] keys;
    private final Object[] values;

    ThreadIdMap(long[] keys, Object[] values) {
        this.keys = keys;
        this.values = values;
    }

    public Object get(long key) {
        int index = Arrays.binarySearch(keys, key);
        return index >= 0 ? values[index] : null;
    }

    public boolean trySet(long key, Object value) {
        int index = Arrays.binarySearch(keys, key);
        if (index < 0) return false;
        values[index] = value;
        return true;
    }

    public ThreadIdMap newWith(long key, Object value) {
        int index = Arrays.binarySearch(keys, key);
        if (index >= 0) {
            Object[] newValues = values.clone();
            newValues[index] = value;
            return new ThreadIdMap(keys, newValues);
        }
        int at = -index - 1;
        long[] newKeys = new long[keys.length + 1];
        Object[] newValues = new Object[keys.length + 1];
        System.arraycopy(keys, 0, newKeys, 0, at);
        System.arraycopy(values, 0, newValues, 0, at);
        newKeys[at] = key;
        newValues[at] = value;
        System.arraycopy(keys, at, newKeys, at + 1, keys.length - at);
        System.arraycopy(values, at, newValues, at + 1, keys.length - at);
        return new ThreadIdMap(newKeys, newValues);
    }
}
