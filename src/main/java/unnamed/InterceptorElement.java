package unnamed;

/** The context element under the interceptor key. */
public class InterceptorElement extends ContextElement {
    public InterceptorElement(String name) {
        super(InterceptorKey.INSTANCE, name);
    }
}
