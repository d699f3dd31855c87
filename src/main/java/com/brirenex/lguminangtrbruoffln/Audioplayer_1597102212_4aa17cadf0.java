package com.brirenex.lguminangtrbruoffln;

/** The player activity of build 1597102212_4aa17cadf0, as its callbacks use it. */
class Audioplayer_1597102212_4aa17cadf0 extends AudioplayerActivity {
    String failedUrl;
    String resId;
    String album;
    String trackNumber;
    String genre;
    String source;
    String description;
    boolean trackInfoLoaded;

    void handleLoadResult(AudioItem item, LoadResult result) {
        playLoadedFile(this, item, result);
    }

    void removeBufferingDialogIfShowing() {
        finishTrackInfoRequest(this);
    }

    void addNowPlayingAlbumArt() {
        fillTrackInfoDialog(this);
    }

    void removeTrackInfoDialogIfShowing() {
        updateControls(this);
    }
}
