package unnamed;

import android.media.MediaPlayer;

/** Starts playing as soon as the player is prepared. */
public final class PlaybackPreparedListener implements MediaPlayer.OnPreparedListener {
    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        mediaPlayer.start();
    }
}
