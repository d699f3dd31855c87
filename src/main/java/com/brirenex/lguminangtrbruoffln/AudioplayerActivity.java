package com.brirenex.lguminangtrbruoffln;

import android.app.Activity;

/** The player: shows the playlist, plays its tracks and shows a track's info. */
public class AudioplayerActivity extends Activity {

    /** The message of the last load that failed with code -3 or -1. */
    String errorMessage;

    /** The fields that dialog 2 shows. */
    String infoTitle;
    String infoArtist;
    String infoAlbum;
    String infoGenre;
    String infoComment;
    String infoUrl;

    /** Whether the track info is on screen. */
    boolean trackInfoShown;

    /** A load result arrived: plays its file. */
    static void access$3300(AudioplayerActivity activity, AudioItem item, LoadResult result) {
    }

    /** Puts the info fields into dialog 2's views. */
    static void access$5100(AudioplayerActivity activity) {
    }

    /** Ends the track-info request. */
    static void access$5300(AudioplayerActivity activity) {
    }

    /** Refreshes the player's controls. */
    static void access$5500(AudioplayerActivity activity) {
    }
}
