/*
 * Hosts the Flutter UI and exposes native Android features to it over seven platform channels.
 * These cover install and device details, thermal printing through built-in printer services or
 * paired Bluetooth printers, hardware barcode-scanner broadcasts, and attendance support.
 * Attendance uses BLE scan state and a hardware-backed signing key. Chat media covers picked
 * files, voice recordings and playback. Channel handlers and stream handlers are built with this
 * activity and call its public methods and fields. Permission and activity results come back
 * asynchronously and complete the Flutter results parked in the pending* fields. Each parked
 * result is cleared before it is answered. The printer binder, receiver registration, BLE scanner
 * and recorder/player state live in fields that onDestroy releases.
 */
package app.ixverix.britain_acad_login_portal;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothSocket;
import android.bluetooth.le.BluetoothLeScanner;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.ParcelUuid;
import android.os.RemoteException;
import android.provider.Settings;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;
import android.webkit.WebView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.GlobalHistogramBinarizer;
import com.google.zxing.common.HybridBinarizer;

import io.flutter.embedding.android.FlutterFragmentActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Signature;
import java.security.SignatureException;
import java.security.UnrecoverableEntryException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.spec.ECGenParameterSpec;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import unnamed.Charsets;
import unnamed.Checks;
import unnamed.FilePickTask;
import unnamed.BleAttendanceScanHandler;
import unnamed.BleScanCallback;
import unnamed.Closeables;
import unnamed.Equality;
import unnamed.MainChannelHandler;
import unnamed.MapBuilder;
import unnamed.Lists;
import unnamed.PdaScanEventsHandler;
import unnamed.Pair;
import unnamed.Permissions;
import unnamed.PermissionRationale;
import unnamed.PrinterServiceConnection;
import unnamed.PrinterSortComparator;
import unnamed.ResultHolder;
import unnamed.ScannerReceiver;
import unnamed.SenraiseBindCallback;
import unnamed.Sets;
import unnamed.StringUtils;
import unnamed.SunmiBindCallback;
import unnamed.VoiceRecorderFactory;

public final class MainActivity extends FlutterFragmentActivity {

    /**
     * A Dart channel pairs with a native channel only when the name string matches exactly, so
     * renaming any of these breaks that feature on the Flutter side.
     */
    public final String installInfoChannelName = "com.biakw.portal/install_info";
    public final String pdaPrinterChannelName = "com.biakw.portal/pda_printer";
    public final String pdaScannerChannelName = "com.biakw.portal/pda_scanner";
    public final String pdaScannerEventsChannelName = "com.biakw.portal/pda_scanner_events";
    public final String bleAttendanceChannelName = "com.biakw.portal/ble_attendance";
    public final String bleAttendanceScanChannelName = "com.biakw.portal/ble_attendance_scan";
    public static final int NONE = 0;
    public final String chatMediaChannelName = "com.biakw.portal/chat_media";
    public final int filePickRequestCode = 4101;
    public final int micRequestCode = 4102;

    public EventChannel.EventSink bleScanEventSink;
    public EventChannel.EventSink pdaScanEventSink;

    /**
     * The file-pick and microphone requests each park at most one Flutter result here until
     * onActivityResult or onRequestPermissionsResult answers and clears it. A second request
     * before that overwrites the first result, which then never gets a reply.
     */
    public MethodChannel.Result pendingFilePickResult;
    public MethodChannel.Result pendingMicPermissionResult;

    /**
     * Recorder and output file are set as soon as the recorder is made, the start time once it
     * has really started, and stopVoiceRecording clears all three together.
     */
    public MediaRecorder voiceRecorder;
    public MediaPlayer mediaPlayer;
    public File voiceRecordingFile;
    public long recordingStartMillis = 0L;
    /**
     * Holds the path being played, and stopPlayback resets it to empty together with mediaPlayer.
     */
    public String playbackPath = "";
    /**
     * Parsed when the activity is constructed; fromString throws on malformed text, so a bad edit
     * here fails at activity creation rather than at scan time.
     */
    public final ParcelUuid attendanceServiceUuid = ParcelUuid.fromString("0000b1a4-0000-1000-8000-00805f9b34fb");
    public BluetoothLeScanner bleScanner;
    public BleScanCallback bleScanCallback;
    /**
     * Both buildDeviceIdentity and signWithKeystoreKey use this alias. Changing it makes the next
     * call generate a fresh key pair, and signatures will no longer match a public key registered
     * under the old alias.
     */
    public final String keyAlias = "bia_attendance_ecdsa_p256_v1";
    // Serial Port Profile UUID used for classic Bluetooth printers
    public final UUID rfcommUuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    /**
     * The request codes 4092 to 4095, 4101 and 4102 must stay distinct, because the result
     * callbacks pick which parked Flutter result to complete by code alone.
     */
    public final int bluetoothPrintRequestCode = 4094;
    public final int bluetoothListRequestCode = 4095;
    public final int cameraRequestCode = 4093;
    public final int listPrintersRequestCode = 4092;
    public MethodChannel.Result pendingBluetoothPermissionResult;
    public MethodChannel.Result pendingBluetoothScanPermissionResult;
    public MethodChannel.Result pendingCameraPermissionResult;
    public MethodChannel.Result pendingPrinterPermissionResult;
    /**
     * The package and class name locate the bindable print service. The descriptor is written as
     * the interface token of every transaction, so it must match the one the service checks.
     */
    public final String printerPackageName = "recieptservice.com.recieptservice";
    public final String printerServiceClassName = "recieptservice.com.recieptservice.service.PrinterService";
    public final String printerInterfaceDescriptor = "recieptservice.com.recieptservice.PrinterInterface";
    public final PrinterServiceConnection printerServiceConnection;
    public boolean serviceBound;
    /**
     * Marked volatile so print calls on a worker thread see the binder most recently stored by a
     * service connection callback on another thread.
     */
    public volatile IBinder printerBinder;
    public final List<String> scannerActions;
    public final ScannerReceiver scannerReceiver;
    /**
     * Guards registerScanReceiver and onDestroy so the receiver is registered at most once and
     * unregistered only if registered.
     */
    public boolean scanReceiverRegistered;
    public WebView webView;

