/*
 * Tests the pda_printer channel. Listing merges the built-in services with bonded Bluetooth
 * devices. ESC/POS bytes go to a built-in binder or to an RFCOMM socket, depending on the address.
 * HTML goes through PrintManager, which the PrintDialog shadow replaces to record what would be
 * printed.
 */
package app.ixverix.britain_acad_login_portal;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintJob;
import android.print.PrintManager;
import android.webkit.WebView;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import standins.PrinterServiceBinder;

/** List printers, print ESC/POS bytes, print HTML through the print dialog. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PrinterChannelTest.PrintDialog.class)
public class PrinterChannelTest extends ChannelTestBase {
    private static final String CONNECT = "android.permission.BLUETOOTH_CONNECT";

    /** The system's print dialog: keeps the job name and the roll it opens with. */
    @Implements(PrintManager.class)
    public static class PrintDialog {
        /**
         * The field is static and outlives a test, so htmlOpensThePrintDialogOnTheRoll resets it
         * first.
         */
        static String opened;

        @Implementation
        protected PrintJob print(String jobName, PrintDocumentAdapter adapter, PrintAttributes attributes) {
            // Records the job name, the media size id and its width in mils, then returns no
            // PrintJob.
            opened = jobName + " " + attributes.getMediaSize().getId() + " " + attributes.getMediaSize().getWidthMils();
            return null;
        }
    }

    /**
     * Flattens each printer to "name flag" so the order and the likelihood can be checked in one
     * list.
     */
    private static List<Object> names(Map<?, ?> listing) {
        List<Object> names = new ArrayList<>();
        for (Object printer : (List<?>) listing.get("printers")) {
            names.add(((Map<?, ?>) printer).get("name") + " " + ((Map<?, ?>) printer).get("isLikelyPrinter"));
        }
        return names;
    }

    @Test
    public void listsBuiltInAndBondedPrintersLikelyFirst() throws Exception {
        // The headset is paired before the printer, yet the expected order is the built-in
        // printer, then likely printers, then the rest.
        installPrinter(true);
        pair("Headset", "00:11:22:33:44:02");
        pair("Kitchen Printer", "00:11:22:33:44:01");
        grant(CONNECT);
        Map<?, ?> listing = call("pda_printer", "getPairedPrinters").map();
        assertEquals(true, listing.get("ok"));
        assertEquals(true, listing.get("hasSenraise"));
        assertEquals(List.of("Built-in H10S / Senraise Thermal Printer true", "Kitchen Printer true", "Headset false"), names(listing));
    }

    @Test
    public void listingWithoutPermissionPromptsAndStillAnswers() throws Exception {
        pair("Kitchen Printer", "00:11:22:33:44:01");
        Reply reply = call("pda_printer", "getPairedPrinters");
        // The reply is still pending because the call opened a prompt, which asks for CONNECT
        // before SCAN.
        assertNull(reply.kind);
        assertEquals(List.of(CONNECT, "android.permission.BLUETOOTH_SCAN"), prompt());
        answer(reply, false, false);
        // Denying still answers successfully, with an empty printer list.
        assertEquals(List.of(), names(reply.map()));
    }

    @Test
    public void escPosBytesReachTheChosenPrinter() throws Exception {
        PrinterServiceBinder senraise = installPrinter(true);
        PrinterServiceBinder sunmi = installPrinter(false);
        pair("Kitchen Printer", "00:11:22:33:44:01");
        grant(CONNECT);
        byte[] receipt = {0x1b, 0x40, 'O', 'K', '\n'};
        // Each built-in address sends the bytes to its own service's binder, which must hold
        // exactly the receipt.
        assertEquals(true, call("pda_printer", "printEscPos", "address", "SENRAISE_BUILTIN", "bytes", receipt).value);
        assertArrayEquals(receipt, senraise.received.toByteArray());
        assertEquals(true, call("pda_printer", "printEscPos", "address", "SUNMI_BUILTIN", "bytes", receipt).value);
        assertArrayEquals(receipt, sunmi.received.toByteArray());

        // 1300 bytes with values that wrap from 0 to 255 and repeat, so any lost or reordered byte
        // changes the result.
        byte[] longReceipt = new byte[1300];
        for (int i = 0; i < longReceipt.length; i++) {
            longReceipt[i] = (byte) i;
        }
        ByteArrayOutputStream socket = printerSocket();
        assertEquals(true, call("pda_printer", "printEscPos", "address", "00:11:22:33:44:01", "bytes", longReceipt).value);
        assertArrayEquals(longReceipt, received(socket));
    }

    @Test
    public void escPosErrors() throws Exception {
        pair("Kitchen Printer", "00:11:22:33:44:01");
        byte[] receipt = {0x1b, 0x40};
        // Empty data is rejected before the permission check, since CONNECT has not been granted
        // yet.
        assertEquals("EMPTY_DATA", call("pda_printer", "printEscPos", "address", "SUNMI_BUILTIN", "bytes", new byte[0]).code);
        assertEquals("NO_PERMISSION", call("pda_printer", "printEscPos", "address", "00:11:22:33:44:01", "bytes", receipt).code);
        grant(CONNECT);
        // With CONNECT granted but Bluetooth off, the failure is PRINT_ERR with a readable message
        // instead of a permission code.
        shadowOf(adapter()).setEnabled(false);
        Reply off = call("pda_printer", "printEscPos", "address", "00:11:22:33:44:01", "bytes", receipt);
        assertEquals("PRINT_ERR", off.code);
        assertEquals("Bluetooth is turned OFF. Please enable Bluetooth in Android settings.", off.value);
    }

    @Test
    public void htmlOpensThePrintDialogOnTheRoll() throws Exception {
        PrintDialog.opened = null;
        assertEquals("EMPTY_HTML", call("pda_printer", "printHtmlSystem", "html", "").code);
        // Uses send rather than call because the reply waits for the page to finish loading.
        Reply reply = send("pda_printer", "printHtmlSystem", "html", "<h1>Receipt</h1>", "jobName", "Order_7", "widthMm", 80);
        WebView page = activity.webView;
        assertEquals("<h1>Receipt</h1>", shadowOf(page).getLastLoadDataWithBaseURL().data);
        // Finishing the page load is triggered by hand, and it is what lets the app open the print
        // dialog and reply.
        shadowOf(page).getWebViewClient().onPageFinished(page, "about:blank");
        await(reply);
        assertEquals("Opened Android Print dialog.", reply.map().get("message"));
        // The 80 mm roll maps to the 80MM size: 80 / 25.4 = 3.1496 inches, which is 3150 mils.
        assertEquals("Order_7 80MM 3150", PrintDialog.opened);
    }
}
