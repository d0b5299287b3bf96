/*
 * Routes Flutter method-channel calls from the Dart side to the Android activity. The handlerType
 * given at construction picks a group of methods. Group 0 forwards everything to the activity's
 * install-info handler, 1 covers receipt printing, 2 covers barcode decoding and camera or media
 * permissions, 3 covers hardware-key signing, BLE permissions and QR images, and any other value
 * covers audio playback, voice recording and document picking. Each branch matches the method name
 * and checks or defaults its arguments. It then replies at once, hands the result to a background
 * thread or main-thread task, or parks it on an activity field while a permission prompt or picker
 * is open. All state lives on the shared MainActivity, so handlers on different channels see the
 * same player, recorder and pending results.
 */
package unnamed;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import app.ixverix.britain_acad_login_portal.MainActivity;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Holds no state beyond its two final fields; every call reads and writes state through the
 * activity.
 */
public final class MainChannelHandler implements MethodChannel.MethodCallHandler {
    /**
     * Selects the method group in onMethodCall; any value outside 0 to 3 falls to the default
     * group.
     */
    public final int handlerType;
    /**
     * Shared target for every branch: its fields hold the media player, recorder, pending results
     * and permission request codes.
     */
    public final MainActivity activity;

    public MainChannelHandler(MainActivity mainActivity, int handlerType) {
        this.handlerType = handlerType;
        this.activity = mainActivity;
    }

