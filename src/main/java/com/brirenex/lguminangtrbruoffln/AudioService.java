package com.brirenex.lguminangtrbruoffln;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/** Plays the playlist's tracks. It keeps the playlist that the playlist service hands on as its queue. */
public class AudioService extends Service {

    /** Static, as the playlist service hands it on whether or not this service runs. */
    private static volatile Playlist queue;

    static void onPlaylistLoaded(Playlist playlist) {
        queue = playlist;
    }

    static void onPlaylistExpanded(Playlist playlist) {
        queue = playlist;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
