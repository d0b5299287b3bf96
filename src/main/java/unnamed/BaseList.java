package unnamed;

import java.util.AbstractList;

/** Base of the lists here. */
public abstract class BaseList<E> extends AbstractList<E> {
}