    @Override
    public final void configureFlutterEngine(FlutterEngine flutterEngine) {
        super.configureFlutterEngine(flutterEngine);
        // The super call above runs first so the base activity finishes its own engine setup. Each
        // method channel then gets a MainChannelHandler built from this activity and a distinct
        // integer (0 to 4). The two event channels get their own stream handlers. All seven share
        // the engine's binary messenger.
        new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), this.installInfoChannelName).setMethodCallHandler(new MainChannelHandler(this, 0));
        new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), this.pdaPrinterChannelName).setMethodCallHandler(new MainChannelHandler(this, 1));
        new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), this.pdaScannerChannelName).setMethodCallHandler(new MainChannelHandler(this, 2));
        new EventChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), this.pdaScannerEventsChannelName).setStreamHandler(new PdaScanEventsHandler(this));
        new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), this.bleAttendanceChannelName).setMethodCallHandler(new MainChannelHandler(this, 3));
        new EventChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), this.bleAttendanceScanChannelName).setStreamHandler(new BleAttendanceScanHandler(this));
        new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), this.chatMediaChannelName).setMethodCallHandler(new MainChannelHandler(this, 4));
    }

    public MainActivity() {
        this.printerServiceConnection = new PrinterServiceConnection(this);
        // These broadcast actions are the union that registerScanReceiver puts into one
        // IntentFilter, so a scanner that announces results under any of them reaches
        // scannerReceiver. Adding a device type means adding its action here.
        this.scannerActions = Lists.listOf(new String[]{"android.scanner.scan", "com.sunmi.scanner.ACTION_DATA_CODE_RECEIVED", "com.android.server.scannerservice.broadcast", "android.intent.ACTION_DECODE_DATA", "scan.rcv.message", "nlscan.action.SCANNER_RESULT", "android.intent.action.SCANRESULT", "com.senraise.scanner.ACTION_DATA_CODE_RECEIVED"});
        this.scannerReceiver = new ScannerReceiver(this);
    }

    /**
     * Static with the activity passed in, so a channel handler can call it without an instance
     * method. Only the method name getInstallInfo is answered; any other name gets notImplemented.
     */
    public static final void handleGetInstallInfo(MainActivity activity, MethodCall call, MethodChannel.Result result) {
        if (Equality.areEqual(call.method, "getInstallInfo")) {
            try {
                PackageManager packageManager = activity.getApplicationContext().getPackageManager();
                String packageName = activity.getApplicationContext().getPackageName();
                String installSource = "";
                try {
                    // On API 30 and above the install source comes from getInstallSourceInfo, and
                    // below that from the older getInstallerPackageName. A null installer or any
                    // exception yields an empty string, so a missing source never fails the whole
                    // call.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        installSource = packageManager.getInstallSourceInfo(packageName).getInstallingPackageName();
                        if (installSource == null) installSource = "";
                    } else {
                        installSource = packageManager.getInstallerPackageName(packageName);
                        if (installSource == null) installSource = "";
                    }
                } catch (Exception e2) {
                    installSource = "";
                }
                // getPackageInfo or later steps throwing still reaches the outer catch, which
                // replies with a one-entry map instead of an error.
                PackageInfo info = packageManager.getPackageInfo(packageName, 0);
                String appVersion = info.versionName;
                if (appVersion == null) {
                    appVersion = "";
                }
                // Uses the long version code from API 28 on and the int versionCode before it,
                // sent as a decimal string in both cases.
                String buildNumber = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? String.valueOf(info.getLongVersionCode()) : String.valueOf(info.versionCode);
                // Eight entries are sent on success. Each Build value that can be null is replaced
                // with an empty string so the Dart side always receives strings.
                Pair[] pairArr = new Pair[8];
                pairArr[0] = new Pair("platform", "android");
                pairArr[1] = new Pair("package_name", packageName);
                pairArr[2] = new Pair("app_version", appVersion);
                pairArr[3] = new Pair("build_number", buildNumber);
                pairArr[4] = new Pair("install_source", installSource);
                String manufacturer = Build.MANUFACTURER;
                if (manufacturer == null) {
                    manufacturer = "";
                }
                pairArr[5] = new Pair("device_manufacturer", manufacturer);
                String model = Build.MODEL;
                if (model == null) {
                    model = "";
                }
                pairArr[6] = new Pair("device_model", model);
                String release = Build.VERSION.RELEASE;
                if (release == null) {
                    release = "";
                }
                pairArr[7] = new Pair("os_version", "Android ".concat(release));
                result.success(MapBuilder.build(pairArr));
            } catch (Exception e) {
                // The failure path still calls success, never error, so the Dart caller must
                // accept a map holding only the platform key.
                result.success(MapBuilder.build(new Pair("platform", "android")));
            }
        } else {
            result.notImplemented();
        }
    }

    /**
     * Encodes data as a size-by-size QR matrix and paints it pixel by pixel into a bitmap. The
     * bitmap is then returned as PNG bytes. For example, size 300 gives 90,000 setPixel calls.
     */
    public static byte[] createQrCodePng(final int size, final String data) throws WriterException {
        final BitMatrix matrix = new MultiFormatWriter().encode(data, BarcodeFormat.QR_CODE, size, size);
        final Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < size; x++) {
            for (int y = 0; y < size; y++) {
                // Dark modules get the fixed ARGB colour and light ones opaque white. Both are
                // fully opaque, so the PNG has no transparency.
                bitmap.setPixel(x, y, matrix.get(x, y) ? 0xFF0B3B66 : Color.WHITE);
            }
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // The quality argument has no effect for PNG, which is lossless.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        // Recycling after compress is safe because the encoded bytes already sit in the stream.
        // The bitmap must not be used after this.
        bitmap.recycle();
        return baos.toByteArray();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binds the print service early only when hasSenraisePrinter detects that printer, so its
        // binder may be ready before the first print.
        if (hasSenraisePrinter()) {
            bindPrinterService();
        }
    }

    /**
     * Starts the print service and then binds it. A failed start is ignored because binding with
     * BIND_AUTO_CREATE can still bring the service up. Any bind exception is
     * swallowed, leaving printerBinder unchanged.
     */
    public final void bindPrinterService() {
        try {
            Intent serviceIntent = new Intent();
            serviceIntent.setClassName(this.printerPackageName, this.printerServiceClassName);
            try {
                getApplicationContext().startService(serviceIntent);
            } catch (Exception se) {
            }
            getApplicationContext().bindService(serviceIntent, this.printerServiceConnection, BIND_AUTO_CREATE);
        } catch (Exception e) {
        }
    }

    public final void stopBleScan() {
        // The fields are copied and cleared before stopScan runs. The activity is then marked as
        // not scanning even if stopScan throws, and a repeated call does nothing.
        BluetoothLeScanner scanner = this.bleScanner;
        BleScanCallback callback = this.bleScanCallback;
        this.bleScanner = null;
        this.bleScanCallback = null;
        if (scanner != null && callback != null) {
            try {
                scanner.stopScan(callback);
            } catch (Exception e) {
            }
        }
    }

    @Override
    public final void onDestroy() {
        // The BLE scan is stopped first, then the receiver is unregistered, the print service
        // unbound and the WebView destroyed. Each step has its own catch so one failure cannot
        // skip the rest, and super.onDestroy runs last. A recording in progress is cancelled and
        // playback stopped, so the microphone and the player are released.
        stopBleScan();
        stopVoiceRecording(true);
        stopPlayback();
        if (this.scanReceiverRegistered) {
            try {
                unregisterReceiver(this.scannerReceiver);
            } catch (Exception e) {
            }
            this.scanReceiverRegistered = false;
        }
        if (this.serviceBound) {
            try {
                getApplicationContext().unbindService(this.printerServiceConnection);
            } catch (Exception e2) {
            }
            // Clearing the flag and binder after unbinding stops later code from treating a dead
            // connection as usable.
            this.serviceBound = false;
            this.printerBinder = null;
        }
        try {
            WebView webView = this.webView;
            if (webView != null) webView.destroy();
        } catch (Exception e3) {
        }
        this.webView = null;
        super.onDestroy();
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the file-pick request code is handled here. Other codes pass through after the
        // super call.
        if (requestCode == this.filePickRequestCode) {
            MethodChannel.Result pending = this.pendingFilePickResult;
            if (pending != null) {
                // The parked result is cleared first so it is answered exactly once.
                this.pendingFilePickResult = null;
                Uri uri = null;
                if (data != null) {
                    uri = data.getData();
                }
                // On RESULT_OK with a uri, the uri and pending result go to a
                // FilePickTask on a new thread, and this method returns without replying. A cancel
                // or a missing uri replies null at once.
                if (resultCode == RESULT_OK && uri != null) {
                    new Thread(new FilePickTask(this, uri, pending)).start();
                    return;
                }
                pending.success(null);
            }
        }
    }

    /**
     * Copies a picked content uri into cache/chat_uploads. The display name and MIME type come
     * from the content resolver, and the method returns path, name, size and mime. Failures while
     * reading the cursor or either stream propagate to the caller after the open streams are
     * closed.
     */
    public final HashMap copyPickedFileToCache(Uri uri) throws IOException {
        // Default name used when the provider returns no row, no display-name column or a blank
        // name. For example, document_ followed by the current millis.
        String displayName = "document_" + System.currentTimeMillis();
        Cursor cursor = getContentResolver().query(uri, null, null, null, null);
        if (cursor != null) {
            Throwable cursorFailure = null;
            try {
                if (cursor.moveToFirst()) {
                    int nameIdx = cursor.getColumnIndex("_display_name");
                    int sizeIdx = cursor.getColumnIndex("_size");
                    if (nameIdx >= 0) {
                        String candidate = cursor.getString(nameIdx);
                        if (candidate != null && !StringUtils.isBlank(candidate)) {
                            displayName = candidate;
                        }
                    }
                    if (sizeIdx >= 0) {
                        // The size column is read but the returned size comes from the bytes
                        // actually copied.
                        cursor.getLong(sizeIdx);
                    }
                }
            } catch (Throwable t) {
                cursorFailure = t;
                throw t;
            } finally {
                // closeFinally receives any earlier failure so it can close the cursor without
                // hiding the original exception.
                Closeables.closeFinally(cursor, cursorFailure);
            }
        }
        String mime = getContentResolver().getType(uri);
        // A provider that reports no type gets the generic binary MIME type.
        if (mime == null) mime = "application/octet-stream";
        File parentDir = new File(getCacheDir(), "chat_uploads");
        if (!parentDir.exists()) {
            parentDir.mkdirs();
        }
        // Each run of characters outside letters, digits, dot, underscore, hyphen and space
        // becomes one underscore. For example, "Report (final).pdf" becomes "Report _final_.pdf".
        Pattern pattern = Pattern.compile("[^A-Za-z0-9._\\- ]+");
        String safe = pattern.matcher(displayName).replaceAll("_");
        // The millisecond prefix keeps two picks of the same file from overwriting each other in
        // the cache folder.
        File output = new File(parentDir, System.currentTimeMillis() + "_" + safe);
        InputStream input = getContentResolver().openInputStream(uri);
        if (input != null) {
            Throwable inputFailure = null;
            try {
                FileOutputStream out = new FileOutputStream(output);
                Throwable outputFailure = null;
                long total = 0L;
                try {
                    // Copies in 64 KiB reads and counts bytes as it goes. The limit is enforced on
                    // data actually read, not on the size the provider reports.
                    byte[] buffer = new byte[65536];
                    int read;
                    while ((read = input.read(buffer)) > 0) {
                        total += read;
                        // The check runs before each write. A stream over 54525952 bytes therefore
                        // throws on the first chunk that crosses it, and nothing after that chunk
                        // is written.
                        if (total > 54525952L) {
                            throw new IOException("File is larger than the 50 MB maximum upload limit.");
                        }
                        out.write(buffer, 0, read);
                    }
                } catch (Throwable t) {
                    outputFailure = t;
                    throw t;
                } finally {
                    Closeables.closeFinally(out, outputFailure);
                }
                // The returned name is the unsanitized display name, while path uses the sanitized
                // file name.
                return MapBuilder.build(
                    new Pair("path", output.getAbsolutePath()),
                    new Pair("name", displayName),
                    new Pair("size", total),
                    new Pair("mime", mime)
                );
            } catch (Throwable t) {
                inputFailure = t;
                throw t;
            } finally {
                Closeables.closeFinally(input, inputFailure);
            }
        }
        // Reached only when openInputStream returns null. The failure is reported through
        // Checks.fail.
        Checks.fail("Unable to read selected file.");
        return null;
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == this.listPrintersRequestCode) {
            MethodChannel.Result pending = this.pendingPrinterPermissionResult;
            if (pending != null) {
                this.pendingPrinterPermissionResult = null;
                // Whatever the user chose, the printer list is built. Without Bluetooth connect
                // permission it simply lacks bonded devices.
                listPrinters(pending);
                return;
            }
        }
        if (requestCode == this.cameraRequestCode) {
            MethodChannel.Result pending = this.pendingCameraPermissionResult;
            if (pending != null) {
                this.pendingCameraPermissionResult = null;
                // A grant counts only if the first result is PERMISSION_GRANTED. An empty
                // array, as after an interrupted request, counts as denied.
                boolean granted = grantResults.length != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
                // permanentlyDenied is true only when the grant failed and the system would show
                // no rationale. For example, a denial with "don't ask again" gives rationale
                // false, so permanentlyDenied is true.
                boolean mayAskAgain = granted || PermissionRationale.shouldShow(this, "android.permission.CAMERA");
                pending.success(MapBuilder.build(
                    new Pair("granted", granted),
                    new Pair("permanentlyDenied", !mayAskAgain)
                ));
                return;
            }
        }
        if (requestCode == this.bluetoothPrintRequestCode) {
            MethodChannel.Result pending = this.pendingBluetoothPermissionResult;
            if (pending != null) {
                this.pendingBluetoothPermissionResult = null;
                // Every requested permission must be granted. For example, [0, -1] gives false,
                // and an empty array gives false as well.
                boolean granted = grantResults.length != 0;
                for (int grant : grantResults) {
                    if (grant != PackageManager.PERMISSION_GRANTED) {
                        granted = false;
                        break;
                    }
                }
                pending.success(MapBuilder.build(new Pair("granted", granted)));
                return;
            }
        }
        if (requestCode == this.bluetoothListRequestCode) {
            MethodChannel.Result pending = this.pendingBluetoothScanPermissionResult;
            if (pending != null) {
                this.pendingBluetoothScanPermissionResult = null;
                boolean granted = grantResults.length != 0;
                for (int grant : grantResults) {
                    if (grant != PackageManager.PERMISSION_GRANTED) {
                        granted = false;
                        break;
                    }
                }
                // Bluetooth being switched on is reported separately, so the Dart side can tell a
                // denied permission from a disabled adapter.
                BluetoothAdapter adapter = getBluetoothAdapter();
                pending.success(MapBuilder.build(
                    new Pair("granted", granted),
                    new Pair("bluetoothEnabled", (adapter != null) && adapter.isEnabled())
                ));
                return;
            }
        }
        if (requestCode == this.micRequestCode) {
            MethodChannel.Result pending = this.pendingMicPermissionResult;
            if (pending != null) {
                this.pendingMicPermissionResult = null;
                // On grant, recording starts straight away with the parked result, which
                // startVoiceRecording then answers. On denial the result gets the MIC_DENIED
                // error.
                boolean granted = grantResults.length != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
                if (granted) {
                    startVoiceRecording(pending);
                } else {
                    pending.error("MIC_DENIED", "Microphone permission is required to record voice messages.", null);
                }
            }
        }
    }

    /**
     * From API 31 scanning needs both BLUETOOTH_SCAN and BLUETOOTH_CONNECT. Older releases need
     * fine location for BLE scan results instead.
     */
    public final boolean hasBluetoothScanPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return Permissions.checkSelfPermission(this, "android.permission.BLUETOOTH_SCAN") == PackageManager.PERMISSION_GRANTED && Permissions.checkSelfPermission(this, "android.permission.BLUETOOTH_CONNECT") == PackageManager.PERMISSION_GRANTED;
        }
        return Permissions.checkSelfPermission(this, "android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Returns true below API 31, where reading bonded devices and names needs no runtime
     * permission.
     */
    public final boolean hasBluetoothConnectPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return Permissions.checkSelfPermission(this, "android.permission.BLUETOOTH_CONNECT") == PackageManager.PERMISSION_GRANTED;
        }
        return true;
    }

    /**
     * Builds one filter from all scannerActions and registers scannerReceiver once. A registration
     * failure is swallowed and leaves the flag false, so a later call tries again.
     */
    public final void registerScanReceiver() {
        if (!this.scanReceiverRegistered) {
            try {
                IntentFilter filter = new IntentFilter();
                for (String action : this.scannerActions) {
                    filter.addAction(action);
                }
                // From API 33 a dynamic receiver must declare whether it is exported.
                // RECEIVER_EXPORTED lets broadcasts from the scanner app through.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    // Exported: scanner broadcasts come from other apps
                    registerReceiver(this.scannerReceiver, filter, RECEIVER_EXPORTED);
                } else {
                    registerReceiver(this.scannerReceiver, filter);
                }
                this.scanReceiverRegistered = true;
            } catch (Exception e) {
            }
        }
    }

    /**
     * Answers true on the first of three checks to pass. The checks are: the printer package is
     * installed, the service class resolves, or the lowercased manufacturer, model and brand
     * contain one of three markers.
     */
    public final boolean hasSenraisePrinter() {
        String pkg = this.printerPackageName;
        try {
            getPackageManager().getPackageInfo(pkg, 0);
            return true;
        } catch (Exception e) {
            try {
                // Reached only if getPackageInfo threw, such as when package visibility hides the
                // package. Resolving the service intent is a second way to find it.
                Intent it = new Intent().setClassName(pkg, this.printerServiceClassName);
                if (getPackageManager().resolveService(it, 0) != null) return true;
            } catch (Exception e2) {
            }

            String manufacturer = Build.MANUFACTURER;
            if (manufacturer == null) manufacturer = "";
            String model = Build.MODEL;
            if (model == null) model = "";
            String brand = Build.BRAND;
            if (brand == null) brand = "";

            // The three strings are joined with spaces and lowercased in Locale.ROOT, so the
            // markers match whatever the device locale is.
            String lowerCase = (manufacturer + " " + model + " " + brand).toLowerCase(Locale.ROOT);
            return StringUtils.contains(lowerCase, "senraise") ||
                StringUtils.contains(lowerCase, "h10s") ||
                StringUtils.contains(lowerCase, "h10p");
        }
    }

    /**
     * True if the vendor service package is installed, otherwise only if the manufacturer string
     * contains the vendor marker.
     */
    public final boolean hasSunmiPrinter() {
        try {
            getPackageManager().getPackageInfo("woyou.aidlservice.jiuiv5", 0);
            return true;
        } catch (Exception e) {
            String manufacturer = Build.MANUFACTURER;
            if (manufacturer == null) manufacturer = "";
            String lowerCase = manufacturer.toLowerCase(Locale.ROOT);
            return StringUtils.contains(lowerCase, "sunmi");
        }
    }

    /**
     * Builds the printer list in order: built-in entries from the two detectors, then every bonded
     * Bluetooth device flagged by name keywords. The list is sorted and replied to together with
     * device facts. The reply is always a success with ok true, and Bluetooth errors only shorten
     * the list.
     */
    public final void listPrinters(MethodChannel.Result result) {
        ArrayList deviceList = new ArrayList();
        if (hasSenraisePrinter()) {
            // Listing also triggers a bind when no binder is held, so a later print may find the
            // service connected.
            if (this.printerBinder == null) {
                bindPrinterService();
            }
            deviceList.add(MapBuilder.build(
                new Pair("name", "Built-in H10S / Senraise Thermal Printer"),
                new Pair("address", "SENRAISE_BUILTIN"),
                new Pair("type", "senraise"),
                new Pair("isLikelyPrinter", Boolean.TRUE)
            ));
        }
        if (hasSunmiPrinter()) {
            deviceList.add(MapBuilder.build(
                new Pair("name", "Built-in Sunmi PDA Thermal Printer"),
                new Pair("address", "SUNMI_BUILTIN"),
                new Pair("type", "sunmi"),
                new Pair("isLikelyPrinter", Boolean.TRUE)
            ));
        }
        List<String> keywords = Lists.listOf(new String[]{"innerprinter", "printer", "pos", "senraise", "h10", "sunmi", "imin", "urovo", "mtp", "rpp", "pt-", "thermal", "xp-", "xprinter", "zkc", "telpo", "rongta", "bluetoothprinter"});
        if (hasBluetoothConnectPermission()) {
            try {
                BluetoothAdapter adapter = this.getBluetoothAdapter();
                // A missing adapter or null bonded set becomes an empty set, so the loop below
                // just does nothing.
                Set<BluetoothDevice> bondedDevices = adapter != null ? adapter.getBondedDevices() : null;
                if (bondedDevices == null) bondedDevices = Sets.EMPTY_SET;
                for (BluetoothDevice device : bondedDevices) {
                    String name;
                    try {
                        // getName can throw SecurityException when permission is revoked, so such
                        // devices are listed under a generic name rather than dropped.
                        name = device.getName();
                        if (name == null) {
                            name = "Bluetooth Device";
                        }
                    } catch (SecurityException e2) {
                        name = "Bluetooth Device";
                    }

                    String address = device.getAddress();
                    if (address == null) {
                        address = "";
                    }

                    String lowerCase = name.toLowerCase(Locale.ROOT);
                    boolean likely = false;
                    // A device is a likely printer if its lowercased name contains any keyword,
                    // stopping at the first match. For example, "Kitchen Printer" matches
                    // "printer", while "Headset" matches none and stays false.
                    if (!keywords.isEmpty()) {
                        for (String keyword : keywords) {
                            likely = StringUtils.contains(lowerCase, keyword);
                            if (likely) break;
                        }
                    }

                    deviceList.add(MapBuilder.build(
                        new Pair("name", name),
                        new Pair("address", address),
                        new Pair("type", "bluetooth"),
                        new Pair("isLikelyPrinter", Boolean.valueOf(likely))
                    ));
                }
            } catch (Exception e) {
            }
        }
        // Sorting with PrinterSortComparator happens only when there are at least two entries.
        if (deviceList.size() > 1) {
            Collections.sort(deviceList, new PrinterSortComparator());
        }
        String manufacturer = Build.MANUFACTURER;
        if (manufacturer == null) manufacturer = "";
        String model = Build.MODEL;
        if (model == null) model = "";
        Pair deviceModel = new Pair("deviceModel", StringUtils.trim(manufacturer + " " + model).toString());
        // The detectors run again here, so each listing re-checks the package manager.
        Pair hasSenraise = new Pair("hasSenraise", this.hasSenraisePrinter());
        Pair hasSunmi = new Pair("hasSunmi", this.hasSunmiPrinter());
        BluetoothAdapter adapter = this.getBluetoothAdapter();
        result.success(MapBuilder.build(
            new Pair("ok", true),
            deviceModel,
            hasSenraise,
            hasSunmi,
            new Pair("bluetoothEnabled", adapter != null && adapter.isEnabled()),
            new Pair("printers", deviceList)
        ));
    }

    /**
     * Returns null when the system has no Bluetooth service, which callers treat as Bluetooth
     * being unavailable.
     */
    public final BluetoothAdapter getBluetoothAdapter() {
        Object service = getSystemService("bluetooth");
        BluetoothManager manager = null;
        if (service instanceof BluetoothManager) {
            manager = (BluetoothManager) service;
        }
        return manager != null ? manager.getAdapter() : null;
    }

    /**
     * On first use, creates an EC P-256 signing key under keyAlias in AndroidKeyStore. It then
     * returns the device id, model, platform and public key. Later calls reuse the existing key,
     * so the public key stays stable until the key is deleted.
     */
    public final HashMap buildDeviceIdentity() throws IOException, InvalidAlgorithmParameterException, KeyStoreException,
            NoSuchAlgorithmException, NoSuchProviderException, CertificateException {
        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        keyStore.load(null);
        String alias = this.keyAlias;
        // Generation is skipped whenever the alias exists, so calling this repeatedly never
        // rotates the key.
        if (!keyStore.containsAlias(alias)) {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("EC", "AndroidKeyStore");
            KeyGenParameterSpec spec = new KeyGenParameterSpec.Builder(alias, KeyProperties.PURPOSE_SIGN | KeyProperties.PURPOSE_VERIFY)
                    .setAlgorithmParameterSpec(new ECGenParameterSpec("secp256r1")).setDigests("SHA-256").build();
            generator.initialize(spec);
            generator.generateKeyPair();
        }
        Certificate certificate = keyStore.getCertificate(alias);
        if (certificate != null) {
            // The public key is exported in its X.509 SubjectPublicKeyInfo encoding. It is Base64
            // encoded with NO_WRAP, so it has no line breaks.
            String publicKey = Base64.encodeToString(certificate.getPublicKey().getEncoded(), Base64.NO_WRAP);
            // Devices without an Android ID get the literal "unknown", so device_id is
            // "and_unknown" for all of them.
            String androidId = Settings.Secure.getString(getContentResolver(), "android_id");
            if (androidId == null) androidId = "unknown";
            String manufacturer = Build.MANUFACTURER;
            if (manufacturer == null) manufacturer = "";
            String model = Build.MODEL;
            if (model == null) model = "";
            // The trimmed "manufacturer model" string becomes device_model, and "Android Phone" is
            // used when both parts are empty.
            String deviceModel = StringUtils.trim(manufacturer + " " + model).toString();
            return MapBuilder.build(
                new Pair("device_id", "and_".concat(androidId)),
                new Pair("device_model", deviceModel.length() <= 0 ? "Android Phone" : deviceModel),
                new Pair("platform", "android"),
                new Pair("public_key_spki_b64", publicKey)
            );
        }
        // Reached only when the keystore has no certificate for the alias. The failure is reported
        // through Checks.fail.
        Checks.fail("Hardware certificate unavailable in Android Keystore.");
        return null;
    }

    /**
     * Signs the UTF-8 bytes of payload with SHA256withECDSA using the private key under keyAlias.
     * The key is created first if missing. Returns the DER-encoded signature as NO_WRAP Base64,
     * checkable against public_key_spki_b64.
     */
    public final String signWithKeystoreKey(String payload) throws IOException, InvalidAlgorithmParameterException,
            InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException,
            SignatureException, UnrecoverableEntryException, CertificateException {
        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        keyStore.load(null);
        if (!keyStore.containsAlias(this.keyAlias)) {
            buildDeviceIdentity();
        }
        // A null protection parameter is how AndroidKeyStore entries are read, since the key
        // material never leaves the keystore.
        KeyStore.Entry entry = keyStore.getEntry(this.keyAlias, null);
        if (entry instanceof KeyStore.PrivateKeyEntry) {
            Signature signer = Signature.getInstance("SHA256withECDSA");
            signer.initSign(((KeyStore.PrivateKeyEntry) entry).getPrivateKey());
            // Encoding with UTF-8 explicitly keeps the signed bytes the same as what a verifier
            // rebuilds from the same text, whatever the platform default charset is.
            byte[] payloadBytes = payload.getBytes(Charsets.UTF8);
            signer.update(payloadBytes);
            return Base64.encodeToString(signer.sign(), Base64.NO_WRAP);
        }
        Checks.fail("Hardware ECDSA private key entry missing.");
        return null;
    }

    /**
     * Any recording in progress is cancelled and its file deleted, and playback is stopped, before
     * a new recorder starts. Only one recorder and one player are ever active.
     */
    public final void startVoiceRecording(MethodChannel.Result result) {
        stopVoiceRecording(true);
        stopPlayback();
        try {
            File cacheDir = this.getCacheDir();
            File parentDir = new File(cacheDir, "chat_voice");
            if (!parentDir.exists()) parentDir.mkdirs();
            File output = new File(parentDir, "voice_" + System.currentTimeMillis() + ".m4a");
            // From API 31 the recorder comes from VoiceRecorderFactory with this activity. Older
            // releases use the no-argument constructor.
            MediaRecorder recorder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? VoiceRecorderFactory.create(this) : new MediaRecorder();
            // Recorder and file are stored at once, so the catch below releases the recorder and
            // deletes the file when a setter, prepare or start throws.
            this.voiceRecorder = recorder;
            this.voiceRecordingFile = output;
            // The setter order follows MediaRecorder's state machine: source, then format, then
            // encoder and its settings, then output file, prepare and start. Reordering throws
            // IllegalStateException.
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setAudioSamplingRate(44100);
            recorder.setAudioEncodingBitRate(64000);
            recorder.setOutputFile(output.getAbsolutePath());
            recorder.prepare();
            recorder.start();
            this.recordingStartMillis = System.currentTimeMillis();
            result.success(MapBuilder.build(new Pair("started", Boolean.TRUE), new Pair("path", output.getAbsolutePath())));
        } catch (Exception e) {
            // The error carries the exception message when there is one, under code REC_ERR.
            stopVoiceRecording(true);
            String message = e.getMessage();
            result.error("REC_ERR", message != null ? message : "Could not start voice recording.", null);
        }
    }

    /**
     * Ends the current recording. With cancel false and a file of at least 256 bytes, it returns
     * path, name, duration and size. Every other case deletes the file if there is one and returns
     * null.
     */
    public final HashMap stopVoiceRecording(boolean cancel) {
        MediaRecorder recorder = this.voiceRecorder;
        File file = this.voiceRecordingFile;
        long startTs = this.recordingStartMillis;

        // Fields are cleared before stop and release run, so state is reset even when stop throws,
        // as it does for a recording stopped almost at once.
        this.voiceRecorder = null;
        this.voiceRecordingFile = null;
        this.recordingStartMillis = 0L;
        if (recorder != null) {
            try {
                recorder.stop();
            } catch (Exception e) {
            }
            try {
                recorder.release();
            } catch (Exception e) {
            }
        }
        if (file != null) {
            // Keep only real recordings; tiny files are discarded
            if (!cancel && file.exists() && file.length() >= 256L) {
                // Duration is whole seconds rounded down, with a floor of one. For example, 2500
                // ms gives 2 and 400 ms gives 0, which is raised to 1.
                long seconds = (System.currentTimeMillis() - startTs) / 1000L;
                long duration = seconds < 1L ? 1L : seconds;
                return MapBuilder.build(
                    new Pair("path", file.getAbsolutePath()),
                    new Pair("name", file.getName()),
                    new Pair("duration_sec", (int) duration),
                    new Pair("size", file.length())
                );
            }
            try {
                file.delete();
            } catch (Exception e) {
            }
        }
        return null;
    }

    /**
     * Clears the player fields first, then stops only if playing, because stop on an idle player
     * throws. It then releases the player. Calling it with no player does nothing.
     */
    public final void stopPlayback() {
        MediaPlayer p = this.mediaPlayer;
        this.mediaPlayer = null;
        this.playbackPath = "";
        if (p != null) {
            try {
                if (p.isPlaying()) p.stop();
            } catch (Exception e) {}
            try {
                p.release();
            } catch (Exception e) {}
        }
    }

    /**
     * Sends raw bytes to a bonded device over an RFCOMM socket. Missing adapter, Bluetooth off or
     * a blank address are reported through Checks.fail before any socket is made. The socket is
     * closed on both success and failure.
     */
    public final void printOverRfcomm(String address, byte[] data) throws IOException, InterruptedException {
        UUID uuid = this.rfcommUuid;
        BluetoothAdapter adapter = getBluetoothAdapter();
        if (adapter == null) {
            Checks.fail("Bluetooth adapter not available on this device.");
            return;
        }
        if (!adapter.isEnabled()) {
            Checks.fail("Bluetooth is turned OFF. Please enable Bluetooth in Android settings.");
            return;
        }
        if (StringUtils.isBlank(address)) {
            Checks.fail("No PDA printer selected. Open Printer Setup and pick your printer.");
            return;
        }
        // getRemoteDevice throws IllegalArgumentException for a malformed address, and that
        // exception reaches the caller.
        BluetoothDevice device = adapter.getRemoteDevice(address);
        try {
            // Discovery is cancelled because an ongoing scan slows or breaks RFCOMM connects.
            adapter.cancelDiscovery();
        } catch (Exception exception) {
        }
        BluetoothSocket bluetoothSocket = null;
        try {
            try {
                // A secure socket is tried first, with an insecure one as fallback if creation
                // throws.
                bluetoothSocket = device.createRfcommSocketToServiceRecord(uuid);
            } catch (Exception createError) {
                bluetoothSocket = device.createInsecureRfcommSocketToServiceRecord(uuid);
            }
            try {
                // A failed connect closes that socket and retries once with an insecure socket. A
                // second failure propagates through the outer catch, which closes the socket.
                bluetoothSocket.connect();
            } catch (Exception localException) {
                try {
                    bluetoothSocket.close();
                } catch (Exception exception1) {
                }
                bluetoothSocket = device.createInsecureRfcommSocketToServiceRecord(uuid);
                bluetoothSocket.connect();
            }

            OutputStream output = bluetoothSocket.getOutputStream();
            int offset = 0;
            // Small chunks with pauses so the printer buffer keeps up
            while (offset < data.length) {
                // Writes at most 512 bytes per chunk with a flush and a 20 ms pause after each.
                // For example, 1300 bytes go out as 512, 512 and 276.
                int chunkLen = Math.min(512, data.length - offset);
                output.write(data, offset, chunkLen);
                output.flush();
                offset += chunkLen;
                Thread.sleep(20L);
            }

            // The final pause gives the printer time to take in the last bytes before the socket
            // closes.
            Thread.sleep(400L);
        } catch (Throwable th) {
            if (bluetoothSocket != null) {
                try {
                    bluetoothSocket.close();
                } catch (Exception e) {
                }
            }
            throw th;
        }
        try {
            bluetoothSocket.close();
        } catch (Exception e) {
        }
    }

    /**
     * Prints through the bound service if its binder is alive, binding on demand and waiting up to
     * three seconds. Failing that, it falls back to the first bonded device whose name matches a
     * printer marker, using RFCOMM. If neither works, it reports failure with advice to change
     * print mode.
     */
    public final void printViaSenraiseService(byte[] data) throws RemoteException, IOException, InterruptedException {
        IBinder binder = this.printerBinder;
        if (binder == null || !binder.isBinderAlive()) {
            CountDownLatch latch = new CountDownLatch(1);
            ResultHolder holder = new ResultHolder();
            SenraiseBindCallback callback = new SenraiseBindCallback(holder, this, latch);
            Intent intent = new Intent().setClassName(printerPackageName, printerServiceClassName);
            try {
                getApplicationContext().startService(intent);
            } catch (Exception startEx) {
            }

            boolean bound;
            try {
                bound = getApplicationContext().bindService(intent, callback, BIND_AUTO_CREATE);
            } catch (Exception e) {
                bound = false;
            }
            if (bound) {
                // The wait result is ignored. On timeout the holder stays null and the code falls
                // back to the shared printerBinder, which may have been set meanwhile.
                latch.await(3L, TimeUnit.SECONDS);
                binder = ((IBinder) holder.value);
                if (binder == null) binder = this.printerBinder;
                // The on-demand binding is released once its binder is taken; the started service
                // keeps running, so repeated prints leave no bindings behind.
                try {
                    getApplicationContext().unbindService(callback);
                } catch (Exception e) {
                }
            }
        }
        if (binder != null && binder.isBinderAlive()) {
            Parcel dataParcel = Parcel.obtain();
            Parcel replyParcel = Parcel.obtain();
            try {
                // The Parcel layout (interface token, then the byte array) and transaction code 1
                // must match what the service expects.
                dataParcel.writeInterfaceToken(printerInterfaceDescriptor);
                dataParcel.writeByteArray(data);
                boolean transacted = binder.transact(1, dataParcel, replyParcel, 0);
                // readException rethrows an exception raised inside the remote service. A false
                // return from transact, meaning the call was not delivered, becomes an
                // IOException.
                replyParcel.readException();
                if (!transacted) {
                    throw new IOException("H10S printer rejected printEpson command.");
                }
            } finally {
                // Both parcels are recycled in finally, so they go back to the pool even when the
                // transaction throws.
                dataParcel.recycle();
                replyParcel.recycle();
            }
            return;
        }
        if (hasBluetoothConnectPermission()) {
            BluetoothAdapter adapter = getBluetoothAdapter();
            BluetoothDevice target = null;
            if (adapter != null) {
                Set<BluetoothDevice> bonded = adapter.getBondedDevices();
                if (bonded != null) {
                    for (BluetoothDevice it : bonded) {
                        String name;
                        try {
                            String rawName = it.getName();
                            if (rawName == null) rawName = "";
                            name = rawName.toLowerCase(Locale.ROOT);
                        } catch (Exception e) {
                            name = "";
                        }

                        // The first bonded device whose lowercased name contains any of four
                        // markers is used. For example, "InnerPrinter" matches "innerprinter".
                        if (StringUtils.contains(name, "innerprinter") || StringUtils.contains(name, "printer")
                                || StringUtils.contains(name, "h10") || StringUtils.contains(name, "senraise")) {
                            target = it;
                            break;
                        }
                    }
                }
            }

            if (target != null) {
                String address = target.getAddress();
                if (address != null && !StringUtils.isBlank(address)) {
                    this.printOverRfcomm(address, data);
                    return;
                }
            }
        }
        // Reached when there is no live binder and no matching bonded device with an address, or
        // when connect permission is missing. The failure is reported through Checks.fail.
        Checks.fail("Built-in H10S printer service did not respond. Try switching mode to 'Android System Print' in Printer Setup.");
    }

    /**
     * Unlike the other print path, this tries a bonded Bluetooth printer first and the bound
     * vendor service second.
     */
    public final void printViaSunmiService(byte[] data) throws RemoteException, IOException, InterruptedException {
        // Any exception on the Bluetooth route, including a failed RFCOMM print, is swallowed
        // here, so the service route below still runs.
        if (hasBluetoothConnectPermission()) {
            try {
                BluetoothAdapter adapter = getBluetoothAdapter();
                Set<BluetoothDevice> bondedDevices = adapter != null ? adapter.getBondedDevices() : null;
                BluetoothDevice target = null;
                if (bondedDevices != null) {
                    for (BluetoothDevice it : bondedDevices) {
                        String name;
                        try {
                            String rawName = it.getName();
                            if (rawName == null) rawName = "";
                            name = rawName.toLowerCase(Locale.ROOT);
                        } catch (Exception e) {
                            name = "";
                        }

                        if (StringUtils.contains(name, "innerprinter") || StringUtils.contains(name, "sunmi")) {
                            target = it;
                            break;
                        }
                    }
                }

                if (target != null) {
                    String address = target.getAddress();
                    if (address != null && !StringUtils.isBlank(address)) {
                        this.printOverRfcomm(address, data);
                        return;
                    }
                }
            } catch (Exception e) {
            }
        }

        // The service is located by package plus action, bound with a latch and waited on for up
        // to three seconds.
        CountDownLatch latch = new CountDownLatch(1);
        ResultHolder holder = new ResultHolder();
        SunmiBindCallback callback = new SunmiBindCallback(holder, latch);
        Intent it = new Intent();
        it.setPackage("woyou.aidlservice.jiuiv5");
        it.setAction("woyou.aidlservice.jiuiv5.IWoyouService");
        boolean bound = false;
        try {
            bound = getApplicationContext().bindService(it, callback, BIND_AUTO_CREATE);
        } catch (Exception e) {
        }

        // A refused bind is reported through Checks.fail before any waiting.
        if (!bound) {
            Checks.fail("Built-in Sunmi printer service not available. Pair 'InnerPrinter' via Bluetooth or use Android System Print.");
            return;
        }
        try {
            // If no binder arrived within the timeout, an IOException is thrown, and the finally
            // block still unbinds.
            latch.await(3L, TimeUnit.SECONDS);
            IBinder binder = (IBinder) holder.value;
            if (binder == null) {
                throw new IOException("Timed out connecting to built-in PDA printer.");
            }
            Parcel dataParcel = Parcel.obtain();
            Parcel replyParcel = Parcel.obtain();
            try {
                dataParcel.writeInterfaceToken("woyou.aidlservice.jiuiv5.IWoyouService");
                dataParcel.writeByteArray(data);
                // The arguments are written in the order the transaction expects: token, print
                // bytes, then a null callback binder. The order and code 24 must stay as they are.
                dataParcel.writeStrongBinder(null);
                binder.transact(24, dataParcel, replyParcel, 0);
                replyParcel.readException();
            } finally {
                dataParcel.recycle();
                replyParcel.recycle();
            }
        } finally {
            // Unbinding in finally means each print makes a fresh connection, and no binding is
            // left behind after an error.
            try {
                getApplicationContext().unbindService(callback);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Reads the bitmap's ARGB pixels into a luminance source and tries up to three binarizations
     * in turn. Returns the first non-blank decoded text, trimmed, or null if none decodes.
     */
    public static final String decodeQrFromBitmap(final MultiFormatReader reader, Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        // A width and height of 100 give a 10,000-entry pixel array in row-major order, matching
        // the stride passed to getPixels.
        LuminanceSource source = new RGBLuminanceSource(width, height, pixels);
        // Try several binarizers, including an inverted image, before giving up
        List<BinaryBitmap> binaries = Lists.listOf(new BinaryBitmap[]{
                new BinaryBitmap(new HybridBinarizer(source)),
                new BinaryBitmap(new GlobalHistogramBinarizer(source)),
                new BinaryBitmap(new HybridBinarizer(source.invert()))
        });
        // The order is hybrid, then global histogram, then hybrid on the inverted image. The last
        // one handles light codes on dark backgrounds.
        for (BinaryBitmap candidate : binaries) {
            try {
                Result result = reader.decodeWithState(candidate);
                String text = result.getText();
                // A decode that yields blank text counts as a miss, and the next binarization is
                // tried.
                if (text == null || StringUtils.isBlank(text)) {
                    continue;
                }
                return StringUtils.trim(text).toString();
            } catch (Exception e2) {
            } finally {
                // Runs after every attempt, including the successful one, so the shared reader
                // holds no state into its next use.
                reader.reset();
            }
        }
        return null;
    }

}
