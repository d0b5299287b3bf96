/*
 * Renders a QR code to PNG with createQrCodePng on a worker thread. It then posts the bytes, or a
 * QR_ERR error, to the main looper, where the Flutter result is answered.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

import app.ixverix.britain_acad_login_portal.MainActivity;

import io.flutter.plugin.common.MethodChannel;

/** Renders a QR code to PNG bytes on its own thread and replies on the main looper. */
public final class QrPngTask implements Runnable {
    public final MainActivity activity;
    public final String data;
    public final int size;
    public final MethodChannel.Result result;

    public QrPngTask(MainActivity activity, String data, int size, MethodChannel.Result result) {
        this.activity = activity;
        this.data = data;
        this.size = size;
        this.result = result;
    }

    @Override
    public void run() {
        Handler main = new Handler(Looper.getMainLooper());
        try {
            // The arguments go as size then data, the reverse of the constructor's order.
            byte[] png = MainActivity.createQrCodePng(size, data);
            main.post(() -> result.success(png));
        } catch (Exception e) {
            String message = e.getMessage();
            // A fixed text stands in when the exception has no message.
            String text = message != null ? message : "Could not create the QR code.";
            main.post(() -> result.error("QR_ERR", text, null));
        }
    }
}
