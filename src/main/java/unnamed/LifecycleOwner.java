package unnamed;

/** What has a lifecycle, such as an activity. */
public interface LifecycleOwner {
}
