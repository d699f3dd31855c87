/*
 * Plays one local file at a time through a MediaPlayer that the bound activity drives with play
 * and playPause, and reports whether it plays. Two static hooks store the latest playlist as the
 * queue. Each bind returns a LocalBinder over this instance, so callers use the service directly
 * in their own process, and onDestroy frees the player.
 */
package com.brirenex.lguminangtrbruoffln;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;

import java.io.File;
import java.io.IOException;

/** Plays the playlist's tracks. It keeps the playlist that the playlist service hands on as its queue. */
public class AudioService extends Service {

    /** Static, as the playlist service hands it on whether or not this service runs. */
    private static volatile Playlist queue;

    /** Plays the track's file; null until a track is played. */
    MediaPlayer player;

    /**
     * Loading and expanding both replace the whole queue with the given playlist.
     */
    static void onPlaylistLoaded(Playlist playlist) {
        queue = playlist;
    }

    static void onPlaylistExpanded(Playlist playlist) {
        queue = playlist;
    }

    /** Plays a track's local file from its start, in place of the track that played. */
    void play(File file) throws IOException {
        // The old player is released first, so if any setup step below throws, player stays null
        // and nothing plays.
        if (player != null) {
            player.release();
            player = null;
        }
        final MediaPlayer next = new MediaPlayer();
        next.setDataSource(file.getPath());
        // prepare is synchronous, so the file is ready before start. player is set only after
        // start returns.
        next.prepare();
        next.start();
        player = next;
    }

    /** Pauses the playing track, or resumes the paused one. */
    void playPause() {
        // With no track played yet, the toggle does nothing.
        if (player == null) {
            return;
        }
        if (player.isPlaying()) {
            player.pause();
        } else {
            player.start();
        }
    }

    boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind gets a new LocalBinder wrapping this service, which the activity casts to
        // reach the service directly.
        return new LocalBinder<>(this);
    }

    @Override
    public void onDestroy() {
        // Releasing frees the player's native resources.
        if (player != null) {
            player.release();
        }
        super.onDestroy();
    }
}
