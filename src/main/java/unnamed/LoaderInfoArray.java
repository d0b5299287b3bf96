package unnamed;

/** Loader infos by loader id, in two parallel arrays of which the first size entries count. */
public final class LoaderInfoArray {
    public int size;
    public int[] keys = new int[0];
    public Object[] values = new Object[0];
}
