package unnamed;

public final class Checks {
    /** Throws, so the caller's error path replies with this message. */
    public static void fail(String message) {
        throw new IllegalStateException(message);
    }

    public static void throwNullPointer(String message) {
        throw new NullPointerException(message);
    }
}
