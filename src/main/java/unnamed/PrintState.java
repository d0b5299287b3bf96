package unnamed;

/** Marks that a page's print dialog has been opened, so a second page load opens none. */
public final class PrintState {
    public boolean printed;
}
