/*
 * Holds two named integer constants for callers to reference by name.
 */
package app.ids;

public final class ViewIds {
    public static final int quickOptionList = 2131296998;
    public static final int trimSlider = 2131297203;
}
