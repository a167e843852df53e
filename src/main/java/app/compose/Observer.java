package app.compose;

/** Something told about changes by an ObserverRegistry. */
public interface Observer {
}
