/*
 * Provides the Robolectric harness that the channel tests share. It starts MainActivity lazily,
 * sends method calls through the Flutter engine's binary messenger and waits for replies by
 * pumping the main looper. It plays the user by consuming the activity-for-result intents used for
 * permission prompts and answering them, and it collects event-channel output into lists. It also
 * fakes hardware on the shadows: the Bluetooth adapter, bonded devices, bound printer services and
 * an RFCOMM socket whose written bytes it captures. Each test runs setUpHost first; messenger
 * starts the app on first use, call is send plus await, and answer must follow a prompt opened by
 * a pending call.
 */
package app.ixverix.britain_acad_login_portal;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothSocket;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.util.ReflectionHelpers;

import standins.AndroidKeyStoreProvider;
import standins.PrinterServiceBinder;

/** Plays the engine's, the user's and the devices' part: delivers Dart's calls, answers prompts. */
public abstract class ChannelTestBase {
    /**
     * Both stay null until start runs, which happens on the first call, listen or messenger.
     */
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;
    /**
     * Accumulates across pair calls, so each pairing republishes every device bonded so far.
     */
    private final HashSet<BluetoothDevice> bonded = new HashSet<>();

    /** A reply as Dart receives it: "success", "error" or "notImplemented". */
    public static final class Reply implements MethodChannel.Result {
        /**
         * The fields are volatile so that await's polling loop sees a reply written on another
         * thread.
         */
        public volatile String kind;
        public volatile Object value;
        public volatile String code;

        @Override
        public void success(Object result) {
            value = result;
            // kind is written last, so once a reader sees a non-null kind, value is already in
            // place.
            kind = "success";
        }

        @Override
        public void error(String errorCode, String message, Object details) {
            code = errorCode;
            value = message;
            // For an error, value holds the message and code holds the error code.
            kind = "error";
        }

        @Override
        public void notImplemented() {
            kind = "notImplemented";
        }

        public Map<?, ?> map() {
            // Returns null when value is null and throws ClassCastException when value is not a
            // map.
            return (Map<?, ?>) value;
        }
    }

    @Before
    public void setUpHost() {
        // Runs before each test, so every test begins with the key store provider installed and
        // Bluetooth switched on.
        AndroidKeyStoreProvider.install();
        shadowOf(adapter()).setEnabled(true);
    }

    protected MainActivity start() {
        // The activity is built only once per test. setup drives it through create, start and
        // resume, and idle then runs the work posted during startup.
        if (activity == null) {
            controller = Robolectric.buildActivity(MainActivity.class).setup();
            activity = controller.get();
            idle();
        }
        return activity;
    }

    protected BinaryMessenger messenger() {
        // Every channel helper goes through here, so the first of them launches the app.
        return start().getFlutterEngine().getDartExecutor().getBinaryMessenger();
    }

    /** Delivers a Dart call on com.biakw.portal/channel and waits for its reply or a prompt. */
    protected Reply call(String channel, String method, Object... keyValues) throws Exception {
        Reply reply = send(channel, method, keyValues);
        await(reply);
        return reply;
    }

