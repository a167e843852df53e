package app.compose;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps a history of earlier values for undo; set pushes onto it and nothing ever trims it.
 */
public abstract class UndoableState<T> implements CompositionContext<T> {
    private T current;
    private final T initialValue;
    private final List<T> history = new ArrayList<>();

    /** Returns the current value. */
    @Override
    public T getCurrent() {
        return current;
    }


    /** Pushes the current value onto [history] and makes [value] current. */
    @Override
    public void set(T value) {
        history.add(getCurrent());
        setCurrent(value);
    }


    /** Clear [history] and reset the current value to the [initialValue]. */
    @Override
    public final void clear() {
        history.clear();
        setCurrent(initialValue);
        // Runs after history is emptied and the initial value restored, so the hook sees the reset
        // state.
        onClear();
    }

    @Override
    public void reset() {
        CompositionContext.DefaultImpls.reset(this);
    }


    /**
     * Restores the last value pushed by [set]; fails when [history] is empty.
     */
    @Override
    public void undo() {
        // Throws when history is empty, so undo on a fresh or just cleared state fails.
        if (history.isEmpty()) throw new IllegalStateException("Check failed.");

        setCurrent(history.remove(history.size() - 1));
    }

    @Override
    public void redo() {
        CompositionContext.DefaultImpls.redo(this);
    }

    protected void setCurrent(T value) {
        current = value;
    }

    /** Hook called during a [clear]. */
    protected abstract void onClear();

    /**
     * A new state starts with an empty history and initialValue as its current value.
     */
    public UndoableState(T initialValue) {
        super();

        this.initialValue = initialValue;

        current = this.initialValue;
    }

    public final T getInitialValue() {
        return this.initialValue;
    }
}
