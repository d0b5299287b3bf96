package unnamed;

/** Base of the results here. */
public abstract class BaseResult {
}
