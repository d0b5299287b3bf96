package unnamed;

public abstract class EmptyBytes {
  public static final byte[] EMPTY = new byte[0];
}
