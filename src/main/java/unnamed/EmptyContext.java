/*
 * The one shared empty chain: lookups find nothing, and removal and folding change nothing.
 * ContextChain.plus and CombinedContext.minusKey compare against INSTANCE by identity.
 */
package unnamed;

/** The context chain without elements. */
public final class EmptyContext extends ContextChain {
    public static final EmptyContext INSTANCE = new EmptyContext();

    private EmptyContext() {
    }

    @Override
    public ContextElement get(Object key) {
        return null;
    }

    @Override
    public ContextChain minusKey(Object key) {
        return this;
    }

    @Override
    public Object fold(Object initial, BinaryFunction operation) {
        return initial;
    }

    @Override
    public ContextChain plus(ContextChain context) {
        // Skips the base fold, since there is nothing here that added elements could replace.
        return context;
    }

    @Override
    public String toString() {
        return "EmptyContext";
    }
}
