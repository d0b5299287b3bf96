package unnamed;

import android.content.Context;
import android.media.MediaRecorder;

public final class VoiceRecorderFactory {
    /** The recorder for API 31 and up, tied to the context. */
    public static MediaRecorder create(Context context) {
        return new MediaRecorder(context);
    }
}
