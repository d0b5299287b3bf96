package unnamed;

import android.os.IBinder;

/** A session known by its token and id, with its policy. */
public abstract class SessionBase {
    public final IBinder sessionToken;
    public final String sessionId;
    public final int policy;

    protected SessionBase(IBinder sessionToken, String sessionId, int policy) {
        this.sessionToken = sessionToken;
        this.sessionId = sessionId;
        this.policy = policy;
    }
}
