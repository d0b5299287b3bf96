package unnamed;

import java.io.Closeable;

public final class Closeables {
    /**
     * Closes the resource. When an earlier failure is given, a failure to close is added to it as
     * suppressed, so the first failure is the one that propagates.
     */
    public static void closeFinally(Closeable closeable, Throwable cause) throws java.io.IOException {
        if (closeable == null) {
            return;
        }
        if (cause == null) {
            closeable.close();
            return;
        }
        try {
            closeable.close();
        } catch (Throwable closeFailure) {
            cause.addSuppressed(closeFailure);
        }
    }
}
