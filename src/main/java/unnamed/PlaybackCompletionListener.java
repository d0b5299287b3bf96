/*
 * When the MediaPlayer reports completion, the activity's stopPlayback runs. The player passed to
 * onCompletion is not used directly.
 */
package unnamed;

import android.media.MediaPlayer;

import app.ixverix.britain_acad_login_portal.MainActivity;

/** Releases the player once the source has played out. */
public final class PlaybackCompletionListener implements MediaPlayer.OnCompletionListener {
    public final MainActivity activity;

    public PlaybackCompletionListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        activity.stopPlayback();
    }
}
