package unnamed;

/** What keeps view models, one per class. */
public interface ViewModelStoreOwner {
}
