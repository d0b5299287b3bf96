/*
 * Takes a hardware scanner's broadcast and tries a set of known extra keys in order, stopping at
 * the first non-blank value. It sends that text trimmed to the sink stored by
 * PdaScanEventsHandler. A broadcast is dropped when it has no extras, no usable value, or no
 * listener.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import app.ixverix.britain_acad_login_portal.MainActivity;

import io.flutter.plugin.common.EventChannel;

/** Passes the text of a hardware scanner's broadcast to the listening Dart stream. */
public final class ScannerReceiver extends BroadcastReceiver {
    /** The extras under which the scanner families put their result, in the order tried. */
    private static final String[] DATA_KEYS = {"data", "barcode_string", "scannerdata", "SCAN_BARCODE1",
            "decode_data", "value"};

    public final MainActivity activity;

    public ScannerReceiver(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle extras = intent == null ? null : intent.getExtras();
        if (extras == null) {
            return;
        }
        String text = null;
        for (String key : DATA_KEYS) {
            // An extra can be of any type: byte arrays are decoded as UTF-8, and any other value
            // goes through toString.
            Object value = extras.get(key);
            if (value instanceof byte[]) {
                text = new String((byte[]) value, Charsets.UTF8);
            } else if (value != null) {
                text = value.toString();
            }
            // A blank value does not stop the loop but stays in text until a later non-null value
            // replaces it. For example, data "  " with value "123" gives "123". If no later key is
            // set, the blank text is rejected below.
            if (text != null && !StringUtils.isBlank(text)) {
                break;
            }
        }
        EventChannel.EventSink sink = activity.pdaScanEventSink;
        if (text == null || StringUtils.isBlank(text) || sink == null) {
            return;
        }
        // Trimmed before sending, so " ABC123\n" arrives as "ABC123".
        sink.success(StringUtils.trim(text).toString());
    }
}
