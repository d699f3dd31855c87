/*
 * Adds seven String dialog fields and a flag to AudioplayerActivity; none is initialized, so each
 * starts null or false.
 */
package com.brirenex.lguminangtrbruoffln;

/** The player activity of build 1597102672_19b62cba34, as its callbacks use it. */
class Audioplayer_1597102672_19b62cba34 extends AudioplayerActivity {
    String lastErrorMessage;
    String dialogTitle;
    String dialogArtist;
    String dialogAlbum;
    String dialogGenre;
    String dialogComment;
    String dialogSource;
    boolean showingTrackInfo;
}
