package app.compose;

import functions.Function2;
import lang.Unit;

/**
 * Content is supplied through setContent and released with disposeComposition.
 */
public interface Composition {

    /**
     * Return whether the composition is disposed.
     */
    public boolean isDisposed();

    public boolean hasPendingChanges();

    public void setContent(Function2<? super Composer, ? super Integer, Unit> content);

    public void disposeComposition();
}
