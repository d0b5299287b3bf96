package unnamed;

/** A change of data that an UpdateListener hears of. */
public interface DataEvent {
}
