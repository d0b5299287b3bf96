package unnamed;

import android.content.Context;

public final class Permissions {
    /** 0 (PERMISSION_GRANTED) when the context holds the permission, else -1. */
    public static int checkSelfPermission(Context context, String permission) {
        return context.checkSelfPermission(permission);
    }
}
