/*
 * Adds track fields and four instance forwarders to AudioplayerActivity, each passing this
 * activity as the argument; stopTrackInfoTask and updateTrackDetails reach finishTrackInfoRequest
 * and fillTrackInfoDialog.
 */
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
        playLoadedFile(this, item, result);
    }

    void stopTrackInfoTask() {
        finishTrackInfoRequest(this);
    }

    void updateTrackDetails() {
        fillTrackInfoDialog(this);
    }

    void updateControls() {
        updateControls(this);
    }
}
