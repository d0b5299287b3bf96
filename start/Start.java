/*
 * The start: launches the real MainActivity under Robolectric, Android's host here, and plays the
 * host's, the user's and the devices' part from a script file, one step a line (see README).
 * Run: mvn -q test -Dtest=Start -Dscript=FILE. Every reply and event prints.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothSocket;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintJob;
import android.print.PrintManager;
import android.webkit.WebView;

import app.ixverix.britain_acad_login_portal.MainActivity;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothLeScanner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import standins.AndroidKeyStoreProvider;
import standins.PickedDocuments;
import standins.PrinterServiceBinder;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Start.SystemPrintService.class)
public class Start {
    /**
     * Script channel names are short, and this prefix is added to them, so "call pda_scanner …"
     * reaches the app's full channel name.
     */
    private static final String CHANNEL_PREFIX = "com.biakw.portal/";
    /**
     * waitForReply polls for at most this much wall-clock time and then lets the script go on, so
     * a call that never replies only costs a delay.
     */
    private static final long WAIT_MILLIS = 15000;

    /** The system's print service: shows the print dialog for a job. */
    @Implements(PrintManager.class)
    public static class SystemPrintService {
        @Implementation
        protected PrintJob print(String jobName, PrintDocumentAdapter adapter, PrintAttributes attributes) {
            // The attributes may be null or carry no media size; then only the job name prints.
            // Otherwise the line reads "media <id> (<label>, <width>x<height> mils)".
            PrintAttributes.MediaSize size = attributes == null ? null : attributes.getMediaSize();
            System.out.println("  print dialog: job " + jobName + (size == null ? "" : ", media " + size.getId()
                    + " (" + size.getLabel(null) + ", " + size.getWidthMils() + "x" + size.getHeightMils() + " mils)"));
            // No PrintJob is handed back, so the app receives null from print.
            return null;
        }
    }

    /**
     * controller and activity stay null until ensureActivity creates them on the first step that
     * needs the app. Setup steps before that point shape the device the activity starts on.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    /**
     * Every device paired so far; on each pair, the adapter's bonded set is replaced by a copy of
     * this one.
     */
    private final Set<BluetoothDevice> bonded = new HashSet<>();
    /**
     * Insertion order keeps the printers' output order the same between runs.
     */
    private final Map<String, PrinterServiceBinder> printers = new LinkedHashMap<>();
    /**
     * One buffer per captured Bluetooth socket, keyed "socket 0", "socket 1" and so on in creation
     * order.
     */
    private final Map<String, ByteArrayOutputStream> socketBytes = new LinkedHashMap<>();
    /**
     * How many of each printer's received bytes have already been printed, so that only new bytes
     * show.
     */
    private final Map<String, Integer> printerBytesShown = new HashMap<>();
    /**
     * The permission request that waitForReply reported last. It keeps one request from being
     * reported twice, and answer replies to it.
     */
    private ShadowActivity.PermissionsRequest lastPrompt;
    /**
     * The intent of the permission dialog started for result; answer delivers its result against
     * this intent.
     */
    private Intent promptIntent;
    /**
     * The WebView whose page load has already been completed, so that each WebView is completed
     * once.
     */
    private WebView lastWebView;
    /**
     * Counts every reply to a call: success counts through show, while error and notImplemented
     * count directly. waitForReply compares it with the count taken before the call.
     */
    private int replies;
    /**
     * The SPKI public key from the last reply that carried one; verify checks signatures against
     * it.
     */
    private String publicKey;
    /**
     * The file last picked, compared with the app's copy after a pickDocument reply.
     */
    private File pickedFile;

    @Test
    public void run() throws Exception {
        // An unexpanded "${script}" is treated like no value, so the run stops with the usage
        // message.
        String script = System.getProperty("script");
        if (script == null || script.isEmpty() || script.equals("${script}")) {
            throw new IllegalArgumentException("Name the script: mvn -q test -Dtest=Start -Dscript=FILE");
        }
        // The key store provider, the picked-documents provider and an enabled Bluetooth adapter
        // are all in place before the first line, since any line may create the activity.
        AndroidKeyStoreProvider.install();
        Robolectric.setupContentProvider(PickedDocuments.class, PickedDocuments.AUTHORITY);
        shadowOf(adapter()).setEnabled(true);
        for (String line : Files.readAllLines(new File(script).toPath())) {
            // Blank lines and lines starting with # are skipped. The rest are echoed and split on
            // runs of whitespace, so no single word can hold a space; steps that need one take "_"
            // instead.
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            step(line.split("\\s+"));
        }
        // Teardown happens only if some step created the activity. The report then shows what the
        // app still had bound, registered or held after onDestroy.
        if (activity != null) {
            controller.pause().stop().destroy();
            idle();
            System.out.println("after destroy: bound service connections "
                    + shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().size()
                    + ", registered receivers " + shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().size()
                    + ", voice recorder " + (activity.voiceRecorder != null ? "held" : "released")
                    + ", media player " + (activity.mediaPlayer != null ? "held" : "released"));
        }
    }

    private void step(String[] words) throws Exception {
        // These steps only change the simulated device or clock and return before ensureActivity,
        // so they can run before the app starts.
        switch (words[0]) {
            case "grant":
                for (int i = 1; i < words.length; i++) {
                    // A name without a dot gets the android.permission prefix, so "CAMERA" grants
                    // android.permission.CAMERA.
                    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permission(words[i]));
                }
                return;
            case "pair": {
                // The last word is the address, and the words between it and the step word form
                // the name: "pair Desk Printer ADDR" names the device "Desk Printer". With only an
                // address, the name is empty.
                String name = String.join(" ", Arrays.copyOfRange(words, 1, words.length - 1));
                BluetoothDevice device = adapter().getRemoteDevice(words[words.length - 1]);
                shadowOf(device).setName(name);
                shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
                bonded.add(device);
                shadowOf(adapter()).setBondedDevices(new HashSet<>(bonded));
                return;
            }
            case "bluetooth":
                // Only "on" enables the adapter; any other word disables it.
                shadowOf(adapter()).setEnabled(words[1].equals("on"));
                return;
            case "printer":
                installPrinter(words[1]);
                return;
            case "audio":
                // Registers the given duration in milliseconds for the source, with no preparation
                // delay, so the shadow media player can play it.
                ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(words[1]),
                        new ShadowMediaPlayer.MediaInfo(Integer.parseInt(words[2]), 0));
                return;
            case "wait": {
                // The app reads both the looper's clock and the wall clock.
                long millis = Long.parseLong(words[1]);
                shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
                Thread.sleep(millis);
                return;
            }
            default:
                break;
        }
        // Every step below needs the app, which is created here on first use.
        ensureActivity();
        BinaryMessenger messenger = activity.getFlutterEngine().getDartExecutor().getBinaryMessenger();
        switch (words[0]) {
            case "call": {
                // A new socket is readied before each call so that bytes sent over Bluetooth
                // during this call are captured in their own buffer.
                freshSocket();
                Map<String, Object> arguments = new HashMap<>();
                // Arguments start at the fourth word as key=value, and value gives each its type,
                // so "copies=2" becomes the Integer 2. Every argument word needs an "=", or
                // substring throws.
                for (int i = 3; i < words.length; i++) {
                    int eq = words[i].indexOf('=');
                    arguments.put(words[i].substring(0, eq), value(words[i].substring(eq + 1)));
                }
                String channel = words[1];
                // Taking the reply count before the call lets waitForReply notice any reply,
                // including one that arrives during invokeMethod itself.
                int before = replies;
                boolean known = messenger.invokeMethod(CHANNEL_PREFIX + channel, new MethodCall(words[2], arguments), new MethodChannel.Result() {
                    @Override
                    public void success(Object result) {
                        System.out.println("  " + channel + " " + words[2] + ": success " + show(result));
                        // A reply map with public_key_spki_b64 replaces the key that later
                        // signChallenge replies are checked against.
                        if (result instanceof Map && ((Map<?, ?>) result).get("public_key_spki_b64") != null) {
                            publicKey = (String) ((Map<?, ?>) result).get("public_key_spki_b64");
                        }
                        if (words[2].equals("signChallenge") && result instanceof String) {
                            // The signature is checked against the payload argument of this same
                            // call.
                            System.out.println("  signature verifies with the JDK: " + verify((String) arguments.get("payload"), (String) result));
                        }
                        if (words[2].equals("pickDocument") && result instanceof Map) {
                            // The path in the reply is compared byte for byte with the file given
                            // to the last pick step.
                            System.out.println("  the copy holds the same bytes: " + sameBytes(pickedFile, new File((String) ((Map<?, ?>) result).get("path"))));
                        }
                    }

                    @Override
                    public void error(String code, String message, Object details) {
                        // error and notImplemented count the reply here; success counts it inside
                        // show.
                        replies++;
                        System.out.println("  " + channel + " " + words[2] + ": error " + code + " " + message);
                    }

                    @Override
                    public void notImplemented() {
                        replies++;
                        System.out.println("  " + channel + " " + words[2] + ": notImplemented");
                    }
                });
                // When nothing handles the channel, the step ends at once rather than waiting out
                // the timeout.
                if (!known) {
                    System.out.println("  no handler on " + channel);
                    return;
                }
                waitForReply(before);
                return;
            }
            case "listen": {
                String channel = words[1];
                messenger.listen(CHANNEL_PREFIX + channel, null, new EventChannel.EventSink() {
                    @Override
                    public void success(Object event) {
                        System.out.println("  event " + channel + ": " + format(event));
                    }

                    @Override
                    public void error(String code, String message, Object details) {
                        System.out.println("  event " + channel + ": error " + code + " " + message);
                    }

                    @Override
                    public void endOfStream() {
                        System.out.println("  event " + channel + ": end");
                    }
                });
                // Idling runs whatever the app posted to the main looper in reaction, so its first
                // events print within this step.
                idle();
                return;
            }
            case "cancel":
                // Idling after the cancel likewise lets the app's reaction run before the next
                // line.
                messenger.cancel(CHANNEL_PREFIX + words[1], null);
                idle();
                return;
            case "answer": {
                ShadowActivity.PermissionsRequest request = lastPrompt;
                boolean allow = words[1].equals("allow");
                // "answer allow" grants each requested permission and leaves its result at 0, the
                // granted value. Any other word marks each result -1, denied.
                int[] results = new int[request.requestedPermissions.length];
                for (int i = 0; i < results.length; i++) {
                    if (allow) {
                        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions[i]);
                    } else {
                        results[i] = -1;
                        // "answer deny rationale": the system would still explain the permission next time.
                        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                                .setShouldShowRequestPermissionRationale(request.requestedPermissions[i], words.length > 2);
                    }
                }
                // A fresh socket and a reply count are taken here, as for call, because the answer
                // lets the app finish the call that raised the prompt.
                freshSocket();
                int before = replies;
                // The permission dialog finishes with the answers, as the system's does.
                Intent answers = new Intent()
                        .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", request.requestedPermissions)
                        .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results);
                // The result reaches the activity as the dialog's finish, carrying the names and
                // results under the platform's own extra keys.
                shadowOf(activity).receiveResult(promptIntent, Activity.RESULT_OK, answers);
                waitForReply(before);
                return;
            }
            case "broadcast": {
                Intent intent = new Intent(words[1]);
                for (int i = 2; i < words.length; i++) {
                    int eq = words[i].indexOf('=');
                    // Underscores become spaces before typing, so "data=__BOX" sends "  BOX". Byte
                    // arrays stay bytes; every other value, numbers and booleans included, goes in
                    // as a string.
                    Object value = value(words[i].substring(eq + 1).replace("_", " "));
                    if (value instanceof byte[]) {
                        intent.putExtra(words[i].substring(0, eq), (byte[]) value);
                    } else {
                        intent.putExtra(words[i].substring(0, eq), String.valueOf(value));
                    }
                }
                RuntimeEnvironment.getApplication().sendBroadcast(intent);
                idle();
                return;
            }
            case "beacon":
                // The optional fourth word is the service data in hex, for example "0102".
                beacon(words[1], Integer.parseInt(words[2]), words.length > 3 ? hex(words[3]) : null);
                idle();
                return;
            case "pick":
                pick(words[1]);
                return;
            case "speak":
                // Opens the app's recording file for appending, so repeated speak steps add up.
                // Each of the N bytes is a sine sample between -100 and 100, which fits a byte.
                try (OutputStream out = new FileOutputStream(activity.voiceRecordingFile, true)) {
                    byte[] sound = new byte[Integer.parseInt(words[1])];
                    for (int i = 0; i < sound.length; i++) {
                        sound[i] = (byte) (Math.sin(i / 8.0) * 100);
                    }
                    out.write(sound);
                }
                return;
            default:
                // An unknown word throws and ends the whole run.
                throw new IllegalArgumentException("Unknown word: " + words[0]);
        }
    }

    private void ensureActivity() {
        if (activity == null) {
            // setup takes the activity through creation to resumed and visible; idling afterwards
            // lets work posted during start-up finish before the report.
            controller = Robolectric.buildActivity(MainActivity.class).setup();
            activity = controller.get();
            idle();
            System.out.println("  activity created; bound service connections "
                    + shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().size());
        }
    }

    private BluetoothAdapter adapter() {
        return RuntimeEnvironment.getApplication().getSystemService(BluetoothManager.class).getAdapter();
    }

    private static String permission(String name) {
        return name.contains(".") ? name : "android.permission." + name;
    }

    private void installPrinter(String kind) {
        PrinterServiceBinder binder;
        Intent intent;
        String pkg;
        ComponentName component;
        // Only this word selects the first binder, which is bound by an explicit component. Any
        // other word gets the second binder, bound by package and action.
        if (kind.equals("senraise")) {
            binder = PrinterServiceBinder.senraise();
            pkg = "recieptservice.com.recieptservice";
            component = new ComponentName(pkg, "recieptservice.com.recieptservice.service.PrinterService");
            intent = new Intent().setComponent(component);
        } else {
            binder = PrinterServiceBinder.sunmi();
            pkg = "woyou.aidlservice.jiuiv5";
            component = new ComponentName(pkg, "woyou.aidlservice.jiuiv5.IWoyouService");
            intent = new Intent().setPackage(pkg).setAction("woyou.aidlservice.jiuiv5.IWoyouService");
        }
        // The installed package lets the app's package lookups find the printer, and the mapping
        // makes bindService with that intent connect to the binder.
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(intent, component, binder);
        printers.put(kind, binder);
        // A new printer starts with no bytes shown.
        printerBytesShown.put(kind, 0);
    }

    /** A new RFCOMM socket for the next connection, whose bytes are read as a printer would. */
    private void freshSocket() throws Exception {
        // With no paired device there is nothing for the app to connect to, so no socket is
        // prepared.
        if (bonded.isEmpty()) {
            return;
        }
        BluetoothSocket socket = Shadow.newInstanceOf(BluetoothSocket.class);
        // Setting the shadow's static socket makes this the socket that the next connection
        // receives.
        ReflectionHelpers.setStaticField(ShadowBluetoothDevice.class, "bluetoothSocket", socket);
        InputStream sink = shadowOf(socket).getOutputStreamSink();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Buffers are named by count, so the first is "socket 0".
        socketBytes.put("socket " + socketBytes.size(), bytes);
        // The app's writes come out of the sink. A daemon thread copies them as they arrive until
        // read returns nothing more or the socket closes, and it never keeps the JVM alive. It
        // locks the buffer because showPrintedBytes reads and resets it on the main thread.
        Thread reader = new Thread(() -> {
            byte[] buffer = new byte[4096];
            try {
                int read;
                while ((read = sink.read(buffer)) > 0) {
                    synchronized (bytes) {
                        bytes.write(buffer, 0, read);
                    }
                }
            } catch (Exception ignored) {
                // The socket was closed.
            }
        });
        reader.setDaemon(true);
        reader.start();
    }

    /** Waits until a reply comes after the given count of replies, a prompt or a picker opens, or time runs out. */
    private void waitForReply(int before) throws Exception {
        // Each pass idles the looper and completes any pending page load. It then checks, in this
        // order, for a reply, a new permission prompt and an open picker, sleeping 20 ms between
        // passes.
        long end = System.currentTimeMillis() + WAIT_MILLIS;
        while (System.currentTimeMillis() < end) {
            idle();
            completePageLoad();
            if (replies > before) {
                break;
            }
            ShadowActivity.PermissionsRequest prompt = shadowOf(activity).getLastRequestedPermission();
            if (prompt != null && prompt != lastPrompt) {
                // The dialog intent is taken off the started-for-result queue here because the
                // picker check below peeks that queue and would otherwise report the dialog as a
                // picker.
                lastPrompt = prompt;
                // The system's permission dialog opens as an activity for result; the user answers it.
                promptIntent = shadowOf(activity).getNextStartedActivityForResult().intent;
                System.out.println("  prompt: " + Arrays.toString(prompt.requestedPermissions) + " (request " + prompt.requestCode + ")");
                break;
            }
            ShadowActivity.IntentForResult started = shadowOf(activity).peekNextStartedActivityForResult();
            // peek leaves the picker in the queue for pick to take. A request code below zero is
            // not treated as a picker.
            if (started != null && started.requestCode >= 0) {
                System.out.println("  picker opened: " + started.intent.getAction() + " " + started.intent.getType()
                        + " " + Arrays.toString(started.intent.getStringArrayExtra(Intent.EXTRA_MIME_TYPES)) + " (request " + started.requestCode + ")");
                break;
            }
            Thread.sleep(20);
        }
        // Reports a plain activity start, such as the app settings screen, but skips the
        // permission dialog's own start.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (started != null && !started.getAction().equals("android.content.pm.action.REQUEST_PERMISSIONS")) {
            System.out.println("  started activity: " + started.getAction() + " " + started.getData());
        }
        // Bytes sent to printers during the wait are printed after it.
        showPrintedBytes();
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The WebView finishes loading its page, as the real one would. */
    private void completePageLoad() {
        WebView webView = activity.webView;
        // A non-null getLastLoadDataWithBaseURL means the app has loaded its page. onPageFinished
        // is called once per WebView, then the looper idles so that what the app posts from it
        // runs.
        if (webView != null && webView != lastWebView && shadowOf(webView).getLastLoadDataWithBaseURL() != null) {
            lastWebView = webView;
            System.out.println("  page loaded in the WebView");
            shadowOf(webView).getWebViewClient().onPageFinished(webView, "about:blank");
            idle();
        }
    }

    private void showPrintedBytes() throws Exception {
        // The short sleep gives the socket reader threads time to copy the last bytes.
        Thread.sleep(50);
        for (Map.Entry<String, PrinterServiceBinder> printer : printers.entrySet()) {
            byte[] all;
            synchronized (printer.getValue().received) {
                all = printer.getValue().received.toByteArray();
            }
            // For example, with 100 bytes received and 60 already shown, the 40 new bytes print
            // and 100 is stored.
            int shown = printerBytesShown.get(printer.getKey());
            if (all.length > shown) {
                System.out.println("  printer " + printer.getKey() + " received " + (all.length - shown) + " bytes: "
                        + abbreviate(Arrays.copyOfRange(all, shown, all.length)));
                printerBytesShown.put(printer.getKey(), all.length);
            }
        }
        for (Map.Entry<String, ByteArrayOutputStream> socket : socketBytes.entrySet()) {
            byte[] all;
            synchronized (socket.getValue()) {
                all = socket.getValue().toByteArray();
                // Socket buffers are reset after reading, so each byte prints only once.
                socket.getValue().reset();
            }
            if (all.length > 0) {
                System.out.println("  bluetooth printer received " + all.length + " bytes: " + abbreviate(all));
            }
        }
    }

    private void beacon(String address, int rssi, byte[] serviceData) {
        BluetoothLeScanner scanner = adapter().getBluetoothLeScanner();
        ByteArrayOutputStream advert = new ByteArrayOutputStream();
        // Flags, the 16-bit service uuid b1a4 and its service data, as an attendance beacon sends.
        advert.write(new byte[]{2, 0x01, 0x06, 3, 0x03, (byte) 0xa4, (byte) 0xb1}, 0, 7);
        if (serviceData != null) {
            // The structure's length byte counts the type byte and everything after it: 4 bytes of
            // service data give 3 + 4 = 7. The type follows, then the uuid low byte first, then
            // the data.
            advert.write(3 + serviceData.length);
            advert.write(0x16);
            advert.write(0xa4);
            advert.write(0xb1);
            advert.write(serviceData, 0, serviceData.length);
        }
        // parseFromBytes is not public, so it is reached by reflection.
        ScanRecord record = ReflectionHelpers.callStaticMethod(ScanRecord.class, "parseFromBytes",
                ReflectionHelpers.ClassParameter.from(byte[].class, advert.toByteArray()));
        ScanResult result = new ScanResult(adapter().getRemoteDevice(address), record, rssi, System.nanoTime());
        int delivered = 0;
        for (ShadowBluetoothLeScanner.ScanParams scan : shadowOf(scanner).getActiveScans()) {
            // A scan with no filters takes every result; otherwise one matching filter is enough.
            boolean matches = scan.scanFilters().isEmpty();
            for (ScanFilter filter : scan.scanFilters()) {
                matches |= filter.matches(result);
            }
            if (matches && scan.scanCallback() != null) {
                // Callback type 1 is the all-matches type.
                scan.scanCallback().onScanResult(1, result);
                delivered++;
            }
        }
        if (delivered == 0) {
            System.out.println("  no running scan saw the beacon");
        }
    }

    private void pick(String path) throws Exception {
        // Takes the pending picker off the queue, so a second pick without a new picker reports
        // that none is open.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        if (request == null) {
            System.out.println("  no picker is open");
            return;
        }
        int before = replies;
        if (path.equals("cancel")) {
            activity.onActivityResult(request.requestCode, Activity.RESULT_CANCELED, null);
        } else {
            // Underscores in the path become spaces. The offered name counts the files already
            // offered, so successive picks become f0, f1 and so on.
            File file = new File(path.replace("_", " "));
            pickedFile = file;
            Uri uri = PickedDocuments.offer("f" + PickedDocuments.FILES.size(), file);
            activity.onActivityResult(request.requestCode, Activity.RESULT_OK, new Intent().setData(uri));
        }
        waitForReply(before);
    }

    private static boolean sameBytes(File one, File other) {
        try {
            return Arrays.equals(Files.readAllBytes(one.toPath()), Files.readAllBytes(other.toPath()));
        } catch (java.io.IOException e) {
            // A missing or unreadable file compares unequal.
            return false;
        }
    }

    /** Checks a signature against the last public key that a reply gave, as the server would. */
    private boolean verify(String payload, String signature) {
        try {
            // Any failure, including no key captured yet or bad Base64, returns false instead of
            // stopping the run.
            java.security.Signature verifier = java.security.Signature.getInstance("SHA256withECDSA");
            verifier.initVerify(java.security.KeyFactory.getInstance("EC").generatePublic(
                    new java.security.spec.X509EncodedKeySpec(java.util.Base64.getDecoder().decode(publicKey))));
            verifier.update(payload.getBytes(java.nio.charset.StandardCharsets.UTF_8));
            return verifier.verify(java.util.Base64.getDecoder().decode(signature));
        } catch (Exception e) {
            return false;
        }
    }

    private static Object value(String text) {
        // Nine digits at most always fit an int: "42" becomes 42, while "1234567890" stays text.
        if (text.equals("true") || text.equals("false")) {
            return Boolean.valueOf(text);
        }
        if (text.startsWith("hex:")) {
            return hex(text.substring(4));
        }
        if (text.matches("-?\\d{1,9}")) {
            return Integer.valueOf(text);
        }
        return text;
    }

    /** Hex text to bytes; "1b40*650" repeats the bytes 650 times. */
    private static byte[] hex(String text) {
        int times = 1;
        int star = text.indexOf('*');
        if (star >= 0) {
            times = Integer.parseInt(text.substring(star + 1));
            text = text.substring(0, star);
        }
        // Each pair of hex digits becomes one byte, and an odd last digit is dropped. "1b40*3"
        // gives the two bytes three times, six bytes in all.
        byte[] once = new byte[text.length() / 2];
        for (int i = 0; i < once.length; i++) {
            once[i] = (byte) Integer.parseInt(text.substring(2 * i, 2 * i + 2), 16);
        }
        byte[] all = new byte[once.length * times];
        for (int i = 0; i < times; i++) {
            System.arraycopy(once, 0, all, i * once.length, once.length);
        }
        return all;
    }

    private static String abbreviate(byte[] bytes) {
        StringBuilder text = new StringBuilder();
        // Only the first 16 bytes print as hex, followed by "…" when there are more: 20 bytes show
        // 32 hex digits and the ellipsis.
        for (int i = 0; i < Math.min(bytes.length, 16); i++) {
            text.append(String.format("%02x", bytes[i]));
        }
        return bytes.length > 16 ? text + "…" : text.toString();
    }

    private String show(Object value) {
        // The count is raised before formatting, so a byte reply is numbered by the reply it
        // belongs to.
        replies++;
        return format(value);
    }

    private String format(Object value) {
        if (value instanceof Map) {
            List<String> entries = new ArrayList<>();
            // Maps print sorted by key through a TreeMap, so the line is stable whatever order the
            // app used; nested maps and lists are formatted the same way.
            for (Map.Entry<?, ?> entry : new TreeMap<>((Map<?, ?>) value).entrySet()) {
                entries.add(entry.getKey() + "=" + format(entry.getValue()));
            }
            return "{" + String.join(", ", entries) + "}";
        }
        if (value instanceof List) {
            List<String> items = new ArrayList<>();
            for (Object item : (List<?>) value) {
                items.add(format(item));
            }
            return "[" + String.join(", ", items) + "]";
        }
        if (value instanceof byte[]) {
            try {
                // The file name carries the current reply count, so the bytes of the third reply
                // land in reply-3.bin.
                File out = new File("target/start-out", "reply-" + replies + ".bin");
                out.getParentFile().mkdirs();
                Files.write(out.toPath(), (byte[]) value);
                return "bytes written to " + out.getPath() + " (" + ((byte[]) value).length + " bytes)";
            } catch (Exception e) {
                // A write failure is reported in the line and does not stop the run.
                return "bytes (" + ((byte[]) value).length + ") not written: " + e.getMessage();
            }
        }
        return String.valueOf(value);
    }
}
