/*
 * Tests the chat_media channel. Document picking answers the OPEN_DOCUMENT picker with a file
 * served by the PickedDocuments provider and checks the cached copy. The voice tests check
 * recording with its microphone prompt, stop and cancel, and audio tests step a shadow MediaPlayer
 * through play, pause, resume, stop and completion. The last test checks that destroying the
 * activity releases both media objects.
 */
package app.ixverix.britain_acad_login_portal;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Looper;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.util.DataSource;

import standins.PickedDocuments;

/** Pick a document, record a voice message, play audio. */
@RunWith(RobolectricTestRunner.class)
public class ChatMediaChannelTest extends ChannelTestBase {
    /**
     * Source files live in a folder that JUnit creates fresh for each test and deletes afterwards.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** The user picks the file in the open picker (or cancels with null). */
    private Reply pick(Reply pending, File file) throws Exception {
        // Consumes the picker intent, so later awaits do not stop early on it, and checks that it
        // is the document picker.
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("android.intent.action.OPEN_DOCUMENT", picker.getAction());
        // Cancelling returns RESULT_CANCELED with no data. Picking returns the URI under which
        // PickedDocuments offers the file.
        if (file == null) {
            shadowOf(activity).receiveResult(picker, Activity.RESULT_CANCELED, null);
        } else {
            shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(PickedDocuments.offer(file.getName(), file)));
        }
        await(pending);
        return pending;
    }

    @Test
    public void pickedDocumentsAreCopiedToTheCache() throws Exception {
        // Registers the provider under its authority so the app can open the offered URI.
        Robolectric.setupContentProvider(PickedDocuments.class, PickedDocuments.AUTHORITY);
        File report = folder.newFile("Report (final).pdf");
        // "%PDF-1.4 quarterly" is 8 + 1 + 9 = 18 bytes, which is why the reported size is 18L.
        Files.write(report.toPath(), "%PDF-1.4 quarterly".getBytes());
        Map<?, ?> copy = pick(call("chat_media", "pickDocument", "mode", "document"), report).map();
        File copied = new File((String) copy.get("path"));
        assertEquals("chat_uploads", copied.getParentFile().getName());
        // The copy's name has a prefix, and in the display name parentheses became underscores
        // while the space stayed.
        assertTrue(copied.getName().endsWith("_Report _final_.pdf"));
        assertEquals("Report (final).pdf", copy.get("name"));
        assertEquals(18L, copy.get("size"));
        assertEquals("application/pdf", copy.get("mime"));
        assertArrayEquals(Files.readAllBytes(report.toPath()), Files.readAllBytes(copied.toPath()));

        File sheet = folder.newFile("grades.csv");
        Files.write(sheet.toPath(), "name,grade\n".getBytes());
        // Without a mode argument the call still picks, and a .csv file must report text/csv.
        assertEquals("text/csv", pick(call("chat_media", "pickDocument"), sheet).map().get("mime"));
        Reply cancelled = pick(call("chat_media", "pickDocument"), null);
        // Cancelling is a success whose value is null, not an error.
        assertEquals("success", cancelled.kind);
        assertNull(cancelled.value);
    }

    @Test
    public void voiceRecordingAsksForTheMicrophone() throws Exception {
        Reply reply = call("chat_media", "startVoiceRecord");
        assertEquals(List.of("android.permission.RECORD_AUDIO"), prompt());
        answer(reply, false, false);
        // Denying the microphone prompt fails the call with MIC_DENIED.
        assertEquals("MIC_DENIED", reply.code);
        reply = call("chat_media", "startVoiceRecord");
        answer(reply, true, false);
        assertEquals(true, reply.map().get("started"));
        // The reported path must be the activity's current recording file.
        assertEquals(activity.voiceRecordingFile.getAbsolutePath(), reply.map().get("path"));
    }

    @Test
    public void voiceRecordingStopsWithItsFileOrCancels() throws Exception {
        grant("android.permission.RECORD_AUDIO");
        String path = (String) call("chat_media", "startVoiceRecord").map().get("path");
        Files.write(new File(path).toPath(), new byte[4096]); // the microphone's sound
        double level = (Double) call("chat_media", "getVoiceAmplitude").value;
        // The amplitude must fall between 0 and 1.
        assertTrue(level >= 0 && level <= 1);
        Map<?, ?> stopped = call("chat_media", "stopVoiceRecord").map();
        assertEquals(path, stopped.get("path"));
        assertEquals(new File(path).getName(), stopped.get("name"));
        // The reported size follows the file on disk, so the 4096 bytes written above come back as
        // 4096L.
        assertEquals(4096L, stopped.get("size"));
        // The duration must be at least one second even though the recording was stopped almost at
        // once.
        assertTrue((Integer) stopped.get("duration_sec") >= 1);

        path = (String) call("chat_media", "startVoiceRecord").map().get("path");
        // A 100-byte recording is dropped: stop answers null and deletes the file, while the
        // 4096-byte one above was kept.
        Files.write(new File(path).toPath(), new byte[100]);
        assertNull(call("chat_media", "stopVoiceRecord").value);
        assertFalse(new File(path).exists());

        path = (String) call("chat_media", "startVoiceRecord").map().get("path");
        Files.write(new File(path).toPath(), new byte[4096]);
        // Cancelling answers true, deletes even a full-sized file and clears the activity's
        // reference.
        assertEquals(true, call("chat_media", "cancelVoiceRecord").value);
        assertFalse(new File(path).exists());
        assertNull(activity.voiceRecordingFile);
    }

    @Test
    public void audioPlaysPausesResumesStopsAndEnds() throws Exception {
        String url = "https://portal.example/voice/17.m4a";
        // Registers the URL with a 5000 ms duration so the shadow player can prepare it and report
        // that duration.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(5000, 0));
        // An empty URL is rejected before any player work.
        assertEquals("EMPTY_URL", call("chat_media", "playAudio", "url", "").code);
        assertEquals(true, call("chat_media", "playAudio", "url", url, "token", "t0k").value);
        Map<?, ?> state = call("chat_media", "getAudioState").map();
        assertEquals(true, state.get("playing"));
        assertEquals(url, state.get("url"));
        assertEquals(5000, state.get("duration_ms"));
        assertEquals(true, call("chat_media", "pauseAudio").value);
        assertEquals(false, call("chat_media", "getAudioState").map().get("playing"));
        // Playing the same URL after a pause resumes it.
        assertEquals(true, call("chat_media", "playAudio", "url", url).value);
        assertEquals(true, call("chat_media", "getAudioState").map().get("playing"));
        assertEquals(true, call("chat_media", "stopAudio").value);
        // After stop, the state resets to no URL and zero position and duration.
        assertEquals(Map.of("playing", false, "url", "", "position_ms", 0, "duration_ms", 0), call("chat_media", "getAudioState").value);

        call("chat_media", "playAudio", "url", url);
        // Advancing the clock 6000 ms passes the 5000 ms end, so completion runs, releases the
        // player and clears the playback path.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(6000));
        assertNull(activity.mediaPlayer);
        assertEquals("", activity.playbackPath);
    }

    @Test
    public void closingTheAppReleasesTheRecorderAndThePlayer() throws Exception {
        String url = "https://portal.example/voice/17.m4a";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(5000, 0));
        grant("android.permission.RECORD_AUDIO");
        String path = (String) call("chat_media", "startVoiceRecord").map().get("path");
        call("chat_media", "playAudio", "url", url);
        MediaRecorder recorder = activity.voiceRecorder;
        MediaPlayer player = activity.mediaPlayer;
        // Destroying the activity must release the recorder, end the player and delete the
        // unfinished recording.
        controller.pause().stop().destroy();
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(recorder).getState());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        assertFalse(new File(path).exists());
    }
}
