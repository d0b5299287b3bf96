package unnamed;

/** The message type of the entries of a ProtoEventList. */
public final class EventMessage {
}
