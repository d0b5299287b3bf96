package unnamed;

/** Carries a value from a callback thread to the thread waiting for it. */
public final class ResultHolder {
    public volatile Object value;
}
