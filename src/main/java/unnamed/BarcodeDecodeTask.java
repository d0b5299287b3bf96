package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import app.ixverix.britain_acad_login_portal.MainActivity;

import com.google.zxing.MultiFormatReader;

import io.flutter.plugin.common.MethodChannel;

/** Reads the text of a code in an image file on its own thread and replies on the main looper. */
public final class BarcodeDecodeTask implements Runnable {
    public final MainActivity activity;
    public final String path;
    public final MethodChannel.Result result;

    public BarcodeDecodeTask(MainActivity activity, String path, MethodChannel.Result result) {
        this.activity = activity;
        this.path = path;
        this.result = result;
    }

    @Override
    public void run() {
        Handler main = new Handler(Looper.getMainLooper());
        try {
            // A file that is no image decodes to null and is answered with null.
            Bitmap bitmap = BitmapFactory.decodeFile(path);
            String text = bitmap == null ? null : MainActivity.decodeQrFromBitmap(new MultiFormatReader(), bitmap);
            main.post(() -> result.success(text));
        } catch (Exception e) {
            String message = e.getMessage();
            String text = message != null ? message : "Could not decode the image.";
            main.post(() -> result.error("DECODE_ERR", text, null));
        }
    }
}
