package unnamed;

import android.app.Activity;

public final class PermissionRequests {
    /** Raises the prompt; the answer comes to the activity's onRequestPermissionsResult. */
    public static void request(Activity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }
}
