package unnamed;

/** The key of the interceptor element, which a context chain keeps last. */
public final class InterceptorKey {
    public static final InterceptorKey INSTANCE = new InterceptorKey();

    private InterceptorKey() {
    }
}
