/*
 * Holds a single named integer constant for callers to reference.
 */
package app.ids;

public final class StyleIds {
    public static final int compositionTitle = 2131821399;
}
