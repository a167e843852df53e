/*
 * Declares a single dispose method for objects that can be released.
 */
package app.compose;

public interface Disposable {
    public void dispose();
}
