package unnamed;

/**
 * Maps lifecycle-{@link LifecycleState}s to events ({@link LifecycleEvent}s).
 */
public final class LifecycleEventMapper {

    public static LifecycleEvent upFrom(LifecycleState state) {
        switch (state) {
            case CREATED:
                return LifecycleEvent.ON_START;
            case STARTED:
                return LifecycleEvent.ON_RESUME;
            case INITIALIZED:
                return LifecycleEvent.ON_CREATE;
            default:
                return null;
        }
    }

    public static LifecycleEvent downFrom(LifecycleState state) {
        switch (state) {
            case CREATED:
                return LifecycleEvent.ON_DESTROY;
            case STARTED:
                return LifecycleEvent.ON_STOP;
            case RESUMED:
                return LifecycleEvent.ON_PAUSE;
            default:
                return null;
        }
    }
}
