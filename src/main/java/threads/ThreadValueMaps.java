package threads;

/** Gives the empty ThreadIdMap that values by thread id start from. */
public final class ThreadValueMaps {
    private static final ThreadIdMap EMPTY = new ThreadIdMap(new long[0], new Object[0]);

    private ThreadValueMaps() {}

    public static ThreadIdMap empty() {
        return EMPTY;
    }
}
