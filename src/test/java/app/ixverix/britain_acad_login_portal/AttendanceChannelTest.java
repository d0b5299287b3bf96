/*
 * Tests the ble_attendance method channel and the ble_attendance_scan event channel through the
 * ChannelTestBase helpers. Identity tests check that the key call answers the same map twice and
 * that its signatures verify against the reported public key. Permission tests answer the system
 * prompt and read back the granted and Bluetooth flags. The QR test decodes the returned PNG with
 * ZXing. The scan tests inject synthetic adverts into the running shadow scans and watch the
 * collected event list.
 */
package app.ixverix.britain_acad_login_portal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothLeScanner;
import org.robolectric.util.ReflectionHelpers;

/** Device identity and signatures, BLE permissions, QR PNG, the beacon stream. */
@RunWith(RobolectricTestRunner.class)
public class AttendanceChannelTest extends ChannelTestBase {
    private static final String SCAN = "android.permission.BLUETOOTH_SCAN";
    private static final String CONNECT = "android.permission.BLUETOOTH_CONNECT";

    /** An attendance beacon (service b1a4 with its data) is seen by the running scans that match it. */
    private void beacon(String address, int rssi, byte[] data) {
        // The advert is the fixed 11-byte header followed by the data, so three data bytes give a
        // 14-byte advert.
        byte[] advert = new byte[11 + data.length];
        System.arraycopy(new byte[]{2, 0x01, 0x06, 3, 0x03, (byte) 0xa4, (byte) 0xb1, (byte) (3 + data.length), 0x16, (byte) 0xa4, (byte) 0xb1}, 0, advert, 0, 11);
        System.arraycopy(data, 0, advert, 11, data.length);
        // The raw advert is parsed into a ScanRecord through a reflective call, so the filters
        // below can match on its parsed fields, as they would for a real advertisement.
        ScanRecord record = ReflectionHelpers.callStaticMethod(ScanRecord.class, "parseFromBytes",
                ReflectionHelpers.ClassParameter.from(byte[].class, advert));
        // The device comes from the adapter by address, and no name is set on it, which is why the
        // stream later reports an empty name.
        ScanResult result = new ScanResult(adapter().getRemoteDevice(address), record, rssi, 0);
        // Only scans the app has started and not yet stopped are visited, and the result is
        // delivered once for every filter it matches. With no active scan the beacon is simply
        // lost.
        for (ShadowBluetoothLeScanner.ScanParams scan : shadowOf(adapter().getBluetoothLeScanner()).getActiveScans()) {
            for (ScanFilter filter : scan.scanFilters()) {
                if (filter.matches(result)) {
                    scan.scanCallback().onScanResult(1, result);
                }
            }
        }
    }

    @Test
    public void identityStaysAndSignaturesVerify() throws Exception {
        Map<?, ?> identity = call("ble_attendance", "getOrCreateHardwareKey").map();
        // A second call must answer a map equal to the first, so the key persists and is not
        // regenerated.
        assertEquals(identity, call("ble_attendance", "getOrCreateHardwareKey").value);
        assertTrue(((String) identity.get("device_id")).startsWith("and_"));
        assertEquals("android", identity.get("platform"));
        Signature verifier = Signature.getInstance("SHA256withECDSA");
        // The public key arrives as Base64 of an X.509 SubjectPublicKeyInfo. It is decoded into an
        // EC key for SHA256withECDSA verification.
        verifier.initVerify(KeyFactory.getInstance("EC").generatePublic(
                new X509EncodedKeySpec(Base64.getDecoder().decode((String) identity.get("public_key_spki_b64")))));
        // One verifier serves both payloads because verify resets the Signature to its state just
        // after initVerify.
        for (String payload : new String[]{"session:41|nonce:9f2", "session:42|nonce:0a1"}) {
            String signature = (String) call("ble_attendance", "signChallenge", "payload", payload).value;
            verifier.update(payload.getBytes(StandardCharsets.UTF_8));
            assertTrue(verifier.verify(Base64.getDecoder().decode(signature)));
        }
        assertEquals("EMPTY_PAYLOAD", call("ble_attendance", "signChallenge", "payload", "").code);
    }

