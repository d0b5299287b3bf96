/*
 * Exercises the app's scanner method channel and its event channel under Robolectric, through the
 * helpers inherited from ChannelTestBase. The decode tests use ZXing to write real barcode images
 * into a temporary folder and pass their paths as the "path" argument. They expect either the
 * encoded text back or a successful reply whose value is null. The permission tests read the
 * prompt the app raises, feed answers back, and check the granted and permanentlyDenied flags of
 * each reply. The event test sends platform broadcasts and collects what reaches the listener
 * until the stream is cancelled.
 */
package app.ixverix.britain_acad_login_portal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Decode a code from a file, camera and media permissions, hardware-scanner events. */
@RunWith(RobolectricTestRunner.class)
public class ScannerChannelTest extends ChannelTestBase {
    /**
     * The permission name that the tests compare against prompts and grant directly.
     */
    private static final String CAMERA = "android.permission.CAMERA";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** A PNG of the code, as a camera or a screenshot would have saved it. */
    private String image(String text, BarcodeFormat format, int width, int height) throws Exception {
        // The writer returns a matrix of exactly the requested width and height, so each bit maps
        // to one pixel: a set bit becomes black and a clear bit white.
        BitMatrix matrix = new MultiFormatWriter().encode(text, format, width, height);
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                image.setRGB(x, y, matrix.get(x, y) ? 0x000000 : 0xFFFFFF);
            }
        }
        // The file is named from the text's hashCode, and TemporaryFolder.newFile refuses a name
        // that already exists, so the texts used in one test need distinct hash codes.
        File file = folder.newFile(text.hashCode() + ".png");
        ImageIO.write(image, "png", file);
        return file.getAbsolutePath();
    }

    @Test
    public void decodesQrAndBarcodeFiles() throws Exception {
        // A square QR image and a wide, short CODE_128 image must each decode back to the exact
        // text, including the space in "ITEM 778".
        assertEquals("PDA-ORDER-1042", call("pda_scanner", "decodeBarcodeFromFile", "path", image("PDA-ORDER-1042", BarcodeFormat.QR_CODE, 300, 300)).value);
        assertEquals("ITEM 778", call("pda_scanner", "decodeBarcodeFromFile", "path", image("ITEM 778", BarcodeFormat.CODE_128, 400, 120)).value);
    }

    @Test
    public void undecodableInputGivesNull() throws Exception {
        // A path of a single space still gets a success reply, but with a null value rather than
        // an error.
        Reply blank = send("pda_scanner", "decodeBarcodeFromFile", "path", " ");
        assertEquals("success", blank.kind);
        assertNull(blank.value);
        // A file with a .png name but plain text inside also decodes to null, without an error
        // reply.
        File text = folder.newFile("note.png");
        Files.writeString(text.toPath(), "not an image");
        Reply notImage = call("pda_scanner", "decodeBarcodeFromFile", "path", text.getAbsolutePath());
        assertEquals("success", notImage.kind);
        assertNull(notImage.value);
    }

    @Test
    public void cameraPermissionHeldPromptedAllowedOrDenied() throws Exception {
        Reply reply = call("pda_scanner", "requestCameraPermission");
        assertEquals(List.of(CAMERA), prompt());
        // With the second argument false the reply is not granted. The third argument decides
        // permanentlyDenied: true here gives false, and false on the next request gives true.
        answer(reply, false, true);
        assertEquals(Map.of("granted", false, "permanentlyDenied", false), reply.value);
        reply = call("pda_scanner", "requestCameraPermission");
        answer(reply, false, false);
        assertEquals(Map.of("granted", false, "permanentlyDenied", true), reply.value);
        reply = call("pda_scanner", "requestCameraPermission");
        answer(reply, true, false);
        assertEquals(Map.of("granted", true, "permanentlyDenied", false), reply.value);
        // Once the permission is granted, a request sent again reports granted too.
        assertEquals(Map.of("granted", true, "permanentlyDenied", false), send("pda_scanner", "requestCameraPermission").value);
    }

    @Test
    public void mediaPermissionsAskOnlyForWhatIsMissing() throws Exception {
        // camera=false limits the request to audio, so only RECORD_AUDIO is prompted.
        Reply reply = call("pda_scanner", "requestMediaPermissions", "camera", false);
        assertEquals(List.of("android.permission.RECORD_AUDIO"), prompt());
        answer(reply, true, false);
        assertEquals(Map.of("granted", true), reply.value);
        // Without the camera argument both permissions are wanted, but audio is already held from
        // the previous answer, so only CAMERA is prompted.
        reply = call("pda_scanner", "requestMediaPermissions");
        assertEquals(List.of(CAMERA), prompt());
        answer(reply, false, false);
        assertEquals(Map.of("granted", false), reply.value);
        // With CAMERA granted directly, nothing is missing and the reply is granted.
        grant(CAMERA);
        assertEquals(Map.of("granted", true), send("pda_scanner", "requestMediaPermissions").value);
    }

    @Test
    public void openAppSettingsShowsThisAppsDetails() throws Exception {
        // The call replies true and starts the system settings screen for the app's own package,
        // given as a package: URI.
        assertEquals(true, call("pda_scanner", "openAppSettings").value);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", started.getAction());
        assertEquals("package:app.ixverix.britain_acad_login_portal", started.getDataString());
    }

    @Test
    public void scannerBroadcastsBecomeTrimmedEvents() {
        List<Object> events = listen("pda_scanner_events");
        // The two broadcast actions carry the code under different extra keys. Each value is
        // trimmed of spaces, tabs and newlines, and a value that trims to nothing produces no
        // event, so three broadcasts yield two events.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("android.scanner.scan").putExtra("data", "  4006381333931 \n"));
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("nlscan.action.SCANNER_RESULT").putExtra("SCAN_BARCODE1", "\tBOX-12 "));
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("android.scanner.scan").putExtra("data", "   "));
        idle();
        assertEquals(List.of("4006381333931", "BOX-12"), events);
        // After the stream is cancelled, a later broadcast adds no event, so the count stays at
        // two.
        messenger().cancel("com.biakw.portal/pda_scanner_events", null);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("android.scanner.scan").putExtra("data", "late"));
        idle();
        assertEquals(2, events.size());
    }
}
