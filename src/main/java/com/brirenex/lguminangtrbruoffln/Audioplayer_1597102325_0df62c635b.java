/*
 * Adds to AudioplayerActivity the trackInfo fields that the $18 runnable fills, and four instance
 * forwarders that pass this activity to inherited helpers; the $19 runnable uses the activity as
 * the Context for its toast.
 */
package com.brirenex.lguminangtrbruoffln;

/** The player activity of build 1597102325_0df62c635b, as its callbacks use it. */
class Audioplayer_1597102325_0df62c635b extends AudioplayerActivity {
    String lastErrorMessage;
    String trackInfoTitle;
    String trackInfoArtist;
    String trackInfoAlbum;
    String trackInfoGenre;
    String trackInfoComment;
    String trackInfoFileName;
    boolean trackInfoReady;

    void onTrackLoaded(AudioItem item, LoadResult result) {
        playLoadedFile(this, item, result);
    }

    void stopTrackInfoLookup() {
        finishTrackInfoRequest(this);
    }

    void fillTrackInfoDialog() {
        fillTrackInfoDialog(this);
    }

    void refreshPlayerControls() {
        updateControls(this);
    }
}
