/*
 * Keeps one model per owner and class. get looks up the owner's map in a shared weak-keyed
 * registry, creates that map and then the model through the factory only when they are missing,
 * and does all of this under one lock.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

/** Gives an owner's view model of a class, made by the factory on first use. */
public final class ViewModelProvider {
    /**
     * Weak keys let an owner's entry go once the owner is otherwise unreachable. Every read and
     * write happens inside the synchronized block in get.
     */
    private static final Map<ViewModelStoreOwner, Map<Class, Object>> STORES = new WeakHashMap<>();

    public final ViewModelStoreOwner owner;
    public final Factory factory;

    public ViewModelProvider(ViewModelStoreOwner owner, Factory factory) {
        this.owner = owner;
        this.factory = factory;
    }

    public Object get(Class modelClass) {
        synchronized (STORES) {
            Map<Class, Object> store = STORES.get(owner);
            if (store == null) {
                store = new HashMap<>();
                STORES.put(owner, store);
            }
            Object model = store.get(modelClass);
            if (model == null) {
                model = factory.create(modelClass);
                store.put(modelClass, model);
            }
            return model;
        }
    }

    /** Makes view models. */
    public interface Factory {
        Object create(Class modelClass);
    }
}
