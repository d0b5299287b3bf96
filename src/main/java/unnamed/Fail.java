/*
 * Throws a fixed IllegalStateException when an internal check fails.
 */
package unnamed;

public final class Fail {
    public static void raise() {
        throw new IllegalStateException("Check failed.");
    }
}
