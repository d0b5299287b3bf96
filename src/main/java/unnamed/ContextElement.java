/*
 * A single element acts as a one-element chain matched by key equality, so it can stand wherever a
 * chain is expected.
 */
package unnamed;

/** A one-element context chain. */
public class ContextElement extends ContextChain {
    public final Object key;
    public final String name;

    public ContextElement(Object key, String name) {
        this.key = key;
        this.name = name;
    }

    public Object getKey() {
        return key;
    }

    @Override
    public ContextElement get(Object key) {
        // The stored key is the receiver of equals, so a null argument gives null rather than
        // throwing.
        return this.key.equals(key) ? this : null;
    }

    @Override
    public ContextChain minusKey(Object key) {
        // Removing its own key yields the shared empty chain; any other key leaves the element as
        // it is.
        return this.key.equals(key) ? EmptyContext.INSTANCE : this;
    }

    @Override
    public Object fold(Object initial, BinaryFunction operation) {
        return operation.invoke(initial, this);
    }

    @Override
    public String toString() {
        return name;
    }
}
