package unnamed;

/** The states of a lifecycle, from the first to the most active. */
public enum LifecycleState {
    INITIALIZED,
    CREATED,
    STARTED,
    RESUMED
}
