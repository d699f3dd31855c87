/*
 * Adds six String track fields and a boolean to AudioplayerActivity; nothing in this class assigns
 * them, so they start null and false.
 */
package com.brirenex.lguminangtrbruoffln;

/** The player activity of build 1597071400_eb62bb3ff8, as its callbacks use it. */
class Audioplayer_1597071400_eb62bb3ff8 extends AudioplayerActivity {
    String trackTitle;
    String trackArtist;
    String trackAlbum;
    String trackGenre;
    String trackComment;
    String trackPath;
    boolean trackInfoReady;
}
