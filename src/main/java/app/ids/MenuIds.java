/*
 * Holds four named integer constants so callers can refer to them by name instead of by literal.
 */
package app.ids;

public final class MenuIds {
    public static final int addVideoItemLayout = 2131492952;
    public static final int videoItemLayout = 2131492957;
    public static final int compositionPanelLayout = 2131492979;
    public static final int compositionTrimPanelLayout = 2131492980;
}
