package unnamed;

/** A result that completes once; later completions are ignored. */
public final class PendingResult {
    public Object outcome;
    public boolean completed;

    /** Completes with the outcome; false when already completed. */
    public synchronized boolean completeWith(Object outcome) {
        if (completed) {
            return false;
        }
        this.outcome = outcome;
        this.completed = true;
        return true;
    }
}
