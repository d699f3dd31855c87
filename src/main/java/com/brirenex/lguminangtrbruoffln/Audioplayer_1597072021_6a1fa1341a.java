/*
 * Adds seven String display fields and a boolean to AudioplayerActivity; this class assigns none
 * of them, so they start as null and false.
 */
package com.brirenex.lguminangtrbruoffln;

/** The player activity of build 1597072021_6a1fa1341a, as its callbacks use it. */
class Audioplayer_1597072021_6a1fa1341a extends AudioplayerActivity {
    String lastErrorMessage;
    String displayTitle;
    String displayArtist;
    String displayAlbum;
    String displayGenre;
    String displayComment;
    String displayDescription;
    boolean showingTrackInfo;
}
