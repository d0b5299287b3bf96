package unnamed;

/** An event to be sent, compared by value. */
public abstract class Event {
}
