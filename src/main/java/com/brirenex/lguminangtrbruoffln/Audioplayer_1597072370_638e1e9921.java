package com.brirenex.lguminangtrbruoffln;

/** The player activity of build 1597072370_638e1e9921, as its callbacks use it. */
class Audioplayer_1597072370_638e1e9921 extends AudioplayerActivity {
    String lastErrorMessage;
    String trackTitle;
    String trackArtist;
    String trackAlbum;
    String trackYear;
    String trackComment;
    String trackPath;
    boolean trackInfoReady;

    void handleLoadResult(AudioItem item, LoadResult result) {
        access$3300(this, item, result);
    }

    void stopTrackInfoTask() {
        access$5300(this);
    }

    void updateTrackDetails() {
        access$5100(this);
    }

    void updateControls() {
        access$5500(this);
    }
}