    @Override
    public final void onMethodCall(MethodCall methodCall, MethodChannel.Result result) {
        int handlerType = this.handlerType;
        MainActivity mainActivity = this.activity;
        switch (handlerType) {
            case 0:
                // Group 0 delegates the whole call, including name matching and the reply, to a
                // static helper on the activity.
                MainActivity.handleGetInstallInfo(mainActivity, methodCall, result);
                return;
            case 1: {
                String method = methodCall.method;
                if (method != null) {
                    // The string hash is only a cheap first filter; the equals check confirms the
                    // name, so a name that matches a hash but not the exact text still reaches
                    // notImplemented.
                    int hashCode = method.hashCode();
                    if (hashCode != -2103274425) {
                        if (hashCode != -1627093848) {
                            if (hashCode == -735483476 && method.equals("printEscPos")) {
                                // A missing address becomes empty, which matches neither built-in
                                // name and so still needs the Bluetooth permission.
                                String address = methodCall.argument("address");
                                if (address == null) {
                                    address = "";
                                }
                                byte[] bytes = methodCall.argument("bytes");
                                // Null and zero-length arrays are both rejected before any
                                // permission check or thread is started.
                                if (bytes == null || bytes.length == 0) {
                                    result.error("EMPTY_DATA", "No receipt bytes provided.", null);
                                    return;
                                }
                                // Built-in printers need no Bluetooth permission
                                if (!address.equals("SENRAISE_BUILTIN") && !address.equals("SUNMI_BUILTIN") && !mainActivity.hasBluetoothConnectPermission()) {
                                    // Reached only for a non-built-in address without the connect
                                    // permission; no prompt is raised here, and the caller is told
                                    // to run printer setup instead.
                                    result.error("NO_PERMISSION", "Bluetooth permission is required. Open PDA Printer Setup first.", null);
                                    return;
                                }
                                // Printing runs on a new thread that receives the result, so this
                                // method returns before any bytes are sent; each call starts its
                                // own thread.
                                new Thread(new PrintJob(address, mainActivity, bytes, result)).start();
                                return;
                            }
                        } else if (method.equals("getPairedPrinters")) {
                            // The prompt is raised only on API level 31 and above; on older levels
                            // the printer list is built directly.
                            if (!mainActivity.hasBluetoothConnectPermission() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                                // The result is parked on the activity and this method returns
                                // without replying.
                                mainActivity.pendingPrinterPermissionResult = result;
                                PermissionRequests.request(mainActivity, new String[]{"android.permission.BLUETOOTH_CONNECT", "android.permission.BLUETOOTH_SCAN"}, mainActivity.listPrintersRequestCode);
                                return;
                            }
                            mainActivity.listPrinters(result);
                            return;
                        }
                    } else if (method.equals("printHtmlSystem")) {
                        String html = methodCall.argument("html");
                        if (html == null) {
                            html = "";
                        }
                        String jobName = methodCall.argument("jobName");
                        if (jobName == null) {
                            jobName = "Store_Receipt";
                        }
                        Integer widthArg = methodCall.argument("widthMm");
                        // Defaults when an argument is absent: empty html, job name Store_Receipt,
                        // width 58 mm; the width is not range-checked here.
                        int widthMm = widthArg != null ? widthArg.intValue() : 58;
                        // Emptiness is tested only after all arguments are read; a missing html
                        // key also ends here as EMPTY_HTML, since null was turned into empty.
                        if (html.length() == 0) {
                            result.error("EMPTY_HTML", "Empty receipt content.", null);
                            return;
                        } else {
                            // Unlike the other long tasks, HTML printing is posted to the main
                            // looper rather than run on a new thread.
                            new Handler(Looper.getMainLooper()).post(new PrintRunnable(mainActivity, html, jobName, widthMm, result));
                            return;
                        }
                    }
                }
                // Reached for a null name, an unknown name, or a hash match whose equals check
                // failed.
                result.notImplemented();
                return;
            }
            case 2: {
                String method = methodCall.method;
                if (method != null) {
                    switch (method.hashCode()) {
                        case -1211517672:
                            if (method.equals("decodeBarcodeFromFile")) {
                                String path = methodCall.argument("path");
                                if (path == null) {
                                    path = "";
                                }
                                // A null path has already been turned into empty so it reaches
                                // this check; a blank path is answered with a null success rather
                                // than an error.
                                if (StringUtils.isBlank(path)) {
                                    result.success(null);
                                    return;
                                } else {
                                    new Thread(new BarcodeDecodeTask(mainActivity, path, result)).start();
                                    return;
                                }
                            }
                            break;
                        case 305771395:
                            if (method.equals("requestCameraPermission")) {
                                // PERMISSION_GRANTED from the self-check is treated as granted and answered at
                                // once with permanentlyDenied false, without any prompt.
                                if (Permissions.checkSelfPermission(mainActivity, "android.permission.CAMERA") == PackageManager.PERMISSION_GRANTED) {
                                    result.success(MapBuilder.build(new Pair("granted", Boolean.TRUE), new Pair("permanentlyDenied", Boolean.FALSE)));
                                    return;
                                }
                                // The result is parked before the request, so the pending field is
                                // already set when the prompt is raised.
                                mainActivity.pendingCameraPermissionResult = result;
                                PermissionRequests.request(mainActivity, new String[]{"android.permission.CAMERA"}, mainActivity.cameraRequestCode);
                                return;
                            }
                            break;
                        case 347240634:
                            if (method.equals("openAppSettings")) {
                                try {
                                    Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                                    // The data URI names this app's own package, so the settings
                                    // page opened is this app's details screen.
                                    intent.setData(Uri.fromParts("package", mainActivity.getPackageName(), (String) null));
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    mainActivity.startActivity(intent);
                                    result.success(Boolean.TRUE);
                                    return;
                                } catch (Exception ignored) {
                                    // A launch failure is reported as a false success rather than
                                    // an error, so callers only need to check the boolean.
                                    result.success(Boolean.FALSE);
                                    return;
                                }
                            }
                            break;
                        case 1948995247:
                            if (method.equals("requestMediaPermissions")) {
                                Boolean cameraArg = methodCall.argument("camera");
                                // camera defaults to true when the argument is absent, so only an
                                // explicit false limits the request to the microphone.
                                boolean withCamera = true;
                                if (cameraArg != null) {
                                    withCamera = cameraArg.booleanValue();
                                }
                                // Only permissions not yet held are collected; with the microphone
                                // granted and the camera missing, for example, the list holds just
                                // CAMERA.
                                ArrayList<String> permissions = new ArrayList<>();
                                if (Permissions.checkSelfPermission(mainActivity, "android.permission.RECORD_AUDIO") != PackageManager.PERMISSION_GRANTED) {
                                    permissions.add("android.permission.RECORD_AUDIO");
                                }
                                if (withCamera && Permissions.checkSelfPermission(mainActivity, "android.permission.CAMERA") != PackageManager.PERMISSION_GRANTED) {
                                    permissions.add("android.permission.CAMERA");
                                }
                                if (permissions.isEmpty()) {
                                    // When nothing is missing the reply is immediate and carries
                                    // only granted, without a permanentlyDenied entry.
                                    result.success(MapBuilder.build(new Pair("granted", Boolean.TRUE)));
                                    return;
                                }
                                mainActivity.pendingBluetoothPermissionResult = result;
                                // All collected names go into one request, so the user sees a
                                // single prompt whether one or two permissions are missing.
                                PermissionRequests.request(mainActivity, permissions.toArray(new String[0]), mainActivity.bluetoothPrintRequestCode);
                                return;
                            }
                            break;
                    }
                }
                result.notImplemented();
                return;
            }
            case 3: {
                String method = methodCall.method;
                if (method != null) {
                    switch (method.hashCode()) {
                        case -145235162:
                            if (method.equals("signChallenge")) {
                                String payload = methodCall.argument("payload");
                                if (payload == null) {
                                    payload = "";
                                }
                                // A missing payload also ends here, since null was turned into
                                // empty above.
                                if (payload.length() == 0) {
                                    result.error("EMPTY_PAYLOAD", "Challenge payload is empty.", null);
                                    return;
                                }
                                try {
                                    // Signing runs synchronously on the calling thread, and the
                                    // returned value is passed to Dart as it is.
                                    result.success(mainActivity.signWithKeystoreKey(payload));
                                    return;
                                } catch (Exception e) {
                                    // Any exception becomes SIGN_ERR; an exception with no message
                                    // gets the fixed fallback text, so Dart always receives a
                                    // message.
                                    String message = e.getMessage();
                                    if (message == null) {
                                        message = "Hardware ECDSA signing failed.";
                                    }
                                    result.error("SIGN_ERR", message, null);
                                    return;
                                }
                            }
                            break;
                        case 123166872:
                            if (method.equals("requestBlePermissions")) {
                                // The adapter may be null, and it is used only when the scan
                                // permissions are already held.
                                BluetoothAdapter bluetoothAdapter = mainActivity.getBluetoothAdapter();
                                if (mainActivity.hasBluetoothScanPermissions()) {
                                    // bluetoothEnabled is false both when the device has no
                                    // adapter and when Bluetooth is switched off; granted is still
                                    // reported true.
                                    boolean enabled = bluetoothAdapter != null && bluetoothAdapter.isEnabled();
                                    result.success(MapBuilder.build(new Pair("granted", Boolean.TRUE), new Pair("bluetoothEnabled", Boolean.valueOf(enabled))));
                                    return;
                                }
                                mainActivity.pendingBluetoothScanPermissionResult = result;
                                // API level 31 and above asks for scan and connect; older levels
                                // ask for fine location instead.
                                PermissionRequests.request(mainActivity, Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? new String[]{"android.permission.BLUETOOTH_SCAN", "android.permission.BLUETOOTH_CONNECT"} : new String[]{"android.permission.ACCESS_FINE_LOCATION"}, mainActivity.bluetoothListRequestCode);
                                return;
                            }
                            break;
                        case 269916642:
                            if (method.equals("getOrCreateHardwareKey")) {
                                try {
                                    // The identity is built synchronously; a failure is reported
                                    // as KEYSTORE_ERR with the exception message or a fallback
                                    // text.
                                    result.success(mainActivity.buildDeviceIdentity());
                                    return;
                                } catch (Exception e) {
                                    String message = e.getMessage();
                                    if (message == null) {
                                        message = "Hardware key generation failed.";
                                    }
                                    result.error("KEYSTORE_ERR", message, null);
                                    return;
                                }
                            }
                            break;
                        case 1731102675:
                            if (method.equals("generateQrPng")) {
                                String data = methodCall.argument("data");
                                if (data == null) {
                                    data = "";
                                }
                                Integer sizeArg = methodCall.argument("size");
                                // Size defaults to 480 when absent and is not validated here.
                                int size = sizeArg != null ? sizeArg.intValue() : 480;
                                if (data.length() == 0) {
                                    result.error("EMPTY_QR", "Empty QR string.", null);
                                    return;
                                } else {
                                    // QR rendering runs on its own thread, which receives the
                                    // result, so the reply comes later.
                                    new Thread(new QrPngTask(mainActivity, data, size, result)).start();
                                    return;
                                }
                            }
                            break;
                    }
                }
                result.notImplemented();
                return;
            }
            default: {
                String method = methodCall.method;
                if (method != null) {
                    switch (method.hashCode()) {
                        case -1905196798:
                            if (method.equals("playAudio")) {
                                String url = methodCall.argument("url");
                                if (url == null) {
                                    url = "";
                                }
                                String token = methodCall.argument("token");
                                if (token == null) {
                                    token = "";
                                }
                                // Both url and token default to empty; an empty url is rejected,
                                // while an empty token just means no Authorization header is sent.
                                if (url.length() == 0) {
                                    result.error("EMPTY_URL", "Audio URL is empty.", null);
                                    return;
                                }
                                try {
                                    // Resume the paused player when the same URL is requested again
                                    if (Equality.areEqual(mainActivity.playbackPath, url)) {
                                        MediaPlayer current = mainActivity.mediaPlayer;
                                        // Resuming happens only when a player exists and is not
                                        // playing; if the same URL is already playing, control
                                        // falls through and playback restarts on a new player.
                                        if (current != null && !current.isPlaying()) {
                                            mainActivity.mediaPlayer.start();
                                            result.success(Boolean.TRUE);
                                            return;
                                        }
                                    }
                                    // Any previous player is stopped before a new one is made, so
                                    // the activity tracks only one player at a time.
                                    mainActivity.stopPlayback();
                                    MediaPlayer mediaPlayer = new MediaPlayer();
                                    // The player is stored at once, so the catch below releases it
                                    // when a setup step such as setDataSource throws.
                                    mainActivity.mediaPlayer = mediaPlayer;
                                    mediaPlayer.setAudioAttributes(new AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_SPEECH).setUsage(AudioAttributes.USAGE_MEDIA).build());
                                    HashMap<String, String> headers = new HashMap<>();
                                    if (token.length() > 0) {
                                        // For a token abc the header sent is Authorization: Bearer
                                        // abc.
                                        headers.put("Authorization", "Bearer ".concat(token));
                                    }
                                    mediaPlayer.setDataSource(mainActivity, Uri.parse(url), headers);
                                    mediaPlayer.setOnCompletionListener(new PlaybackCompletionListener(mainActivity));
                                    mediaPlayer.setOnPreparedListener(new PlaybackPreparedListener());
                                    // Player and URL are stored before prepareAsync, so a later
                                    // getAudioState, pauseAudio or stopAudio call sees the new
                                    // player even while it is still preparing.
                                    mainActivity.playbackPath = url;
                                    mediaPlayer.prepareAsync();
                                    // Success means preparation was started, not that sound is
                                    // playing; the reply has already been sent, so errors during
                                    // async preparation cannot change it.
                                    result.success(Boolean.TRUE);
                                    return;
                                } catch (Exception e) {
                                    // On failure the same stopPlayback used before setup runs
                                    // again, and AUDIO_ERR then carries the exception message or a
                                    // fallback text.
                                    mainActivity.stopPlayback();
                                    String message = e.getMessage();
                                    if (message == null) {
                                        message = "Unable to play voice message.";
                                    }
                                    result.error("AUDIO_ERR", message, null);
                                    return;
                                }
                            }
                            break;
                        case -1322860959:
                            if (method.equals("startVoiceRecord")) {
                                // Without the microphone permission the result is parked and a
                                // prompt is raised; this call does not start recording.
                                if (Permissions.checkSelfPermission(mainActivity, "android.permission.RECORD_AUDIO") != PackageManager.PERMISSION_GRANTED) {
                                    mainActivity.pendingMicPermissionResult = result;
                                    PermissionRequests.request(mainActivity, new String[]{"android.permission.RECORD_AUDIO"}, mainActivity.micRequestCode);
                                    return;
                                }
                                // With the permission held, the activity starts recording and is
                                // handed the result to answer.
                                mainActivity.startVoiceRecording(result);
                                return;
                            }
                            break;
                        case -605358399:
                            if (method.equals("stopVoiceRecord")) {
                                // false marks a normal stop, and the recorder's return value is
                                // passed straight to Dart.
                                result.success(mainActivity.stopVoiceRecording(false));
                                return;
                            }
                            break;
                        case -74854528:
                            if (method.equals("pauseAudio")) {
                                try {
                                    MediaPlayer mediaPlayer = mainActivity.mediaPlayer;
                                    if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                                        mediaPlayer.pause();
                                    }
                                } catch (Exception ignored) {
                                }
                                // Pausing is best-effort: no player, a player that is not playing,
                                // or a thrown exception all still reply TRUE.
                                result.success(Boolean.TRUE);
                                return;
                            }
                            break;
                        case 398328924:
                            if (method.equals("pickDocument")) {
                                String mode = methodCall.argument("mode");
                                if (mode == null) {
                                    mode = "any";
                                }
                                // The result is set before launching and cleared again in the
                                // catch if the launch fails, so a failed launch leaves no stale
                                // pending result.
                                mainActivity.pendingFilePickResult = result;
                                Intent intent = new Intent("android.intent.action.OPEN_DOCUMENT");
                                intent.addCategory("android.intent.category.OPENABLE");
                                intent.setType("*/*");
                                if (mode.equals("archive")) {
                                    intent.putExtra("android.intent.extra.MIME_TYPES", new String[]{"application/zip", "application/x-zip-compressed", "application/x-rar-compressed", "application/vnd.rar", "application/x-7z-compressed", "application/gzip", "application/x-tar", "application/octet-stream"});
                                } else if (mode.equals("document")) {
                                    intent.putExtra("android.intent.extra.MIME_TYPES", new String[]{"application/pdf", "application/msword", "application/vnd.openxmlformats-officedocument.wordprocessingml.document", "application/vnd.ms-excel", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet", "application/vnd.ms-powerpoint", "application/vnd.openxmlformats-officedocument.presentationml.presentation", "text/plain", "text/csv", "application/rtf", "application/zip", "application/x-zip-compressed", "application/octet-stream"});
                                }
                                try {
                                    mainActivity.startActivityForResult(intent, mainActivity.filePickRequestCode);
                                    return;
                                } catch (Exception e) {
                                    mainActivity.pendingFilePickResult = null;
                                    String message = e.getMessage();
                                    if (message == null) {
                                        message = "Could not open file picker.";
                                    }
                                    result.error("PICK_LAUNCH_ERR", message, null);
                                    return;
                                }
                            }
                            break;
                        case 1240524369:
                            if (method.equals("getAudioState")) {
                                // Each player query is guarded on its own, so a player in a state
                                // that throws still yields a full map with false and zero
                                // defaults.
                                MediaPlayer mediaPlayer = mainActivity.mediaPlayer;
                                boolean playing = false;
                                if (mediaPlayer != null) {
                                    try {
                                        if (mediaPlayer.isPlaying()) {
                                            playing = true;
                                        }
                                    } catch (Exception ignored) {
                                        playing = false;
                                    }
                                }
                                int currentPosition = 0;
                                if (mediaPlayer != null) {
                                    try {
                                        currentPosition = mediaPlayer.getCurrentPosition();
                                    } catch (Exception ignored) {
                                        currentPosition = 0;
                                    }
                                }
                                int duration = 0;
                                if (mediaPlayer != null) {
                                    try {
                                        duration = mediaPlayer.getDuration();
                                    } catch (Exception ignored) {
                                    }
                                }
                                // url reports the last requested path even when nothing is
                                // playing.
                                result.success(MapBuilder.build(new Pair("playing", Boolean.valueOf(playing)), new Pair("url", mainActivity.playbackPath), new Pair("position_ms", Integer.valueOf(currentPosition)), new Pair("duration_ms", Integer.valueOf(duration))));
                                return;
                            }
                            break;
                        case 1425577289:
                            if (method.equals("cancelVoiceRecord")) {
                                // true marks a cancel; the recorder's return value is ignored, and
                                // the reply is always TRUE.
                                mainActivity.stopVoiceRecording(true);
                                result.success(Boolean.TRUE);
                                return;
                            }
                            break;
                        case 1445847143:
                            if (method.equals("getVoiceAmplitude")) {
                                double amplitude = 0.0d;
                                try {
                                    MediaRecorder mediaRecorder = mainActivity.voiceRecorder;
                                    // Normalize the recorder's max amplitude to the range 0..1
                                    double level = (mediaRecorder != null ? mediaRecorder.getMaxAmplitude() : 0) / 32767.0d;
                                    // The clamp keeps the level in 0..1: a max amplitude of 16384
                                    // gives 16384 / 32767 ≈ 0.5, anything above 32767 is capped at
                                    // 1 and a negative value becomes 0. With no recorder, or on an
                                    // exception, the reply is 0.
                                    if (!(level < 0.0d)) {
                                        amplitude = 1.0d;
                                        if (!(level > 1.0d)) {
                                            amplitude = level;
                                        }
                                    }
                                } catch (Exception ignored) {
                                }
                                result.success(Double.valueOf(amplitude));
                                return;
                            }
                            break;
                        case 1602442484:
                            if (method.equals("stopAudio")) {
                                // Stopping always replies TRUE, whether or not a player existed.
                                mainActivity.stopPlayback();
                                result.success(Boolean.TRUE);
                                return;
                            }
                            break;
                    }
                }
                // Reached for a null name, an unknown name, or a hash match whose equals check
                // failed.
                result.notImplemented();
                return;
            }
        }
    }
}