    /** Delivers a Dart call and lets the main looper run once. */
    protected Reply send(String channel, String method, Object... keyValues) {
        // keyValues alternate between key and value: ("data", "x", "size", 300) gives {data=x,
        // size=300}. A repeated key keeps its last value, and an odd count throws
        // ArrayIndexOutOfBoundsException.
        Map<String, Object> arguments = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            arguments.put((String) keyValues[i], keyValues[i + 1]);
        }
        Reply reply = new Reply();
        messenger().invokeMethod("com.biakw.portal/" + channel, new MethodCall(method, arguments), reply);
        // One looper pass lets handlers that answer synchronously reply before returning. Replies
        // from other threads or prompts can still be pending, with kind null.
        idle();
        return reply;
    }

    protected void await(Reply reply) throws Exception {
        // Polls for up to 15 seconds in 10 ms steps, running the looper each time. On timeout it
        // returns quietly and leaves kind null for the caller's assertion.
        long end = System.currentTimeMillis() + 15000;
        while (reply.kind == null && System.currentTimeMillis() < end) {
            idle();
            // A started activity-for-result, such as a permission prompt or a picker, means the
            // reply waits on the user, so it returns early for the test to answer.
            if (shadowOf(activity).peekNextStartedActivityForResult() != null) {
                return;
            }
            Thread.sleep(10);
        }
    }

    /** The permissions of the prompt the app raised, or null when none is open. */
    protected List<String> prompt() {
        // Peeking leaves the intent in place, and any other activity, such as a document picker,
        // yields null.
        ShadowActivity.IntentForResult open = shadowOf(activity).peekNextStartedActivityForResult();
        if (open == null || !open.intent.getAction().equals("android.content.pm.action.REQUEST_PERMISSIONS")) {
            return null;
        }
        String[] names = open.intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        return List.of(names);
    }

    /** The user answers the open prompt; the dialog finishes with the answers, as the system's does. */
    protected void answer(Reply pending, boolean allow, boolean rationale) throws Exception {
        // getNext consumes the prompt, so the following await no longer stops early on it.
        Intent prompt = shadowOf(activity).getNextStartedActivityForResult().intent;
        String[] names = prompt.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        // Entries left at 0 report a grant. Denied ones become -1, and each denial records whether
        // the system would show a rationale.
        int[] results = new int[names.length];
        for (int i = 0; i < names.length; i++) {
            if (allow) {
                grant(names[i]);
            } else {
                results[i] = -1;
                shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setShouldShowRequestPermissionRationale(names[i], rationale);
            }
        }
        Intent answers = new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results);
        // The answers are delivered to the activity the way the system dialog returns them, and
        // then the original call is awaited.
        shadowOf(activity).receiveResult(prompt, Activity.RESULT_OK, answers);
        await(pending);
    }

    /** Dart listens on an event channel; events arrive in the list, errors as "error CODE". */
    protected List<Object> listen(String channel) {
        // The list is synchronized so the sink can add events from any thread while the test reads
        // it.
        List<Object> events = Collections.synchronizedList(new ArrayList<>());
        messenger().listen("com.biakw.portal/" + channel, null, new EventChannel.EventSink() {
            @Override
            public void success(Object event) {
                events.add(event);
            }

            @Override
            public void error(String code, String message, Object details) {
                events.add("error " + code);
            }

            @Override
            public void endOfStream() {
                events.add("end");
            }
        });
        // After the looper runs, anything the app sends right away on listening, including an
        // immediate error, is already in the list when it is returned.
        idle();
        return events;
    }

    protected static void grant(String... permissions) {
        // Permissions are granted on the application shadow, so every later permission check in
        // the app sees them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
    }

    protected static BluetoothAdapter adapter() {
        return RuntimeEnvironment.getApplication().getSystemService(BluetoothManager.class).getAdapter();
    }

    protected static void idle() {
        // Runs the tasks currently queued on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The device has the Senraise or the Sunmi printer service, whose binder keeps the bytes. */
    protected static PrinterServiceBinder installPrinter(boolean senraise) {
        // The flag picks the package and the service. The true case binds by explicit component,
        // and the false case binds by package plus action.
        String pkg = senraise ? "recieptservice.com.recieptservice" : "woyou.aidlservice.jiuiv5";
        ComponentName component = new ComponentName(pkg, senraise
                ? "recieptservice.com.recieptservice.service.PrinterService" : "woyou.aidlservice.jiuiv5.IWoyouService");
        Intent intent = senraise ? new Intent().setComponent(component)
                : new Intent().setPackage(pkg).setAction("woyou.aidlservice.jiuiv5.IWoyouService");
        // The binder is returned for exactly this intent, so the app reaches it only when it binds
        // with a matching intent.
        PrinterServiceBinder binder = senraise ? PrinterServiceBinder.senraise() : PrinterServiceBinder.sunmi();
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        // Installing the PackageInfo makes the package visible to package-manager lookups.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(intent, component, binder);
        return binder;
    }

    protected void pair(String name, String address) {
        BluetoothDevice device = adapter().getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
        bonded.add(device);
        // A copy of the whole set is handed to the adapter, so pairing a second device keeps the
        // first.
        shadowOf(adapter()).setBondedDevices(new HashSet<>(bonded));
    }

    /** The next RFCOMM connection's socket; what is written to it collects in the returned stream. */
    protected static ByteArrayOutputStream printerSocket() {
        BluetoothSocket socket = Shadow.newInstanceOf(BluetoothSocket.class);
        // The socket is placed where the shadow device takes its next connection's socket from, so
        // it must be set before the app connects.
        ReflectionHelpers.setStaticField(ShadowBluetoothDevice.class, "bluetoothSocket", socket);
        // The app's writes to the socket's output stream come out of this sink.
        InputStream sink = shadowOf(socket).getOutputStreamSink();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The reader copies the sink into the buffer until read returns -1 or fails, locking on
        // bytes exactly as received does.
        Thread reader = new Thread(() -> {
            byte[] buffer = new byte[4096];
            try {
                for (int read; (read = sink.read(buffer)) > 0; ) {
                    synchronized (bytes) {
                        bytes.write(buffer, 0, read);
                    }
                }
            } catch (Exception ignored) {
                // The socket was closed.
            }
        });
        // It is a daemon thread, so a reader still blocked on the sink does not keep the test JVM
        // alive.
        reader.setDaemon(true);
        reader.start();
        return bytes;
    }

    protected static byte[] received(ByteArrayOutputStream bytes) throws InterruptedException {
        // Waits 100 ms so the reader can catch up. Bytes that arrive after this are not in the
        // result.
        Thread.sleep(100);
        synchronized (bytes) {
            return bytes.toByteArray();
        }
    }
}
