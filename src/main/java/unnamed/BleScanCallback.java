/*
 * Turns each scan result into a map of address, name, signal strength and Base64 service data, and
 * turns a scan failure into a stream error. Both methods read the activity's sink afresh on every
 * call, so once it is cleared nothing more is sent.
 */
package unnamed;

import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.util.Base64;

import app.ixverix.britain_acad_login_portal.MainActivity;

import io.flutter.plugin.common.EventChannel;

/** Sends each attendance beacon seen by the BLE scan to the listening Dart stream. */
public final class BleScanCallback extends ScanCallback {
    public final MainActivity activity;

    public BleScanCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onScanResult(int callbackType, ScanResult scanResult) {
        EventChannel.EventSink sink = activity.bleScanEventSink;
        if (sink == null || scanResult == null) {
            return;
        }
        // Reading the name can throw SecurityException when the platform denies access; the result
        // is still sent, with an empty name.
        String name = null;
        try {
            name = scanResult.getDevice().getName();
        } catch (SecurityException e) {
        }
        ScanRecord record = scanResult.getScanRecord();
        // A missing record or missing service data gives an empty string rather than null, so the
        // Dart side always gets the same four keys.
        byte[] serviceData = record == null ? null : record.getServiceData(activity.attendanceServiceUuid);
        // NO_WRAP keeps the Base64 text on one line, with no line breaks.
        sink.success(MapBuilder.build(
            new Pair("address", scanResult.getDevice().getAddress()),
            new Pair("name", name != null ? name : ""),
            new Pair("rssi", scanResult.getRssi()),
            new Pair("service_data_b64", serviceData != null ? Base64.encodeToString(serviceData, Base64.NO_WRAP) : "")
        ));
    }

    @Override
    public void onScanFailed(int errorCode) {
        EventChannel.EventSink sink = activity.bleScanEventSink;
        if (sink != null) {
            sink.error("SCAN_FAILED", "BLE scan failed with code " + errorCode + ".", null);
        }
    }
}
