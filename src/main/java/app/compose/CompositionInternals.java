/*
 * Extends Composition with the calls that drive it from inside: recording reads and writes,
 * composing content, applying and dispatching changes, recomposing everything, and checking dirty
 * or pending state for a set of scopes.
 */
package app.compose;

import java.util.Set;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;
import kotlin.Unit;

public interface CompositionInternals extends Composition {
    public void recordWrite(Object value);

    public void applyChangesFrom(Set<? extends Object> scopes);

    public void dispatchChanges();

    public boolean isDirty();

    public boolean isComposing();

    public void recordRead(Object value);

    public boolean hasPendingChanges(Set<? extends Object> scopes);

    public void composeContent(Function2<? super Composer, ? super Integer, Unit> content);

    public void runAsObserved(Function0<Unit> block);

    public void recomposeAll();
}
