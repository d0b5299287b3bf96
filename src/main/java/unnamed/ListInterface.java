package unnamed;

import java.util.List;

/** A list that can be made read-only. */
public interface ListInterface<E> extends List<E> {
}
