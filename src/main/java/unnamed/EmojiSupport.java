package unnamed;

/** The process-wide emoji support, loaded once it has been set up. */
public final class EmojiSupport {
    public static volatile EmojiSupport instance;
    public volatile boolean loaded;

    public static EmojiSupport get() {
        EmojiSupport support = instance;
        if (support == null) {
            throw new IllegalStateException("EmojiSupport is not initialized.");
        }
        return support;
    }

    public void load() {
        loaded = true;
    }
}