    @Test
    public void blePermissionsHeldAllowedOrDenied() throws Exception {
        // The first request is not answered until the prompt is handled. The prompt must ask for
        // SCAN and then CONNECT, in that order.
        Reply reply = call("ble_attendance", "requestBlePermissions");
        assertEquals(List.of(SCAN, CONNECT), prompt());
        answer(reply, false, false);
        // Denying still succeeds with granted false. bluetoothEnabled is true because setUpHost
        // turned the adapter on.
        assertEquals(Map.of("granted", false, "bluetoothEnabled", true), reply.value);
        reply = call("ble_attendance", "requestBlePermissions");
        answer(reply, true, false);
        assertEquals(Map.of("granted", true, "bluetoothEnabled", true), reply.value);
        // Once the permissions are held no prompt opens, so send's single looper run is enough to
        // get the answer with Bluetooth off.
        shadowOf(adapter()).setEnabled(false);
        assertEquals(Map.of("granted", true, "bluetoothEnabled", false), send("ble_attendance", "requestBlePermissions").value);
    }

    @Test
    public void qrPngDecodesBackToItsData() throws Exception {
        byte[] png = (byte[]) call("ble_attendance", "generateQrPng", "data", "ATT|room-12|1766650000", "size", 300).value;
        // The PNG is decoded and must be exactly the requested 300 pixels wide.
        Bitmap bitmap = BitmapFactory.decodeByteArray(png, 0, png.length);
        assertEquals(300, bitmap.getWidth());
        int[] pixels = new int[300 * 300];
        // The ARGB pixels are fed to ZXing, which must read back the original text.
        bitmap.getPixels(pixels, 0, 300, 0, 0, 300, 300);
        assertEquals("ATT|room-12|1766650000", new MultiFormatReader().decode(
                new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(300, 300, pixels)))).getText());
        assertEquals("EMPTY_QR", call("ble_attendance", "generateQrPng", "data", "").code);
    }

    @Test
    public void beaconsStreamUntilCancelled() {
        // Permissions are granted before listening. Otherwise the stream errors at once, as
        // scanNeedsPermissionAndBluetooth shows.
        grant(SCAN, CONNECT);
        List<Object> events = listen("ble_attendance_scan");
        beacon("AA:BB:CC:DD:EE:01", -58, new byte[]{1, 2, 3});
        beacon("AA:BB:CC:DD:EE:02", -71, new byte[]{(byte) 0xff});
        // Events must arrive in beacon order. Each carries the address, an empty name, the given
        // rssi and the service data in Base64.
        assertEquals(List.of(
                Map.of("address", "AA:BB:CC:DD:EE:01", "name", "", "rssi", -58, "service_data_b64", "AQID"),
                Map.of("address", "AA:BB:CC:DD:EE:02", "name", "", "rssi", -71, "service_data_b64", "/w==")), events);
        // Cancelling through the messenger is what Dart does when it stops listening. The activity
        // must drop its scanner.
        messenger().cancel("com.biakw.portal/ble_attendance_scan", null);
        assertNull(activity.bleScanner);
        beacon("AA:BB:CC:DD:EE:03", -60, new byte[]{4});
        // A beacon sent after the cancel must add nothing, so the list stays at the two earlier
        // events.
        assertEquals(2, events.size());
    }

    @Test
    public void scanNeedsPermissionAndBluetooth() {
        // Without permission, listening yields exactly one NO_PERMISSION error and no events.
        assertEquals(List.of("error NO_PERMISSION"), listen("ble_attendance_scan"));
        grant(SCAN, CONNECT);
        shadowOf(adapter()).setEnabled(false);
        // With the permissions held but the adapter off, the error becomes BLUETOOTH_OFF and no
        // scanner is left behind.
        assertEquals(List.of("error BLUETOOTH_OFF"), listen("ble_attendance_scan"));
        assertNull(activity.bleScanner);
    }
}
