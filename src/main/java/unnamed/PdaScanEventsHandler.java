/*
 * Links the hardware-scanner stream to ScannerReceiver. Listening stores the sink the receiver
 * reads and registers the receiver; cancelling clears the sink.
 */
package unnamed;

import app.ixverix.britain_acad_login_portal.MainActivity;

import io.flutter.plugin.common.EventChannel;

/** The hardware-scanner stream: listening registers the broadcast receiver. */
public final class PdaScanEventsHandler implements EventChannel.StreamHandler {
    public final MainActivity activity;

    public PdaScanEventsHandler(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onListen(Object arguments, EventChannel.EventSink events) {
        activity.pdaScanEventSink = events;
        activity.registerScanReceiver();
    }

    @Override
    public void onCancel(Object arguments) {
        // Only the sink is cleared here; ScannerReceiver checks it and drops scans while it is
        // null.
        activity.pdaScanEventSink = null;
    }
}
