/*
 * Picks one of three print paths from the target address and runs it on a worker thread. It then
 * posts TRUE, or a PRINT_ERR error, to the main looper. Any exception thrown by the chosen print
 * method becomes the error reply.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

import app.ixverix.britain_acad_login_portal.MainActivity;

import io.flutter.plugin.common.MethodChannel;

/** Sends receipt bytes to the chosen printer on its own thread and replies on the main looper. */
public final class PrintJob implements Runnable {
    public final String address;
    public final MainActivity activity;
    public final byte[] bytes;
    public final MethodChannel.Result result;

    public PrintJob(String address, MainActivity activity, byte[] bytes, MethodChannel.Result result) {
        this.address = address;
        this.activity = activity;
        this.bytes = bytes;
        this.result = result;
    }

    @Override
    public void run() {
        Handler main = new Handler(Looper.getMainLooper());
        try {
            // Two fixed addresses select the built-in print services; any other string is passed
            // on as an RFCOMM device address. A null address throws here and is answered as
            // PRINT_ERR.
            if (address.equals("SENRAISE_BUILTIN")) {
                activity.printViaSenraiseService(bytes);
            } else if (address.equals("SUNMI_BUILTIN")) {
                activity.printViaSunmiService(bytes);
            } else {
                activity.printOverRfcomm(address, bytes);
            }
            // Posted only when the print call returned without throwing.
            main.post(() -> result.success(Boolean.TRUE));
        } catch (Exception e) {
            String message = e.getMessage();
            String text = message != null ? message : "Printing failed.";
            main.post(() -> result.error("PRINT_ERR", text, null));
        }
    }
}
