/*
 * Asks whether the activity should explain a permission before requesting it again.
 */
package unnamed;

import android.app.Activity;

public final class PermissionRationale {
    public static boolean shouldShow(Activity activity, String permission) {
        return activity.shouldShowRequestPermissionRationale(permission);
    }
}
