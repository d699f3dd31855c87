/*
 * Adds trackInfo fields and four instance forwarders to AudioplayerActivity, each passing this
 * activity to an inherited helper.
 */
package com.brirenex.lguminangtrbruoffln;

/** The player activity of build 1597101675_79a70ea72f, as its callbacks use it. */
class Audioplayer_1597101675_79a70ea72f extends AudioplayerActivity {
    String lastErrorMessage;
    String trackInfoTitle;
    String trackInfoArtist;
    String trackInfoAlbum;
    String trackInfoGenre;
    String trackInfoComment;
    String trackInfoDescription;
    boolean trackInfoLoaded;

    /**
     * The inner call has three arguments, so it resolves to the inherited helper rather than
     * recursing into this two-parameter method.
     */
    void playLoadedFile(AudioItem item, LoadResult result) {
        playLoadedFile(this, item, result);
    }

    void finishTrackInfoRequest() {
        finishTrackInfoRequest(this);
    }

    void updateTrackInfo() {
        fillTrackInfoDialog(this);
    }

    void refreshPlayerState() {
        updateControls(this);
    }
}
