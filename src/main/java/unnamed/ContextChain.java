package unnamed;

/** An immutable chain of context elements, at most one per key. */
public abstract class ContextChain {
    /** The element under key, or null. */
    public abstract ContextElement get(Object key);

    /** This chain without the element under key. */
    public abstract ContextChain minusKey(Object key);

    /** Folds the elements from the oldest to the newest into initial. */
    public abstract Object fold(Object initial, BinaryFunction operation);

    /** This chain with the elements of context added; an added key replaces the same key here. */
    public ContextChain plus(ContextChain context) {
        if (context == EmptyContext.INSTANCE) {
            return this;
        }
        return (ContextChain) context.fold(this, new DispatchFunction(2));
    }
}
