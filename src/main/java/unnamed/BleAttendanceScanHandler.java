/*
 * Answers a Dart listen on the beacon stream by starting a low-latency BLE scan, or by sending one
 * error when a precondition fails. The sink is stored on the activity before any check, so even a
 * listen that only got an error leaves it set until onCancel clears it. BleScanCallback reads that
 * same sink for every result. Scanner and callback go onto the activity only once startScan has
 * returned, so stopBleScan can later find the running scan.
 */
package unnamed;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanSettings;

import app.ixverix.britain_acad_login_portal.MainActivity;

import io.flutter.plugin.common.EventChannel;

import java.util.List;

/** The attendance-beacon stream: listening starts a BLE scan filtered on the attendance service. */
public final class BleAttendanceScanHandler implements EventChannel.StreamHandler {
    public final MainActivity activity;

    public BleAttendanceScanHandler(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onListen(Object arguments, EventChannel.EventSink events) {
        activity.bleScanEventSink = events;
        // The checks run in order: permission, then adapter, then scanner. The first that fails
        // sends its error and ends the listen with no scan started.
        if (!activity.hasBluetoothScanPermissions()) {
            events.error("NO_PERMISSION", "Bluetooth scan permission is required.", null);
            return;
        }
        BluetoothAdapter adapter = activity.getBluetoothAdapter();
        if (adapter == null || !adapter.isEnabled()) {
            events.error("BLUETOOTH_OFF", "Bluetooth is turned off or not available.", null);
            return;
        }
        BluetoothLeScanner scanner = adapter.getBluetoothLeScanner();
        if (scanner == null) {
            events.error("NO_SCANNER", "BLE scanner not available on this device.", null);
            return;
        }
        // A previous scan is stopped first, so at most one scan runs.
        activity.stopBleScan();
        BleScanCallback callback = new BleScanCallback(activity);
        // The filter limits results to devices advertising the attendance service UUID.
        List filters = Lists.listOf(new ScanFilter[]{new ScanFilter.Builder().setServiceUuid(activity.attendanceServiceUuid).build()});
        ScanSettings settings = new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build();
        try {
            scanner.startScan(filters, settings, callback);
        } catch (Exception e) {
            String message = e.getMessage();
            events.error("SCAN_ERR", message != null ? message : "Could not start BLE scan.", null);
            return;
        }
        // Recorded only after startScan returns, so a start that threw never stores this scanner
        // and callback.
        activity.bleScanner = scanner;
        activity.bleScanCallback = callback;
    }

    @Override
    public void onCancel(Object arguments) {
        // With the sink cleared, any result still delivered is dropped, since onScanResult returns
        // on a null sink.
        activity.stopBleScan();
        activity.bleScanEventSink = null;
    }
}
