package app.ids;

/**
 * These are compile-time constants inlined into callers, so changing them requires rebuilding
 * those callers.
 */
public final class MenuIds {
    public static final int firstMenuId = 2131492952;
    public static final int secondMenuId = 2131492957;
    public static final int thirdMenuId = 2131492979;
    public static final int fourthMenuId = 2131492980;
}
