package unnamed;

/** The scope of an actor, whose pending result completes when the scope ends. */
public final class ActorScope {
    public final PendingResult completion;

    public ActorScope(PendingResult completion) {
        this.completion = completion;
    }
}
