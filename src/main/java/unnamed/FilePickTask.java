/*
 * Copies a picked document off the main thread, then posts either the map from
 * copyPickedFileToCache or a PICK_ERR error to the main looper, where the Flutter result is
 * answered. Both the success path and the error path answer pending exactly once.
 */
package unnamed;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import app.ixverix.britain_acad_login_portal.MainActivity;

import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;

/** Copies a picked document into the cache on its own thread and replies on the main looper. */
public final class FilePickTask implements Runnable {
    public final MainActivity activity;
    public final Uri uri;
    public final MethodChannel.Result pending;

    public FilePickTask(MainActivity activity, Uri uri, MethodChannel.Result pending) {
        this.activity = activity;
        this.uri = uri;
        this.pending = pending;
    }

    @Override
    public void run() {
        // Built on the worker thread but bound to the main looper, so the posted replies run on
        // the main thread.
        Handler main = new Handler(Looper.getMainLooper());
        try {
            HashMap picked = activity.copyPickedFileToCache(uri);
            main.post(() -> pending.success(picked));
        } catch (Exception e) {
            // An exception with no message gets a fixed text, so the error reply always carries
            // one.
            String message = e.getMessage();
            String text = message != null ? message : "Could not read the selected file.";
            main.post(() -> pending.error("PICK_ERR", text, null));
        }
    }
}
