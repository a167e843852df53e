/*
 * Last-in, first-out stack backed by an ArrayList, with the end of the list as the top.
 */
package app.compose;

import java.util.ArrayList;

public final class MutableStack<T> {
    private final ArrayList<T> items;

    public final void clearItems() {
        items.clear();
    }

    public final int getSize() {
        return items.size();
    }

    public final boolean isEmpty() {
        return items.isEmpty();
    }

    public final boolean isNotEmpty() {
        return !this.isEmpty();
    }

    /**
     * Reads index size minus one, so calling it on an empty stack throws
     * IndexOutOfBoundsException.
     */
    public final T peek() {
        return this.items.get(this.getSize() - 1);
    }

    /**
     * Indexes from the bottom, so 0 is the first item pushed.
     */
    public final T getItem(int index) {
        return this.items.get(index);
    }

    /**
     * Removes the last element and, like peek, throws when the stack is empty.
     */
    public final T pop() {
        return this.items.remove(this.getSize() - 1);
    }

    public final boolean push(T item) {
        return this.items.add(item);
    }

    /**
     * Copies into an Object array and casts, so the runtime type is Object[] and not T[];
     * assigning the result to a concrete array type throws ClassCastException.
     */
    public final T[] toArray() {
        int size = this.items.size();
        Object[] array = new Object[size];

        for (int i = 0; i < size; ++i) {
            array[i] = this.items.get(i);
        }

        return (T[]) array;
    }

    public MutableStack() {
        super();
        items = new ArrayList<T>();
    }
}
