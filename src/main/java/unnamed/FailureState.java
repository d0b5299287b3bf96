package unnamed;

/** The outcome of a failed computation: its cause, and whether the failure was handled. */
public final class FailureState {
    public final boolean handled;
    public final Throwable cause;

    public FailureState(boolean handled, Throwable cause) {
        this.handled = handled;
        this.cause = cause;
    }
}
