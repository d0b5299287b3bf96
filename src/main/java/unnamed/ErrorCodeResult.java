package unnamed;

public final class ErrorCodeResult extends BaseResult {
    public final int code;

    public ErrorCodeResult(final int code) {
        this.code = code;
    }
}
