/*
 * Declares paired register and unregister calls for an Observer.
 */
package app.compose;

public interface ObserverRegistry {
    public void registerObserver(Observer observer);

    public void unregisterObserver(Observer observer);
}
