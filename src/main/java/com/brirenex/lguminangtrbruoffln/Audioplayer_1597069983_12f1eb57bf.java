/*
 * Adds seven String fields and four instance methods to AudioplayerActivity, each method
 * forwarding to an inherited helper with this activity as an extra first argument, so callers need
 * no explicit reference.
 */
package com.brirenex.lguminangtrbruoffln;

/** The player activity of build 1597069983_12f1eb57bf, as its callbacks use it. */
class Audioplayer_1597069983_12f1eb57bf extends AudioplayerActivity {
    String lastErrorMessage;
    String dialogItemTitle;
    String dialogTrackTitle;
    String dialogTrackArtist;
    String dialogTrackAlbum;
    String dialogTrackComment;
    String dialogItemDescription;

    void playFileAfterDownload(AudioItem item, LoadResult result) {
        playLoadedFile(this, item, result);
    }

    /**
     * This is not recursion: the call passes an argument, so it resolves to the inherited
     * one-parameter helper rather than to this method.
     */
    void finishTrackInfoRequest() {
        finishTrackInfoRequest(this);
    }

    void fillTrackInfoDialog() {
        fillTrackInfoDialog(this);
    }

    void updateControls() {
        updateControls(this);
    }
}
