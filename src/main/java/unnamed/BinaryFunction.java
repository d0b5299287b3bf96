package unnamed;

/** A function of two arguments. */
public interface BinaryFunction {
    Object invoke(Object param1, Object param2);
}
