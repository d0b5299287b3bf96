/*
 * Tests the install_info channel's reply and the activity's lifecycle. On create, the activity
 * binds the built-in printer service when its package is installed. On destroy, the BLE scan, the
 * scanner receiver, the service binding and the registered receivers must all be gone. Without the
 * printer package nothing is bound.
 */
package app.ixverix.britain_acad_login_portal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standins.PrinterServiceBinder;

/** Install info, and the activity's life. */
@RunWith(RobolectricTestRunner.class)
public class InstallInfoAndLifeTest extends ChannelTestBase {
    @Test
    public void installInfoReportsThisPackageAndItsVersion() throws Exception {
        Map<?, ?> info = call("install_info", "getInstallInfo").map();
        // The reply must have exactly eight keys.
        assertEquals(8, info.size());
        assertEquals("app.ixverix.britain_acad_login_portal", info.get("package_name"));
        assertEquals("1.0.0", info.get("app_version"));
        assertEquals("1", info.get("build_number"));
        assertTrue(((String) info.get("os_version")).startsWith("Android "));
        // An unknown method must answer notImplemented rather than an error.
        assertEquals("notImplemented", call("install_info", "getVersion").kind);
    }

    @Test
    public void createBindsTheSenraiseServiceAndDestroyReleasesEverything() throws Exception {
        // The printer is installed before start because binding happens when the activity is
        // created.
        PrinterServiceBinder binder = installPrinter(true);
        start();
        assertTrue(activity.serviceBound);
        assertSame(binder, activity.printerBinder);
        grant("android.permission.BLUETOOTH_SCAN", "android.permission.BLUETOOTH_CONNECT");
        // Listening on both streams starts a BLE scan and registers the scanner receiver, which
        // teardown must then undo.
        listen("ble_attendance_scan");
        listen("pda_scanner_events");
        assertTrue(activity.scanReceiverRegistered);

        controller.pause().stop().destroy();
        // Idling after destroy runs any teardown work the activity posted.
        idle();
        assertNull(activity.bleScanner);
        assertFalse(activity.scanReceiverRegistered);
        assertFalse(activity.serviceBound);
        assertNull(activity.printerBinder);
        assertEquals(0, shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().size());
        assertEquals(0, shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().size());
        assertEquals(0, shadowOf(adapter().getBluetoothLeScanner()).getActiveScans().size());
    }

    @Test
    public void noServiceIsBoundWithoutTheSenraisePrinter() {
        // Without an installed printer package, starting binds nothing.
        start();
        assertFalse(activity.serviceBound);
        assertEquals(0, shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().size());
    }
}
