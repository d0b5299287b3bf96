/*
 * Runnable that, when built with no arguments, loads the shared EmojiSupport instance inside a
 * trace section; built with the two-argument constructor, it does nothing when run.
 */
package unnamed;

import android.os.Trace;

public final class EmojiInitTask implements Runnable {
    public final int kind;

    public EmojiInitTask() {
        this.kind = 1;
    }

    public final void run() {
        switch (this.kind) {
            case 0:
                return;
            default:
                boolean initialized = true;
                try {
                    Trace.beginSection("EmojiCompat.EmojiCompatInitializer.run");
                    // Loading is skipped without error when no instance has been set yet.
                    if (EmojiSupport.instance == null) {
                        initialized = false;
                    }
                    if (initialized) {
                        EmojiSupport.get().load();
                    }
                } catch (Throwable th) {
                    // endSection runs on both the normal and the throwing path, so the trace
                    // section opened above is closed before any error propagates.
                    Trace.endSection();
                    throw th;
                }
                Trace.endSection();
                return;
        }
    }

    public EmojiInitTask(TaskOwner owner, int i) {
        this.kind = 0;
    }
}
