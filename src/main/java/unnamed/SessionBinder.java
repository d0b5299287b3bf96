package unnamed;

import android.os.IBinder;

public final class SessionBinder extends SessionBase {
  public SessionBinder(IBinder sessionToken, String sessionId, int policy) {
    super(sessionToken, sessionId, policy);
  }
}
