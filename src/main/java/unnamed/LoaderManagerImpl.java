package unnamed;

import java.io.PrintWriter;

public final class LoaderManagerImpl extends LoaderManager {
    public final LifecycleOwner host;
    public final LoaderViewModel viewModel;

    public LoaderManagerImpl(LifecycleOwner host, ViewModelStoreOwner owner) {
        this.host = host;
        this.viewModel = (LoaderViewModel) new ViewModelProvider(owner, LoaderViewModel.FACTORY).get(LoaderViewModel.class);
    }

    public final void dump(String prefix, PrintWriter writer) {
        if (viewModel.loaders.size > 0) {
            writer.print(prefix); writer.println("Loaders:");
            LoaderInfoArray infos = viewModel.loaders;
            if (infos.size > 0) {
                if (infos.values[0] != null) {
                    Fail.raise();
                } else {
                    writer.print(prefix);
                    writer.print("  #");
                    writer.print(
                            infos.keys[0]);
                    writer.print(": ");
                    throw null;
                }
            }
        }
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(128);
        sb.append("LoaderManager{");
        sb.append(Integer.toHexString(System.identityHashCode(this)));
        sb.append("");
        String simpleName = host.getClass().getSimpleName();
        // Anonymous classes have no simple name; use the class name without its package
        if (simpleName.length() <= 0) {
            simpleName = host.getClass().getName();
            int lastDot = simpleName.lastIndexOf('.');
            if (lastDot > 0) {
                simpleName = simpleName.substring(lastDot + 1);
            }
        }
        sb.append(simpleName);
        sb.append('{');
        sb.append(Integer.toHexString(System.identityHashCode(host)));
        sb.append("}}");
        return sb.toString();
    }
}
