package unnamed;

import android.content.Context;

public final class Permissions {
    /** PERMISSION_GRANTED when the context holds the permission, else PERMISSION_DENIED. */
    public static int checkSelfPermission(Context context, String permission) {
        return context.checkSelfPermission(permission);
    }
}
