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
        access$3300(this, item, result);
    }

    void removeBufferingDialogIfShowing() {
        access$5300(this);
    }

    void addNowPlayingAlbumArt() {
        access$5100(this);
    }

    void removeTrackInfoDialogIfShowing() {
        access$5500(this);
    }
}
