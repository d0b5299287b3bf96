package unnamed;

/** What owns a startup task. */
public interface TaskOwner {
}
