package unnamed;

/** Manages the loaders of a host. */
public abstract class LoaderManager {
}
