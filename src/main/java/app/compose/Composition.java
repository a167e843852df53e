/*
 * Declares the outward side of a composition: setting content, checking for pending changes or
 * disposal, and disposing it.
 */
package app.compose;

import kotlin.jvm.functions.Function2;
import kotlin.Unit;

public interface Composition {

    /**
     * Return whether the composition is disposed.
     */
    public boolean isDisposed();

    public boolean hasPendingChanges();

    public void setContent(Function2<? super Composer, ? super Integer, Unit> content);

    public void disposeComposition();
}
