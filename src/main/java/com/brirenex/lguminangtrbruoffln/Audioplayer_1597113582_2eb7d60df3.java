/*
 * Adds track fields and three no-argument instance forwarders to AudioplayerActivity; each calls
 * the inherited one-argument overload of the same name with this activity, so none of them
 * recurses.
 */
package com.brirenex.lguminangtrbruoffln;

/** The player activity of build 1597113582_2eb7d60df3, as its callbacks use it. */
class Audioplayer_1597113582_2eb7d60df3 extends AudioplayerActivity {
    String lastErrorMessage;
    String trackTitle;
    String trackArtist;
    String trackAlbum;
    String trackYear;
    String trackComment;
    String trackDescription;
    boolean showingTrackInfo;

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
