package unnamed;

/** The view model that keeps a loader manager's loaders. */
public final class LoaderViewModel {
    public static final ViewModelProvider.Factory FACTORY = modelClass -> new LoaderViewModel();

    public final LoaderInfoArray loaders = new LoaderInfoArray();
}
