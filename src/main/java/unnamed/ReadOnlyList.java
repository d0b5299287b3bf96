package unnamed;

import java.util.RandomAccess;

public abstract class ReadOnlyList extends BaseList implements RandomAccess, ListInterface {
  public abstract void setReadOnly(boolean isReadOnly);
}
