/*
 * Adds six String track fields and a flag to AudioplayerActivity; none is set here, so they start
 * null and false.
 */
package com.brirenex.lguminangtrbruoffln;

/** The player activity of build 1597113652_2d2bcf6d56, as its callbacks use it. */
class Audioplayer_1597113652_2d2bcf6d56 extends AudioplayerActivity {
    String trackPath;
    String trackTitle;
    String trackArtist;
    String trackAlbum;
    String trackComment;
    String trackName;
    boolean trackInfoDialogShown;
}
