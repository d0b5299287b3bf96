/*
 * A node of a persistent linked chain that adds one newest element to an older chain. Lookup,
 * removal and folding recurse through left toward the oldest element.
 */
package unnamed;

/** A context chain of a shorter chain and one newer element. */
public final class CombinedContext extends ContextChain {
    public final ContextChain left;
    public final ContextElement element;

    public CombinedContext(ContextChain left, ContextElement element) {
        this.left = left;
        this.element = element;
    }

    @Override
    public ContextElement get(Object key) {
        // The newest element is checked first, then the older chain.
        ContextElement found = element.get(key);
        return found != null ? found : left.get(key);
    }

    @Override
    public ContextChain minusKey(Object key) {
        // Keys are unique per chain, so when the newest element matches, the older chain is
        // returned whole with no deeper search.
        if (element.get(key) != null) {
            return left;
        }
        ContextChain newLeft = left.minusKey(key);
        // An unchanged older chain means the key was absent. The same node is returned, so callers
        // can detect "no change" by identity.
        if (newLeft == left) {
            return this;
        }
        // A node whose older chain became empty collapses to its single element; for example,
        // removing A's key from [A, B] yields B alone.
        return newLeft == EmptyContext.INSTANCE ? element : new CombinedContext(newLeft, element);
    }

    @Override
    public Object fold(Object initial, BinaryFunction operation) {
        // The older chain folds first, so operation sees elements oldest to newest.
        return operation.invoke(left.fold(initial, operation), element);
    }

    @Override
    public String toString() {
        return "[" + fold("", new DispatchFunction(1)) + "]";
    }
}
